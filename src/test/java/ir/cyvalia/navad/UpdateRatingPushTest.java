/*
 * Tests the app update dialog, the rating prompt on leaving Act_Main, Parse's choice of push type,
 * and how push broadcasts become notifications and Dialog_Notification screens. The update test
 * changes server.appVersion and the installed version name to produce each case. It restores both
 * in a finally block, together with Dialog_GetApkUpdate's static flags. push sends a receive
 * broadcast and returns the posted notification; tap returns what that notification would open.
 */
package ir.cyvalia.navad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;
import com.google.gson.JsonObject;
import hadi.tools.ValueKeeper;
import hadi.tools.parsenotification.Dialog_Notification;
import hadi.tools.update.Dialog_GetApkUpdate;
import java.io.File;
import java.lang.reflect.Method;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class UpdateRatingPushTest extends AppTestBase {
	/**
	 * The Robolectric application, used for preferences, the package manager, the notification
	 * manager and started intents.
	 */
	Application app = RuntimeEnvironment.getApplication();

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Job 4: the offered update shows version, notes and size in megabytes, and an up-to-date app gets none; install downloads and opens the installer; later, ignore (boolean) and the critical/forced cases, forced only up to ForceVersion by dotted number. */
	@Test
	public void update() {
		// Keeps the original version record so the finally block can put it back.
		JsonObject v = server.appVersion;
		try {
			Act_Main m = start(Act_Main.class, null);
			// Starting Act_Main runs the update check, which opens the dialog with the apk's
			// address.
			Intent i = awaitStarted(Dialog_GetApkUpdate.class);
			assertEquals(server.base() + "/files/NavadApp.apk", i.getStringExtra("FileAdress"));
			Dialog_GetApkUpdate d = start(Dialog_GetApkUpdate.class, i);
			assertEquals("1.1", text(d, R.id.lblVerNumber));
			assertEquals(v.get("Msg").getAsString(), text(d, R.id.lblNTF_Text));
			await(() -> text(d, R.id.txtApkSize).endsWith(d.getString(R.string.megabytes)));
			// The size is filled in later, in megabytes: 307 bytes / 1048576 is about 0.000293,
			// compared within 1e-7.
			assertEquals(307 / 1048576f, Float.parseFloat(text(d, R.id.txtApkSize).split(" ")[0]), 1e-7f);
			d.findViewById(R.id.btnOpenApp).performClick();
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			Intent[] s = {null};
			await(() -> s[0] != null || (s[0] = shadowOf(app).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, s[0].getAction());
			assertEquals("application/vnd.android.package-archive", s[0].getType());
			// The installer is opened on the downloaded file, which must sit directly in
			// ApkDirectory and hold all 307 bytes.
			File apk = new File(s[0].getData().getPath());
			assertEquals(new File(ValueKeeper.ApkDirectory), apk.getParentFile());
			assertEquals(307, apk.length());
			d.findViewById(R.id.btnCancel).performClick();
			assertTrue(d.isFinishing());
			PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
			// With the installed version equal to the offered 1.1 the check must offer nothing;
			// the name is set back to 1.0 for the later cases.
			pi.versionName = "1.1";
			Dialog_GetApkUpdate.CheckUpdate(m);
			pi.versionName = "1.0";
			// A no-op AsyncTask queued after the check: tasks run one after another on AsyncTask's
			// default executor, so when it finishes the earlier work has also run.
			AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... v) {
					return null;
				}
			}.execute();
			await(() -> after.getStatus() == AsyncTask.Status.FINISHED);
			assertNull(shadowOf(app).getNextStartedActivity());
			Activity e = start(Dialog_GetApkUpdate.class, i);
			e.findViewById(R.id.btnIgnor).performClick();
			assertTrue(e.isFinishing());
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
			// After ignore, a new check stores the offered version under this key again and opens
			// no dialog.
			p.edit().remove("RecNewVrestion").commit();
			Dialog_GetApkUpdate.CheckUpdate(m);
			await(() -> p.contains("RecNewVrestion"));
			assertNull(shadowOf(app).getNextStartedActivity());
			// A deep copy keeps the changes below off the saved original.
			server.appVersion = v.deepCopy();
			server.appVersion.addProperty("IsCritical", true);
			Dialog_GetApkUpdate.CheckUpdate(m);
			assertFalse(awaitStarted(Dialog_GetApkUpdate.class).getBooleanExtra("IsForce", true));
			// The force version 0.9.5 is below the installed 1.0 by dotted number, so the update
			// is still not forced.
			server.appVersion.addProperty("ForceVersion", "0.9.5");
			Dialog_GetApkUpdate.CheckUpdate(m);
			assertFalse(awaitStarted(Dialog_GetApkUpdate.class).getBooleanExtra("IsForce", true));
			// The force version equals the installed 1.0, so the update is forced: cancel and
			// ignore are hidden and back does not close the dialog.
			server.appVersion.addProperty("ForceVersion", "1.0");
			Dialog_GetApkUpdate.CheckUpdate(m);
			e = start(Dialog_GetApkUpdate.class, awaitStarted(Dialog_GetApkUpdate.class));
			assertEquals(View.INVISIBLE, e.findViewById(R.id.btnCancel).getVisibility());
			assertEquals(View.INVISIBLE, e.findViewById(R.id.btnIgnor).getVisibility());
			e.onBackPressed();
			assertFalse(e.isFinishing());
		} finally {
			server.appVersion = v;
			// These static flags would otherwise leave later screens blocked by a forced update.
			Dialog_GetApkUpdate.IsForce = Dialog_GetApkUpdate.StopRun = false;
		}
	}

	/** Job 5: back shows the rating prompt up to 5 times; rating opens the store, after which it asks no more, or toasts; exit closes both. */
	@Test
	public void rating() {
		Act_Main m = start(Act_Main.class, null);
		// The first back opens the rating prompt instead of finishing the screen.
		m.onBackPressed();
		assertFalse(m.isFinishing());
		Dialog_Rating d = start(Dialog_Rating.class, awaitStarted(Dialog_Rating.class));
		d.findViewById(R.id.btnGoToRating).performClick();
		Intent r = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, r.getAction());
		assertEquals(Uri.parse("http://cafebazaar.ir/app/?id=ir.cyvalia.navad"), r.getData());
		// Going to the store sets the show count to the maximum, so the prompt is not shown again.
		assertEquals(Dialog_Rating.MAX_RATE_DIALOG_SHOW_COUNT, PreferenceManager.getDefaultSharedPreferences(app).getInt("rateDialogShowCount", 0));
		// With checkActivities on and no app to handle the store intent, the second tap can only
		// toast.
		shadowOf(app).checkActivities(true);
		d.findViewById(R.id.btnGoToRating).performClick();
		assertEquals(d.getString(R.string.please_install_bazaar), ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.btnCancel).performClick();
		assertTrue(d.isFinishing() && m.isFinishing());
		// With 4 shows recorded the next back still shows the prompt, and the back after it
		// finishes Act_Main.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("rateDialogShowCount", 4).commit();
		m = start(Act_Main.class, null);
		m.onBackPressed();
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertTrue(m.isFinishing());
		// Clears the dialog's static reference to the main screen so it does not carry into other
		// tests.
		Dialog_Rating.mainActivity = null;
	}

	/** Job 6: Parse takes GCM for push where Google's services framework is installed, and none where it is not. */
	@Test
	public void pushType() throws Exception {
		Class<?> info = Class.forName("com.parse.ManifestInfo");
		// Both methods are reached by reflection; setting null clears the stored type so the next
		// get works it out again from the installed packages.
		Method set = info.getDeclaredMethod("setPushType", Class.forName("com.parse.PushType")), get = info.getMethod("getPushType");
		set.setAccessible(true);
		get.setAccessible(true);
		try {
			set.invoke(null, (Object) null);
			assertEquals("NONE", ((Enum<?>) get.invoke(null)).name());
			PackageInfo gsf = new PackageInfo();
			gsf.packageName = "com.google.android.gsf";
			shadowOf(app.getPackageManager()).installPackage(gsf);
			set.invoke(null, (Object) null);
			assertEquals("GCM", ((Enum<?>) get.invoke(null)).name());
		} finally {
			// Clears the type again so later tests do not keep GCM.
			set.invoke(null, (Object) null);
		}
	}

	Notification push(String json) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first means the wait below only succeeds on this push's own notification.
		nm.cancelAll();
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", json));
		await(() -> shadowOf(nm).size() > 0);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	static Intent tap(Notification n) {
		// The intent saved in the notification's PendingIntent, that is what tapping it would
		// start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** Jobs 6, 7: a push downloads icon and sound, then notifies; its tap opens the app, the dialog or the address; the dialog's buttons. */
	@Test
	public void push() {
		String f = server.base() + "/files/";
		// Keys are unquoted and strings use single quotes; Cancelable false should make the
		// notification ongoing.
		Notification n = push("{Title:'T',NTFSubTitle:'S',OpenType:'Dialog',DialogText:'D',DialogImageURL:'" + f + "photo2.png',OpenAppBtnInDialog:false,NTFIconURL:'" + f + "photo1.png',NTFSoundURL:'" + f + "voice.mp3',Cancelable:false}");
		File dir = new File(ValueKeeper.DataBasePath + "/NTF/");
		assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("S", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Icon and sound are saved under DataBasePath/NTF/, and the sound points at the local
		// copy; the file sizes match the server's files.
		assertEquals(Uri.fromFile(new File(dir, "voice.mp3")), n.sound);
		assertEquals(312, new File(dir, "voice.mp3").length());
		assertEquals(166, new File(dir, "photo1.png").length());
		assertNotNull(n.getLargeIcon());
		int fl = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		assertEquals(fl, n.flags & fl);
		Dialog_Notification d = start(Dialog_Notification.class, tap(n));
		assertEquals("T", text(d, R.id.lbBannerlTitle));
		assertEquals("D", text(d, R.id.lblText));
		// OpenAppBtnInDialog false hides the open-app button.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.btnOpenApp).getVisibility());
		ImageView img = (ImageView) d.findViewById(R.id.imgvNTFImage);
		// The dialog image loads later; the wait ends when a 100-pixel-wide bitmap is set.
		await(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 100);
		d.findViewById(R.id.btnCancel).performClick();
		assertTrue(d.isFinishing());
		// With ShowOpenAppBtn set, cancel is hidden and only opening the app remains.
		d = start(Dialog_Notification.class, new Intent(app, Dialog_Notification.class).putExtra("ShowOpenAppBtn", true));
		assertEquals(View.INVISIBLE, d.findViewById(R.id.btnCancel).getVisibility());
		d.findViewById(R.id.btnOpenApp).performClick();
		awaitStarted(Act_Main.class);
		n = push("{Title:'A',OpenType:'GoToAddress',GoToAddressURL:'http://x.ir/a'}");
		assertEquals(Uri.parse("http://x.ir/a"), tap(n).getData());
		// Without Cancelable false the ongoing and no-clear flags are not set.
		assertEquals(0, n.flags & fl);
		// A push with no OpenType opens Act_Main.
		assertEquals(Act_Main.class.getName(), tap(push("{Title:'B'}")).getComponent().getClassName());
		// The open broadcast alone produces the "push open" toast.
		app.sendBroadcast(new Intent("com.parse.push.intent.OPEN"));
		await(() -> "push open".equals(ShadowToast.getTextOfLatestToast()));
	}
}
