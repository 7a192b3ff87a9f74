/*
 * Main screen: it builds the side menu and a custom action bar, then fetches a news list from the
 * server and shows it with an entry animation. With the "isArchive" extra it requests that archive
 * issue instead of the app's newest one, and it also skips the update check. Back presses on the
 * main list go through the rating prompt first.
 */
package ir.cyvalia.navad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.special.ResideMenu.ResideMenu;

import hadi.basemodule.PersianReshape;
import hadi.basemodule.UIHelper;
import hadi.tools.HTTPHelper;
import hadi.tools.RunnableOnCompletion;
import hadi.tools.ValueKeeper;
import hadi.tools.update.Dialog_GetApkUpdate;

import ir.cyvalia.adapters.Ad_MainNewsList;
import ir.cyvalia.models.Cls_ArchiveItem;
import ir.cyvalia.models.Cls_MainNewsData;
import ir.cyvalia.models.Cls_RequestParam;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Main screen: the newest issue's news, or with "isArchive" the issue given as "archiveItem".
 */
public class Act_Main extends ActionBarActivity {

	ResideMenu resideMenu;
	Activity activity;
	TextView lblTitle;
	boolean isArchive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity is also captured by the listeners and the HTTP callback.
		activity = this;
		super.onCreate(savedInstanceState);

		// The menu is created before the action bar because the menu button's listener toggles it.
		resideMenu = ValueKeeper.init_ResideMenu(this);
		init_ActionBar(resideMenu);
		setContentView(R.layout.act_main);

		final ListView lstvNews = (ListView) findViewById(R.id.lstvNews);
		ArrayList<Cls_RequestParam> lstParams = new ArrayList<Cls_RequestParam>();
		String methodName = "Contents/GetMainNewsList";
		Bundle bundle = getIntent().getExtras();
		isArchive = bundle != null && bundle.getBoolean("isArchive");
		if (isArchive) {
			methodName = "Contents/GetArchiveNewsList";
			// An archive launch must carry a Cls_ArchiveItem under "archiveItem"; its Id is sent
			// as ProductId.
			lstParams.add(new Cls_RequestParam("ProductId", ((Cls_ArchiveItem) bundle.getSerializable("archiveItem")).Id));
		} else
			lstParams.add(new Cls_RequestParam("AppId", ValueKeeper.AppID));

		// The callback sets lblTitle, which init_ActionBar has already assigned, to the issue
		// title and fills the list from the parsed JSON.
		HTTPHelper.CallHTTPMethod(activity, methodName, lstParams, HTTPHelper.CallMethod.Get, true, true, true, new RunnableOnCompletion() {
			@Override
			public void run(Object retObj, int StateCode) throws JSONException {
				Cls_MainNewsData data = new Gson().fromJson(retObj.toString(), Cls_MainNewsData.class);
				lblTitle.setText(PersianReshape.reshape(data.PTitle));
				SwingBottomInAnimationAdapter adapter = new SwingBottomInAnimationAdapter(
						new Ad_MainNewsList(activity, data.lst, data.PTitle, isArchive));
				lstvNews.setAdapter(adapter);
				// The animation adapter needs the list view to animate rows as they appear.
				adapter.setAbsListView(lstvNews);
			}
		}, null);

		// Only the main list checks for an app update; browsing an archive issue does not.
		if (!isArchive)
			Dialog_GetApkUpdate.CheckUpdate(this);
	}

	private void init_ActionBar(final ResideMenu menu) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View act = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.search_actionbar_title, null);
		lblTitle = (TextView) act.findViewById(R.id.lblTitle);
		lblTitle.setText(PersianReshape.reshape(activity, R.string.app_name_fa));
		act.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The button toggles the menu, opening it from the right side.
				if (menu.isOpened())
					menu.closeMenu();
				else
					menu.openMenu(ResideMenu.DIRECTION_RIGHT);
			}
		});
		act.findViewById(R.id.imgvDoSearcch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, Act_SearchResult.class));
			}
		});
		// The custom bar is not in the content layout, so it needs its own typeface pass.
		UIHelper.applyTypefaceToAll(act, UIHelper.getTypeFace(activity));
		actionBar.setCustomView(act);
	}

	@Override
	public void onBackPressed() {
		// The rating prompt decides whether the main screen closes; an archive issue just closes.
		if (isArchive || Dialog_Rating.CheckRated(this))
			super.onBackPressed();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired with the activity's visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
