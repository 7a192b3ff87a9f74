/*
 * Shows a rating prompt as a title-less activity and limits how often it appears. Another activity
 * calls CheckRated, which stores that activity statically, launches this screen and raises a show
 * count in shared preferences until it reaches MAX_RATE_DIALOG_SHOW_COUNT. The rate button opens
 * the app's store page and sets the count to the maximum. The exit button closes both this screen
 * and the stored activity. Analytics tracking starts and stops with the activity.
 */
package ir.cyvalia.navad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import hadi.basemodule.PersianReshape;
import hadi.basemodule.SharedPrefrencesHelper;
import hadi.basemodule.UIHelper;

public class Dialog_Rating extends Activity {

	Activity context;
	final int RQ_RATE_APP = 1787;
	/**
	 * Worked count: a stored 0 shows the dialog and saves 1; a stored 4 shows it and saves 5; a
	 * stored 5 or more returns true with no dialog.
	 */
	public static final int MAX_RATE_DIALOG_SHOW_COUNT = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		// Watching outside touches makes taps beyond the window arrive in onTouchEvent as
		// ACTION_OUTSIDE.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.push_up, R.anim.push_down);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rating);

		TextView lbBannerlTitle = (TextView) findViewById(R.id.lbBannerlTitle);
		TextView lblText = (TextView) findViewById(R.id.lblText);
		Button btnGoToRating = (Button) findViewById(R.id.btnGoToRating);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);

		lblText.setText(PersianReshape.reshape(context, R.string.rating_str));
		lbBannerlTitle.setText(PersianReshape.reshape(""));
		btnGoToRating.setText(PersianReshape.reshape(context, R.string.go_to_rating));
		btnCancel.setText(PersianReshape.reshape(context, R.string.exit));

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
				// mainActivity is null if this screen was opened without CheckRated, and exit then
				// closes only this screen.
				if (mainActivity != null)
					mainActivity.finish();
			}
		});

		btnGoToRating.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String PACKAGE_NAME = getApplicationContext().getPackageName();
					Intent browserIntent = new Intent(Intent.ACTION_EDIT, Uri.parse("http://cafebazaar.ir/app/?id=" + PACKAGE_NAME));
					// If no app handles the store link, this throws ActivityNotFoundException; the
					// catch then shows a toast and the count is not raised.
					startActivityForResult(browserIntent, RQ_RATE_APP);
					// Going to the store counts as rated, so CheckRated shows the dialog no more.
					SharedPrefrencesHelper.setIntPref(context, "rateDialogShowCount", MAX_RATE_DIALOG_SHOW_COUNT);
				} catch (Exception e) {
					Toast.makeText(Dialog_Rating.this, PersianReshape.reshape(Dialog_Rating.this, R.string.please_install_bazaar), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Runs after all texts are set, so every view under lnrMain gets the typeface.
		UIHelper.applyTypefaceToAll(findViewById(R.id.lnrMain), context);

	}

	@Override
	public void onStart() {
		super.onStart();

		// Get an Analytics tracker to report app starts and uncaught exceptions etc.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			// If you want to do something here.
		}
		// Returning true marks every touch as handled, including outside ones.
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Static and shared by all instances; only CheckRated assigns it.
	 */
	static Activity mainActivity;

	public static boolean CheckRated(Activity activity) {
		boolean isRated = false;
		mainActivity = activity;
		int rateDialogShowCount = SharedPrefrencesHelper.getIntPref(activity, "rateDialogShowCount", 0);
		if (rateDialogShowCount < MAX_RATE_DIALOG_SHOW_COUNT) {
			activity.startActivity(new Intent(activity, Dialog_Rating.class));
			SharedPrefrencesHelper.setIntPref(activity, "rateDialogShowCount", ++rateDialogShowCount);
		} else {
			isRated = true;
		}
		return isRated;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == RQ_RATE_APP) {
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
