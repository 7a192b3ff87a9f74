/*
 * Exercises HTTPHelper.CallHTTPMethod and DataBaseHelper against the content server that
 * AppTestBase starts and points ValueKeeper at before each test. call wraps one value as request
 * parameter "p" and issues a GET. Its success callback stores the data in got[0]; its error
 * callback stores a state code in got[1] and a boolean in got[2]. Because got is shared across
 * calls and await only checks for non-null slots, the tests null the slot they will wait on before
 * each further call. The last two tests cover the archives screen's offline copy and the SQLite
 * helper.
 */
package hadi.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;
import contentserver.ContentServer;
import hadi.basemodule.DataBaseHelper;
import hadi.basemodule.PersianReshape;
import ir.cyvalia.models.Cls_ArchiveItem;
import ir.cyvalia.models.Cls_RequestParam;
import ir.cyvalia.navad.Act_ArchivesList;
import ir.cyvalia.navad.AppTestBase;
import ir.cyvalia.navad.R;
import java.util.ArrayList;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ServerCallsTest extends AppTestBase {
	/**
	 * Result slots shared by every call on this test instance: data, error state code, error flag;
	 * a value left from an earlier call would end the next await at once.
	 */
	Object[] got = new Object[3];
	Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Blocking form: returns once either callback has filled its slot, so the caller must clear
	 * any slot still set from a previous call.
	 */
	void call(String method, Object p, boolean show) {
		call(a, method, p, show);
		await(() -> got[0] != null || got[1] != null);
	}

	/**
	 * Non-blocking form, used when two calls must be in flight together; the same show value goes
	 * to both flags after the HTTP verb, and the third flag is always false here.
	 */
	void call(Activity on, String method, Object p, boolean show) {
		ArrayList<Cls_RequestParam> l = new ArrayList<>();
		l.add(new Cls_RequestParam("p", p));
		HTTPHelper.CallHTTPMethod(on, method, l, HTTPHelper.CallMethod.Get, show, show, false,
				(d, s) -> got[0] = d, (s, n) -> { got[1] = s; got[2] = n; });
	}

	String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A call shows then hides the loading dialog and hands Data on; StateCode < 0 shows ErrMsg, on the screen that made the call even when another screen's call followed it. */
	@Test
	public void callAndServerError() throws Exception {
		call("Products/GetArchiveNames", ValueKeeper.AppID, true);
		// The archive names arrive as a JSON array whose first record has Id 102.
		assertEquals(102, new JSONArray(got[0].toString()).getJSONObject(0).getInt("Id"));
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog being a ProgressDialog that is no longer showing proves the loading
		// dialog was shown and then dismissed.
		assertTrue(d instanceof ProgressDialog && !d.isShowing());
		// Only got[0] needs clearing: got[1] is still null because the first call succeeded, so
		// the wait now covers the error path too.
		got[0] = null;
		call("Contents/GetItemDetail", 999, true);
		assertNull(got[0]);
		// Id 999 is unknown to the server, which answers with StateCode -1; the error flag stays
		// false and ErrMsg appears in an alert.
		assertEquals(-1, got[1]);
		assertEquals(false, got[2]);
		assertEquals("خبر پیدا نشد", message());
		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		got[1] = null;
		// The failing call on a is started before the succeeding call on b, and neither is awaited
		// until both are running.
		call(a, "Contents/GetItemDetail", 999, true);
		call(b, "Products/GetArchiveNames", ValueKeeper.AppID, false);
		// got[0] was cleared and the 999 call cannot fill it, so both slots set means both calls
		// have returned.
		await(() -> got[0] != null && got[1] != null);
		// The alert's context wraps a, not b, so the error is shown on the screen that made the
		// failing call.
		assertSame(a, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}

	/** Server unreachable: an error (-1) while the internet check passes, else no_internet even without showError. */
	@Test
	public void unreachableServer() {
		// Only the API address is made unreachable; the internet check still reaches the running
		// server, so the failure is reported as a plain error.
		ValueKeeper.ServerURL = "http://127.0.0.1:9";
		call("Products/GetArchiveNames", ValueKeeper.AppID, false);
		assertEquals(-1, got[1]);
		assertEquals(false, got[2]);
		got[1] = null;
		// With the internet check also failing, the same failure is reported as no connection:
		// code -100, flag true, and the no_internet alert even though show is false.
		ValueKeeper.CheckInternetServerURL = ValueKeeper.ServerURL;
		call("Products/GetArchiveNames", ValueKeeper.AppID, false);
		assertEquals(-100, got[1]);
		assertEquals(true, got[2]);
		assertEquals(PersianReshape.reshape(a, R.string.no_internet), message());
	}

	/**
	 * Builds a fresh archives screen, waits for its adapter, and joins the Title of each
	 * Cls_ArchiveItem row with a trailing ';', skipping rows of any other type.
	 */
	private String archives() {
		ListView l = (ListView) Robolectric.buildActivity(Act_ArchivesList.class).setup().get().findViewById(R.id.lstvArchives);
		await(() -> l.getAdapter() != null);
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof Cls_ArchiveItem)
				s += ((Cls_ArchiveItem) l.getAdapter().getItem(i)).Title + ";";
		return s;
	}

	/** Offline cache: a screen that allows it shows the saved list when the server is gone. */
	@Test
	public void offlineCache() throws Exception {
		String online = archives();
		assertTrue(online.startsWith("شماره ۸۹;"));
		// With the server stopped, the second screen can only get its list from the copy saved
		// during the first load.
		server.stop();
		try {
			assertEquals(online, archives());
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		} finally {
			// AppTestBase starts a server only while the static field is null, so the restart must
			// be stored here for later tests.
			server = ContentServer.start();
		}
	}

	/** DataBaseHelper on the app's SQLite file: insert, update, read, counts, delete. */
	@Test
	public void dataBase() {
		DataBaseHelper db = ValueKeeper.GetDBHelper();
		String t = "tblSavedRequests", w = "Request LIKE 'db%'";
		// Removes rows left by an earlier run so every count below starts from zero.
		db.DeleteFromDB(t, w);
		// An all-columns insert with an explicit Id; the apostrophe in the value is read back at
		// the escaped query further down.
		db.InsertIntoDB(t, new Object[] {900001, "db'1", "x", "d"});
		for (int i = 2; i < 5; i++)
			assertTrue(db.InsertIntoDB(t, new String[] {"Request", "Response"}, new Object[] {"db" + i, (long) i}) > 0);
		// UpdateDB returns the number of rows changed: 1 for the match here, 0 for no match on the
		// next line.
		assertEquals(1, db.UpdateDB(t, new String[] {"Response"}, new Object[] {"y"}, "Request='db2'"));
		assertEquals(0, db.UpdateDB(t, new String[] {"Response"}, new Object[] {"z"}, "Request='none'"));
		// Ordered by Request descending the rows are db4, db3, db2, db'1; the first returned row
		// is db3, so the last two arguments act as limit 2 and offset 1, and the cursor already
		// sits on its first row.
		Cursor c = db.ReadfromDB(t, w, "Request DESC", 2, 1);
		assertEquals(2, c.getCount());
		assertEquals("db3", c.getString(1));
		c.moveToNext();
		// The second row is db2, whose Response was changed to "y" above.
		assertEquals("y", c.getString(2));
		assertEquals("x", db.ReadFromDBSelect("SELECT Response FROM " + t + " WHERE Request='db''1'").getString(0));
		// A self-join on Id pairs each row only with itself, so it yields the same four rows as
		// the plain filter.
		String j = " FROM " + t + " a JOIN " + t + " b ON a.Id=b.Id WHERE a." + w;
		assertEquals(4, db.JoinReadFromDB("SELECT a.*" + j).getCount());
		// A join that matches nothing returns null rather than an empty cursor.
		assertNull(db.JoinReadFromDB("SELECT a.*" + j + " AND a.Id<0"));
		assertEquals(4, db.GetTableJoinCount("SELECT COUNT(*)" + j));
		assertEquals(4, db.GetTableCount(t, w));
		assertEquals(4, db.DeleteFromDB(t, w));
		assertEquals(0, db.GetTableCount(t, w));
	}
}
