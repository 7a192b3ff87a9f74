/*
 * Drives the main, archives, favourites and search screens against the content server and checks
 * what their adapters hold. open builds an activity, list waits for a list's adapter, and ids
 * collects the Id of each Cls_MainNewsItem row, skipping rows of other types. tap, foot, end and
 * pull act on a list in place of a user. tap clicks a row and reports the Act_NewsDetail start.
 * foot returns the load-more row's content, end scrolls to the end, and pull performs a pull-down
 * gesture. The tests then compare Id sequences before and after paging, refreshing, errors and new
 * searches.
 */
package ir.cyvalia.navad;

import static android.view.View.GONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import hadi.tools.ValueKeeper;
import ir.cyvalia.models.Cls_ArchiveItem;
import ir.cyvalia.models.Cls_MainNewsItem;

public class ListsTest extends AppTestBase {
	/**
	 * BAZAR is the full Id order of the second search; its first 23 characters,
	 * "1,2,3,4,6,8,10,13,14,16", are exactly the first ten ids with no trailing comma.
	 */
	static final String P90 = "۱۴۰۳/۰۲/۱۵ - شماره ۹۰", BAZAR = "1,2,3,4,6,8,10,13,14,16,18,21,23";

	static <T extends android.app.Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static ListView list(android.app.Activity a, int id) {
		ListView l = (ListView) a.findViewById(id);
		await(() -> l.getAdapter() != null);
		return l;
	}

	static String ids(ListView l) {
		List<String> r = new ArrayList<>();
		ListAdapter a = l.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof Cls_MainNewsItem)
				r.add("" + ((Cls_MainNewsItem) a.getItem(i)).Id);
		return String.join(",", r);
	}

	/**
	 * A null convertView makes the adapter build a fresh row to click; started intents for other
	 * screens are drained and discarded, and null means no detail screen was started.
	 */
	static Intent tap(ListView l, int pos) {
		l.getAdapter().getView(pos, null, l).performClick();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			if (i.getComponent().getClassName().equals(Act_NewsDetail.class.getName()))
				return i;
		return null;
	}

	/**
	 * Relies on the adapter's last position being the footer row, whose first child's visibility
	 * shows whether more items are loading.
	 */
	static View foot(ListView l) {
		return ((ViewGroup) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l)).getChildAt(0);
	}

	static void end(ListView l) {
		// Count minus 2 selects the last real item above the footer; idling the looper lets the
		// scroll handling request the next page.
		l.setSelection(l.getAdapter().getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(android.support.v7.app.ActionBarActivity a) {
		return ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.lblTitle)).getText().toString();
	}

	/** Job 1: the newest issue with its title; a recycled row of an item without picture shows no_image; a free item opens its detail, a non-free one only toasts. */
	@Test
	public void mainList() {
		Act_Main a = open(Act_Main.class, null);
		ListView l = list(a, R.id.lstvNews);
		assertEquals(P90, title(a));
		assertEquals("1,2,3,4,5,6,7,8,9,10,11,12", ids(l));
		View row = l.getAdapter().getView(0, null, l);
		// Row 0's view is reused for position 6, an item without a picture, so its image must be
		// reset to no_image instead of keeping row 0's.
		l.getAdapter().getView(6, row, l);
		ImageView img = (ImageView) row.findViewById(R.id.imgvNewsImage);
		assertEquals(R.drawable.no_image, shadowOf(img.getDrawable()).getCreatedFromResId());
		Intent d = tap(l, 0);
		assertEquals(1, ((Cls_MainNewsItem) d.getSerializableExtra("item")).Id);
		assertEquals(P90, d.getStringExtra("date"));
		assertFalse(d.getBooleanExtra("isArchive", true));
		// Position 3 is not free: no detail screen starts and only a toast appears.
		assertNull(tap(l, 3));
		assertEquals("Not Free!", ShadowToast.getTextOfLatestToast());
	}

	/** Job 2: an archive issue opens in Act_Main's archive mode, whose items open their detail as archive. */
	@Test
	public void archives() {
		ListView l = list(open(Act_ArchivesList.class, null), R.id.lstvArchives);
		assertEquals(2, l.getAdapter().getCount());
		l.getAdapter().getView(0, null, l).performClick();
		// awaitStarted skips any other intents the click may have started.
		Intent i = awaitStarted(Act_Main.class);
		assertTrue(i.getBooleanExtra("isArchive", false));
		assertEquals(102, ((Cls_ArchiveItem) i.getSerializableExtra("archiveItem")).Id);
		Act_Main a = open(Act_Main.class, i);
		ListView n = list(a, R.id.lstvNews);
		assertEquals("۱۴۰۳/۰۲/۰۸ - شماره ۸۹", title(a));
		// In archive mode the title and items come from archive 102, not from the newest issue.
		assertEquals("13,14,15,16,17,18,19", ids(n));
		Intent d = tap(n, 0);
		assertEquals(13, ((Cls_MainNewsItem) d.getSerializableExtra("item")).Id);
		assertTrue(d.getBooleanExtra("isArchive", false));
	}

	/**
	 * After scrolling to the top, sends DOWN at y 10, MOVE to y 300 and UP at y 300, a 290 pixel
	 * drag.
	 */
	static void pull(ListView l) {
		l.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		for (int[] e : new int[][] {{0, 10}, {2, 300}, {1, 300}})
			l.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
	}

	/** Job 3: favourites page by 10, a short page stops load more, a pull empties the list view and reloads from offset 0, an error stops load more. */
	@Test
	public void favorites() {
		ListView l = list(open(Act_FavoritesList.class, null), R.id.lstvFavorites);
		assertEquals("1,2,3,5,6,8,11,13,15,17", ids(l));
		end(l);
		// The second page holds only two ids, fewer than the page size of ten, which stops further
		// loading.
		await(() -> foot(l).getVisibility() == GONE);
		assertEquals("1,2,3,5,6,8,11,13,15,17,20,22", ids(l));
		end(l);
		// After the short page no load starts, so the footer is already hidden without waiting.
		assertEquals(GONE, foot(l).getVisibility());
		pull(l);
		// The refresh empties the list view at once; 2 is the count before the reload arrives.
		assertEquals(2, l.getCount());
		// Twelve adapter rows hold the ten ids of the first page; the other two rows are not news
		// items, and the reload starts again at offset 0.
		await(() -> l.getAdapter().getCount() == 12);
		assertEquals("1,2,3,5,6,8,11,13,15,17", ids(l));
		String url = ValueKeeper.ServerURL;
		ValueKeeper.ServerURL = "http://127.0.0.1:1/api";
		try {
			end(l);
			// The footer becomes visible as the load starts, then hides when the unreachable
			// address makes it fail.
			assertNotEquals(GONE, foot(l).getVisibility());
			await(() -> foot(l).getVisibility() == GONE);
		} finally {
			ValueKeeper.ServerURL = url;
		}
		end(l);
		assertEquals(GONE, foot(l).getVisibility());
		// After the failed page, reaching the end loads nothing and the count stays 12.
		assertEquals(12, l.getAdapter().getCount());
	}

	/** Job 4: the main screen's search icon opens search with the keyboard; typed texts search by the keyboard action or the icon, a new search empties the list view at once, and load more keeps the typed text. */
	@Test
	public void searchFromMain() {
		Act_Main m = open(Act_Main.class, null);
		m.getSupportActionBar().getCustomView().findViewById(R.id.imgvDoSearcch).performClick();
		Intent i = awaitStarted(Act_SearchResult.class);
		// Opened from the main screen's icon, the search screen gets no extras and waits for typed
		// text.
		assertNull(i.getExtras());
		Act_SearchResult a = open(Act_SearchResult.class, i);
		EditText box = a.txtSearchBox;
		assertTrue(box.isShown());
		assertTrue(shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		box.setText("لیگ برتر");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView l = list(a, R.id.lstvNews);
		assertEquals("1,11", ids(l));
		box.setText("بازار");
		a.getSupportActionBar().getCustomView().findViewById(R.id.imgvDoSearcch).performClick();
		// Starting a new search empties the list view at once, before the new results arrive.
		assertEquals(2, l.getCount());
		await(() -> l.getAdapter().getCount() == 12);
		// The first page has ten results, so it matches the 23-character prefix of BAZAR.
		assertEquals(BAZAR.substring(0, 23), ids(l));
		end(l);
		await(() -> foot(l).getVisibility() == GONE);
		// Load more sends the text still in the box and appends the remaining three ids.
		assertEquals(BAZAR, ids(l));
	}

	/** Job 4: opened with "searchStr" it searches at once; a text matching nothing lists nothing. */
	@Test
	public void searchStrExtra() {
		Act_SearchResult a = open(Act_SearchResult.class, new Intent().putExtra("searchStr", "پرسپولیس"));
		ListView l = list(a, R.id.lstvNews);
		assertEquals("پرسپولیس", a.txtSearchBox.getText().toString());
		assertEquals("2,13,20", ids(l));
		a.txtSearchBox.setText("هیچ");
		a.txtSearchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Two rows with no news items means the search matched nothing.
		await(() -> l.getAdapter().getCount() == 2);
		assertEquals("", ids(l));
	}
}
