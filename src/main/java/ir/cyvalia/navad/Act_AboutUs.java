/*
 * Shows a static about-us screen. onCreate sets the layout, builds the side menu and action bar
 * through ValueKeeper, and fills the label with the about_us_text resource passed through
 * PersianReshape. It then applies the app typeface to the label and justifies its text. onStart
 * and onStop report the screen to Google Analytics through EasyTracker.
 */
package ir.cyvalia.navad;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.special.ResideMenu.ResideMenu;

import hadi.basemodule.PersianReshape;
import hadi.basemodule.TextJustifyUtils;
import hadi.basemodule.UIHelper;
import hadi.tools.ValueKeeper;

public class Act_AboutUs extends ActionBarActivity {

	ResideMenu resideMenu;
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act__about_us);
		resideMenu = ValueKeeper.init_ResideMenu(this);
		ValueKeeper.init_SimpleActionBar(this, resideMenu, "");
		TextView lblAboutUs = (TextView) findViewById(R.id.lblAboutUs);
		lblAboutUs.setText(PersianReshape.reshape(activity,
				R.string.about_us_text));
		// Typeface and justification run after the text is set, so they work on the reshaped text.
		UIHelper.applyTypefaceToAll(lblAboutUs, activity);
		TextJustifyUtils.Simplejustify(lblAboutUs);
	}

	@Override
	public void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop form a pair, so analytics can time this
		// screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
