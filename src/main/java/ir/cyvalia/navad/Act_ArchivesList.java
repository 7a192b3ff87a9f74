/*
 * Lists archive entries fetched from the server. onCreate sets up the side menu and action bar,
 * then sends one GET to Products/GetArchiveNames with the app id. The completion callback parses
 * the returned JSON array into archive items, wraps their list adapter in a swing-in animation
 * adapter and attaches it to the parallax list. No list data is kept in fields; each creation of
 * the screen fetches the whole list again. onStart and onStop report the screen to Google
 * Analytics.
 */
package ir.cyvalia.navad;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.special.ResideMenu.ResideMenu;

import hadi.tools.HTTPHelper;
import hadi.tools.RunnableOnCompletion;
import hadi.tools.RunnableOnError;
import hadi.tools.ValueKeeper;

import ir.cyvalia.adapters.Ad_ArchivesList;
import ir.cyvalia.models.Cls_ArchiveItem;
import ir.cyvalia.models.Cls_RequestParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Act_ArchivesList extends ActionBarActivity {
    ResideMenu resideMenu;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity=this;

        super.onCreate(savedInstanceState);

        resideMenu = ValueKeeper.init_ResideMenu(this);
        ValueKeeper.init_SimpleActionBar(this, resideMenu, "");
        setContentView(R.layout.act_archives_list);

        // Declared final so the anonymous completion callback can reach it.
        final ParallaxListView lstvArchives=(ParallaxListView)findViewById(R.id.lstvArchives);
        ArrayList<Cls_RequestParam> lstParams=new ArrayList<Cls_RequestParam>();
        // The only parameter sent is the app id from ValueKeeper.
        lstParams.add(new Cls_RequestParam("AppID", ValueKeeper.AppID));

        // The list stays empty until this completion callback runs and installs an adapter.
        HTTPHelper.CallHTTPMethod(activity,"Products/GetArchiveNames",lstParams, HTTPHelper.CallMethod.Get,true, true, true, new RunnableOnCompletion() {
            @Override
            public void run(Object retObj,int StateCode) throws JSONException {
                // retObj must hold the JSON text of an array; otherwise the JSONArray constructor
                // throws JSONException, which run declares.
                JSONArray retArray=new JSONArray(retObj.toString());
                Gson gson=new Gson();
                ArrayList<Cls_ArchiveItem> lstArchives=new ArrayList<Cls_ArchiveItem>();
                for(int i=0;i<retArray.length();i++){

                    // getString returns each element's JSON text, and Gson maps its keys onto the
                    // same-named fields of Cls_ArchiveItem; keys with no matching field are
                    // skipped.
                    lstArchives.add(gson.fromJson(retArray.getString(i),Cls_ArchiveItem.class));
                }
                Ad_ArchivesList ad=new Ad_ArchivesList(lstArchives,activity);
                // The animation adapter wraps the archive adapter and needs the target list
                // through setAbsListView to run its entry animation.
                SwingBottomInAnimationAdapter adapter = new SwingBottomInAnimationAdapter(ad);
                lstvArchives.setAdapter(adapter);
                adapter.setAbsListView(lstvArchives);
            }
        }, new RunnableOnError() {
            @Override
            public void run(int StateCode,boolean NoInternet) {

            }
        });

    }
    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics records time spent on this screen.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
