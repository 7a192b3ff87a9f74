/*
 * Update prompt shown as an activity. CheckUpdate sends the app id and current version to
 * "api/AppVersion". Unless the user ignored that version, or the server marks it critical, it
 * launches this activity with the version, note, link and size as extras. onCreate fills the
 * labels from those extras and fetches the file size in the background when none was passed. It
 * then wires the later, ignore and install buttons; install starts an APKDownloader that opens the
 * installer when done. A forced update hides the other two buttons and blocks back.
 */
package hadi.tools.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import hadi.basemodule.CodeHelper;
import hadi.basemodule.PersianReshape;
import hadi.basemodule.SharedPrefrencesHelper;
import hadi.basemodule.UIHelper;
import hadi.tools.HTTPHelper;
import hadi.tools.RunnableOnCompletion;
import hadi.tools.ValueKeeper;

import ir.cyvalia.models.Cls_RequestParam;
import ir.cyvalia.navad.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Dialog_GetApkUpdate extends Activity {
	/**
	 * These static fields are overwritten from the extras on each launch.
	 */
	public static String ApkVerstion = "";
	public static String AppAdress = "";
	public static String ApkDesc = "";
	Activity context;
	long fileSize = 0;
	TextView txtApkSize;
	// Apk Update
	public static boolean StopRun;
	/**
	 * Static and not reset in onCreate, so a launch without extras keeps the previous value.
	 */
	public static boolean IsForce;
	boolean DisableBackButton = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		// Lets onTouchEvent receive ACTION_OUTSIDE for touches outside this window.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_up, R.anim.push_down);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_get_updata_ver);
		StopRun = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ApkVerstion = extras.getString("ApkVer");
			ApkDesc = extras.getString("ApkText");
			AppAdress = extras.getString("FileAdress");
			StopRun = extras.getBoolean("StopRun");
			IsForce = extras.getBoolean("IsForce");
			fileSize = extras.getLong("fileSize");
		}

		TextView lblVerName = (TextView) findViewById(R.id.lblVerName);
		TextView lblTitle = (TextView) findViewById(R.id.lbBannerlTitle);
		TextView lblver_number = (TextView) findViewById(R.id.lblVerNumber);
		TextView lblNTF_Text = (TextView) findViewById(R.id.lblNTF_Text);
		TextView lblApkMegabyte = (TextView) findViewById(R.id.lblApkMegabyte);
		TextView lblApkSize = (TextView) findViewById(R.id.lblApkSize);
		// CheckUpdate always passes 0, so the size normally comes from the server's Content-Length
		// on a background thread.
		if (fileSize <= 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					GetApkSize(AppAdress, context);
				}
			}).start();
		}
		txtApkSize = (TextView) findViewById(R.id.txtApkSize);
		Button btnOpenApp = (Button) findViewById(R.id.btnOpenApp);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		Button btnIgnor = (Button) findViewById(R.id.btnIgnor);

		lblApkSize.setText(PersianReshape.reshape("حجم برنامه"));
		lblVerName.setText(PersianReshape.reshape("نسخه جدید"));
		lblTitle.setText(PersianReshape
				.reshape("به روز رسانی برنامه"));
		lblver_number.setText(PersianReshape.reshape(ApkVerstion));
		lblNTF_Text.setText(PersianReshape.reshape(ApkDesc));
		btnOpenApp.setText(PersianReshape.reshape("نصب"));
		btnCancel.setText(PersianReshape.reshape("بعدا"));
		btnIgnor.setText(PersianReshape.reshape("بیخیال"));
		if (IsForce) {
			DisableBackButton = true;
			btnCancel.setVisibility(View.INVISIBLE);
			btnIgnor.setVisibility(View.INVISIBLE);
		}

		lblApkMegabyte.setText(PersianReshape.reshape("مگابایت"));
		// Shows megabytes, for example 5,242,880 bytes gives "5.0"; otherwise "unknown" is shown
		// until GetApkSize replaces it.
		if (fileSize > 1) {
			txtApkSize.setText(String.valueOf(fileSize / 1024f / 1024));
		} else {
			txtApkSize.setText(PersianReshape.reshape(context,R.string.unknown));
			lblApkMegabyte.setText("");
		}

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnIgnor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The key is the version plus "IgnorUpdateVerstion", for example
				// "2.1IgnorUpdateVerstion", and CheckUpdate reads it to skip that version unless
				// it is critical.
				SharedPrefrencesHelper.setBooleanPref(context, ApkVerstion
						+ "IgnorUpdateVerstion", true);
				finish();
			}
		});

		btnOpenApp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every branch opens the installer after download and does no rename; only the
				// StopRun branch appends ".apk" to the file name.
				if (!StopRun) {
					if (IsForce) {
						APKDownloader DL = new APKDownloader(AppAdress, context,
								ValueKeeper.ApkDirectory, ValueKeeper.ApkName
										+ ApkVerstion, true, false, fileSize);
						DL.StartDownload();
					} else {
						APKDownloader DL = new APKDownloader(AppAdress, context,
								ValueKeeper.ApkDirectory, ValueKeeper.ApkName
										+ ApkVerstion, true, false, fileSize);
						DL.StartDownload();
					}
				} else {
					APKDownloader DL = new APKDownloader(AppAdress, context,
							ValueKeeper.ApkDirectory, ValueKeeper.ApkName
									+ ApkVerstion + ".apk", true, false,
							fileSize);
					DL.StartDownload();
				}
			}
		});

		UIHelper.applyTypefaceToAll(findViewById(R.id.lnrMain), context);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored for forced updates, so the user can only install.
		if (!DisableBackButton) {
			super.onBackPressed();
		}
	}

	/**
	 * Request code CheckUpdate passes to startActivityForResult.
	 */
	static final int RQ_SHOW_UPDATE = 18285;

	@Override
	public void onStart() {
		super.onStart();

		// This is just how to log Google Analytics events.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside touches get no special handling, and every touch event is reported as handled.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
		}
		// false propage aux éléments inférieurs,
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// This is just how to log Google Analytics events.
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Runs off the UI thread, connects only to read Content-Length and posts the size to the
	 * label: 3,145,728 bytes shows "3.0". An unknown length of -1 gives a small negative number.
	 * Exceptions, including a ClassCastException for a non-HTTP URL, are only printed.
	 */
	public void GetApkSize(String Inputurl, final Activity activity) {
		try {

			URL url = new URL(Inputurl);
			URLConnection conection = url.openConnection();
			conection.connect();
			// Also stores the size in the field that the install button later passes to
			// APKDownloader for progress.
			fileSize = conection.getContentLength();
			final float sizeInMb = fileSize / 1024f / 1024;

			activity.runOnUiThread(new Runnable() {
				public void run() {
					txtApkSize.setText(sizeInMb
							+ " "
							+ PersianReshape.reshape(activity,
									R.string.megabytes));
				}
			});
			((HttpURLConnection) conection).disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Compares dotted versions part by part, by each part's leading digits: 1.10 is after 1.9, 2.0 after 1.9.5. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		// Loops to the longer length with missing parts as 0, so "1.2" equals "1.2.0".
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(versionPart(x, i), versionPart(y, i));
			if (c != 0)
				return c;
		}
		return 0;
	}

	/** The leading digits of part i, 0 when the part is missing or starts with no digit. */
	private static int versionPart(String[] parts, int i) {
		// Cuts each part at its first non-digit: "3beta" becomes 3 and "rc1" becomes 0. Leading
		// digits beyond the int range make parseInt throw NumberFormatException.
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	public static void CheckUpdate(final Activity activity) {
		// Does nothing when ValueKeeper.checkUpdate is true.
		if (!ValueKeeper.checkUpdate) {
			ArrayList<Cls_RequestParam> lstparams = new ArrayList<Cls_RequestParam>();
			lstparams.add(new Cls_RequestParam("appId", activity
					.getString(R.string.app_id)));
			lstparams.add(new Cls_RequestParam("version", CodeHelper
					.getAppVersion(activity)));

			HTTPHelper.CallHTTPMethod(activity, "api/AppVersion", lstparams,
					HTTPHelper.CallMethod.Get, false, false, false,
					new RunnableOnCompletion() {

						@Override
						public void run(Object retObj, int StateCode)
								throws JSONException {
							try {
								JSONObject jObj = new JSONObject(retObj
										.toString());

								// A missing field throws JSONException, caught below, so no dialog
								// is shown.
								String VerName = jObj.getString("Version");
								String appAddress = jObj
										.getString("AppLink");
								String UpdateDateM = jObj
										.getString("UpdateDateM");
								String UpdateDateSH = jObj
										.getString("UpdateDateSH");
								int ProdId = jObj.getInt("PlatformId");
								String note = jObj.getString("Msg");
								String RecName = jObj
										.getString("AppVersionName");
								boolean isCritical = jObj
										.getBoolean("IsCritical");
								String ForceVer = jObj
										.getString("ForceVersion");

								// Always 0, so the dialog works out the size itself.
								long fileSize = 0;
								// The latest server version is stored whether or not the dialog is
								// shown.
								SharedPrefrencesHelper.setStringPref(activity,
										"RecNewVrestion", VerName);
								boolean Ignor = SharedPrefrencesHelper
										.getBooleanPref(activity, VerName
												+ "IgnorUpdateVerstion");
								// Shown unless ignored, and critical versions override the ignore
								// preference.
								if (!Ignor || isCritical) {
									Intent Start = new Intent(activity,
											Dialog_GetApkUpdate.class);
									Start.putExtra("ApkVer", VerName);
									Start.putExtra("ApkName", VerName);
									Start.putExtra("ApkText", note);
									Start.putExtra("FileAdress", appAddress);
									Start.putExtra("fileSize", fileSize);

									// Forced only when critical and the installed version is at or
									// below ForceVer: installed "1.9" against "1.10" gives -1 and
									// is forced, while "1.11" gives 1 and keeps later and ignore
									// available.
									if (compareVersions(CodeHelper.getAppVersion(activity), ForceVer) <= 0 && isCritical) {
										Start.putExtra("StopRun", true);
										Start.putExtra("IsForce", true);
									} else {
										Start.putExtra("StopRun", false);
										Start.putExtra("IsForce", false);
									}
									activity.startActivityForResult(Start,
											RQ_SHOW_UPDATE);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}, null);
		}
	}
}
