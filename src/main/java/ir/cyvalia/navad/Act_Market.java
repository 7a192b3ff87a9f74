/*
 * Shows a page in a WebView under the side menu and a simple action bar. Subclasses change the
 * page only by overriding getPageURL, as the charge screen does.
 */
package ir.cyvalia.navad;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;
import com.special.ResideMenu.ResideMenu;

import hadi.tools.ValueKeeper;

/**
 * The market page in a WebView, with the side menu and the simple action bar.
 */
public class Act_Market extends ActionBarActivity {

	ResideMenu resideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web_view);
		resideMenu = ValueKeeper.init_ResideMenu(this);
		// The simple action bar gets an empty title.
		ValueKeeper.init_SimpleActionBar(this, resideMenu, "");
		WebView wbvPage = (WebView) findViewById(R.id.wbvPage);
		// A plain WebViewClient keeps link navigation inside this WebView rather than opening a
		// browser.
		wbvPage.setWebViewClient(new WebViewClient());
		wbvPage.loadUrl(getPageURL());
	}

	/**
	 * Called once from onCreate; overriding it changes which page is loaded.
	 */
	protected String getPageURL() {
		return ValueKeeper.MarketURL;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop mirror the activity's visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
