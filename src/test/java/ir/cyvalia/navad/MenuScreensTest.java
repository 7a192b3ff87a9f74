/*
 * Checks the side menu's wiring from Act_Market and Act_Main, the addresses the market and charge
 * pages load, and how the about screen shows its text. The menu test opens the menu, taps each
 * item in turn and checks that the menu closes and the matching screen starts.
 */
package ir.cyvalia.navad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Layout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.special.ResideMenu.ResideMenu;
import hadi.basemodule.UIHelper;
import hadi.tools.ValueKeeper;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuScreensTest extends AppTestBase {

	/** Jobs 1, 2: the menu button toggles the menu, its items open their screens; market and charge show their pages. */
	@Test
	public void menuAndPages() {
		// Act_ChargeWebView is held in an Act_Market variable, so it extends it; each loads into
		// wbvPage the address AppTestBase assigned.
		Act_Market c = Robolectric.buildActivity(Act_ChargeWebView.class).setup().get();
		assertEquals(ValueKeeper.ChargeURL, shadowOf((WebView) c.findViewById(R.id.wbvPage)).getLastLoadedUrl());
		Act_Market a = Robolectric.buildActivity(Act_Market.class).setup().get();
		assertEquals(ValueKeeper.MarketURL, shadowOf((WebView) a.findViewById(R.id.wbvPage)).getLastLoadedUrl());
		ResideMenu m = a.resideMenu;
		// The order of this array must match the order of the items in the right-hand menu.
		Class<?>[] screens = {Act_ArchivesList.class, Act_FavoritesList.class, Act_Market.class, Act_ChargeWebView.class, Act_AboutUs.class};
		for (int i = 0; i < 5; i++) {
			a.getSupportActionBar().getCustomView().findViewById(R.id.imgvOpenMenu1).performClick();
			assertTrue(m.isOpened());
			((ViewGroup) m.getChildAt(ResideMenu.DIRECTION_RIGHT)).getChildAt(i).performClick();
			assertFalse(m.isOpened());
			// The menu must close before the next screen is started; the started activity's class
			// must match screens[i].
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		a.getSupportActionBar().getCustomView().findViewById(R.id.imgvOpenMenu1).performClick();
		a.getSupportActionBar().getCustomView().findViewById(R.id.imgvOpenMenu1).performClick();
		// Two taps toggle the menu open and then closed again.
		assertFalse(m.isOpened());
		Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
		// Act_Main opens the same menu through btnMenu instead of imgvOpenMenu1.
		main.getSupportActionBar().getCustomView().findViewById(R.id.btnMenu).performClick();
		assertTrue(main.resideMenu.isOpened());
		main.getSupportActionBar().getCustomView().findViewById(R.id.btnMenu).performClick();
		assertFalse(main.resideMenu.isOpened());
	}

	/** Job 3: the about text, justified, in the app's font. */
	@Test
	public void about() {
		Act_AboutUs a = Robolectric.buildActivity(Act_AboutUs.class).setup().get();
		TextView t = (TextView) a.findViewById(R.id.lblAboutUs);
		assertEquals(a.getString(R.string.about_us_text), t.getText().toString());
		assertEquals(Layout.JUSTIFICATION_MODE_INTER_WORD, t.getJustificationMode());
		assertSame(UIHelper.getTypeFace(a), t.getTypeface());
	}
}
