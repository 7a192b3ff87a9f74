package ir.cyvalia.navad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;
import hadi.tools.ValueKeeper;

/**
 * Starts the content server stand-in once, points the app's addresses at it, and waits for the
 * app's background calls by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static ContentServer server;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null)
			server = ContentServer.start();
		ValueKeeper.ServerURL = server.base() + "/api";
		ValueKeeper.ImageBaseURL = server.base() + "/";
		ValueKeeper.CheckInternetServerURL = server.base();
		ValueKeeper.MarketURL = server.base() + "/market";
		ValueKeeper.ChargeURL = server.base() + "/charge";
	}

	/** Each test's application initializes Parse again, which it allows only once per process. */
	@After
	public void resetParse() throws Exception {
		Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
	}

	protected static void await(BooleanSupplier check) {
		for (int i = 0; i < 400 && !check.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", check.getAsBoolean());
	}

	/** Waits for the app to start an activity of the class, skipping others. */
	protected static Intent awaitStarted(final Class<?> cls) {
		final Intent[] found = new Intent[1];
		await(() -> {
			Intent i;
			while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}
}
