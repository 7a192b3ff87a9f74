/*
 * Covers app start: the splash screen, device registration each time the application is created,
 * and the dialog that picks how Persian text is reshaped. launch drops the server's record for an
 * id, recreates the application, and waits for a fresh registration. It checks that the login
 * dates match today's Persian calendar date and the current time in seconds. registersDevice calls
 * it twice to tell the first launch from later ones.
 */
package ir.cyvalia.navad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.JsonObject;
import hadi.basemodule.PersianReshape;
import hadi.basemodule.ReshapeSelectorDialog;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartupTest extends AppTestBase {

	/** Start: the splash waits on its own thread, then opens Act_Main and finishes. */
	@Test
	public void splashOpensMain() {
		Activity s = Robolectric.buildActivity(Act_SplashScreen.class).setup().get();
		// The splash waits on its own thread, so the test polls until it finishes.
		await(s::isFinishing);
		awaitStarted(Act_Main.class);
	}

	private JsonObject launch(Application app, String id) throws Exception {
		// Dropping the old record makes the wait below see only this launch's registration.
		server.registrations.remove(id);
		// onCreate sets up Parse again, which it allows only once until reset.
		resetParse();
		app.onCreate();
		// Advances the main looper's clock by five seconds so work posted with a delay runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> server.registrations.containsKey(id));
		JsonObject r = server.registrations.get(id);
		Calendar c = Calendar.getInstance(new ULocale("@calendar=persian"));
		c.setTimeInMillis(System.currentTimeMillis());
		// The shamsi date is year, then month and day as two digits, with the month shifted from
		// its 0-based value.
		assertEquals(String.format("%d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)), r.get("LastLoginDateSh").getAsString());
		// LastLoginDateM is in seconds and may differ from now by up to 60.
		assertEquals(System.currentTimeMillis() / 1000, r.get("LastLoginDateM").getAsLong(), 60);
		return r;
	}

	/** Device registration: IMEI and login dates each launch, install dates on the first only. */
	@Test
	public void registersDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		// A fixed device id and cleared preferences make the next launch count as the first
		// install.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		JsonObject r = launch(app, "dev1");
		assertEquals(r.get("LastLoginDateM"), r.get("InstallDateM"));
		assertEquals(r.get("LastLoginDateSh"), r.get("InstallDateSh"));
		r = launch(app, "dev1");
		// On later launches InstallDateM is sent as 0 and InstallDateSh is left out.
		assertEquals(0, r.get("InstallDateM").getAsLong());
		assertFalse(r.has("InstallDateSh"));
	}

	/** Reshape selector: shows the types, stores the tapped one, applies it, result 130901. */
	@Test
	public void reshapeSelector() {
		// The reshape type is static, so it is restored for later tests.
		int old = PersianReshape.Reshape_Type_Index;
		try {
			Activity a = Robolectric.buildActivity(ReshapeSelectorDialog.class).setup().get();
			ViewGroup g = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
			String[] t = new String[3];
			for (int i = 0; i < 3; i++)
				t[i] = ((TextView) g.getChildAt(i)).getText().toString();
			assertEquals("این متن را درست می‌بینید؟", t[0]);
			assertTrue(t[1].startsWith("\uFE8D\uFBFE\uFEE6 "));
			// The third row is the second row's text reversed.
			assertEquals(new StringBuilder(t[1]).reverse().toString(), t[2]);
			// Tapping the third row stores 2 under ReshapeIDx, applies it at once, and finishes
			// with result code 130901.
			g.getChildAt(2).performClick();
			assertEquals(2, PreferenceManager.getDefaultSharedPreferences(a).getInt("ReshapeIDx", -1));
			assertEquals(2, PersianReshape.Reshape_Type_Index);
			assertTrue(a.isFinishing());
			assertEquals(130901, shadowOf(a).getResultCode());
			assertEquals("\uFE8F\uFE8D\n\uFEE5", PersianReshape.reshape("اب\nن"));
			// A line break stays in place through reshaping, and null input gives an empty string.
			assertEquals("", PersianReshape.reshape((String) null));
		} finally {
			PersianReshape.Reshape_Type_Index = old;
		}
	}
}
