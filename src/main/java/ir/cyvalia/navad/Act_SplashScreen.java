/*
 * Splash screen. A background thread waits SLEEP_TIME seconds, then checks the stored "ReshapeIDx"
 * preference. On API below 16 with no stored value, it opens ReshapeSelectorDialog for a result.
 * Otherwise it hands the index to PersianReshape and calls ContinueLoading, which starts Act_Main
 * and finishes the splash. A selector result comes back through onActivityResult, which also calls
 * ContinueLoading.
 */
package ir.cyvalia.navad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;

import hadi.basemodule.PersianReshape;
import hadi.basemodule.ReshapeSelectorDialog;
import hadi.basemodule.SharedPrefrencesHelper;

public class Act_SplashScreen extends Activity {
	
	public static Activity fa;
	/**
	 * Measured in seconds; the thread multiplies it by 1000 before sleeping.
	 */
	private static long SLEEP_TIME = 1; // Sleep for some time
	Context context;
	int RESHAPE_SELECTOR_RQ_CODE = 19937;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		fa = this;
		context = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.enter_slidein, R.anim.exit_slideout);
		
		setContentView(R.layout.act_splash_screen);

		IntentLauncher launcher = new IntentLauncher();
		launcher.start();

	}

	private void ContinueLoading(){
		init_App();
		Intent intent = new Intent(context, Act_Main.class);
		startActivity(intent);
		finish();
	}

	private void init_App(){
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		if (requestCode == 1545 && resultCode == 1577) {
			finish();
		}else
			if (requestCode == RESHAPE_SELECTOR_RQ_CODE && resultCode == 130901)
			{
				ContinueLoading();
			}
		super.onActivityResult(requestCode, resultCode, i);
	}

	private class IntentLauncher extends Thread {
		/**
		 * Sleep for some time and than start new activity.
		 */
		@Override
		public void run() {
			try {
				// Sleeping
				Thread.sleep(SLEEP_TIME * 1000);
			} catch (Exception e) {
				Log.e(null, e.getMessage());
			}
									
			// Ask for the reshape type on old APIs, otherwise start main activity
			int Reshape_Type_Index = SharedPrefrencesHelper.getIntPref(getApplicationContext(), "ReshapeIDx", -1);
			// The default -1 means no reshape type has been stored yet. On API 16 and up the
			// selector is skipped even when the value is -1.
			if (Reshape_Type_Index < 0 && Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
				startActivityForResult(new Intent(fa, ReshapeSelectorDialog.class), RESHAPE_SELECTOR_RQ_CODE);
			} else {
				PersianReshape.Reshape_Type_Index = Reshape_Type_Index;
				// This runs on the worker thread, so init_App and the start of Act_Main also run
				// off the main thread.
				ContinueLoading();
			}
		}
	}
	
	@Override public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	 
	@Override public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
