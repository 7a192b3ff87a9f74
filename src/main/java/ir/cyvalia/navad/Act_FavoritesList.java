/*
 * Shows the user's favorited news as a list with pull-to-refresh and load-more. GetFavoritedNews
 * is the single data path: a refresh clears lstNewsItems first, and load-more keeps it. Either way
 * it sends the current item count with a GET to Contents/GetFavoritesList. Each response is parsed
 * into news items and appended to lstNewsItems; the first response creates the adapter, and later
 * ones only notify it. The page size then decides whether load-more stays on. Both the success and
 * the error callbacks end the list's refresh or load-more indicator, whichever was started.
 */
package ir.cyvalia.navad;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.special.ResideMenu.ResideMenu;

import hadi.basemodule.pulltoloadrefresh.PullAndLoadListView;
import hadi.basemodule.pulltoloadrefresh.PullToRefreshListView;
import hadi.tools.HTTPHelper;
import hadi.tools.RunnableOnCompletion;
import hadi.tools.RunnableOnError;
import hadi.tools.ValueKeeper;

import ir.cyvalia.adapters.Ad_MainNewsList;
import ir.cyvalia.models.Cls_MainNewsItem;
import ir.cyvalia.models.Cls_RequestParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Act_FavoritesList extends ActionBarActivity {

    /**
     * The fields hold state shared across requests: the list view, its adapter, which stays null
     * until the first successful response, and the backing list of loaded items.
     */
    ResideMenu resideMenu;
    Activity activity;
    PullAndLoadListView lstvFavorites;
    Ad_MainNewsList newsAdapter;
    ArrayList<Cls_MainNewsItem> lstNewsItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        activity = this;
        super.onCreate(savedInstanceState);

        resideMenu = ValueKeeper.init_ResideMenu(this);
        ValueKeeper.init_SimpleActionBar(this, resideMenu, "");
        setContentView(R.layout.act_favorites_list);
        lstNewsItems = new ArrayList<Cls_MainNewsItem>();
        lstvFavorites = (PullAndLoadListView) findViewById(R.id.lstvFavorites);
        // Pulling down reloads from scratch by clearing the items and fetching again.
        lstvFavorites.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                GetFavoritedNews(true);
            }
        });
        // Reaching the end fetches the next batch and keeps the items already shown.
        lstvFavorites.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                GetFavoritedNews(false);
            }
        });
        // The first load goes through the refresh path, so the refresh indicator is the one ended
        // when it completes.
        GetFavoritedNews(true);

    }

    /**
     * isRefresh selects clear-and-reload or append, and which indicator to end in the callbacks;
     * it is final so both anonymous callbacks can read it.
     */
    private void GetFavoritedNews(final boolean isRefresh) {
        if (isRefresh) {
            // Clearing before the request makes lstNewsItems.size() below send 0, so a refresh
            // starts from the first item.
            lstNewsItems.clear();
            // The adapter is null on the first call from onCreate, so only an existing adapter is
            // told the list emptied.
            if (newsAdapter != null)
                newsAdapter.notifyDataSetChanged();
        }

        ArrayList<Cls_RequestParam> lstParams = new ArrayList<Cls_RequestParam>();
        String getItemsMethodName = "Contents/GetFavoritesList";
        lstParams.add(new Cls_RequestParam("AppId", ValueKeeper.AppID));

        // Passes the number of items already loaded: 0 after a refresh clear, or for example 20
        // when two pages of 10 are shown and load-more asks for the next ones.
        HTTPHelper.CallHTTPMethod(activity, getItemsMethodName, lstParams,
                HTTPHelper.CallMethod.Get,
                -1, lstNewsItems.size(),
                null, HTTPHelper.OrderByDirection.Ascending,
                isRefresh, false, true, new RunnableOnCompletion() {
                    @Override
                    public void run(Object retObj, int StateCode)
                            throws JSONException {
                        Gson gson = new Gson();
                        // A null response adds nothing and turns load-more off, but still ends the
                        // indicator below.
                        if (retObj != null) {
                            JSONArray retArray = new JSONArray(retObj
                                    .toString());
                            ArrayList<Cls_MainNewsItem> lst = new ArrayList<Cls_MainNewsItem>();
                            for (int i = 0; i < retArray.length(); i++) {
                                lst.add(gson.fromJson(retArray.getString(i),
                                        Cls_MainNewsItem.class));
                            }
                            // New items are appended after the existing ones, so load-more pages
                            // stack in request order.
                            lstNewsItems.addAll(lst);
                            // Only the first successful response builds the adapter around
                            // lstNewsItems and the animation wrapper; later responses reuse it and
                            // just announce the appended items.
                            if (newsAdapter == null) {
                                newsAdapter = new Ad_MainNewsList(activity,
                                        lstNewsItems, "", false);
                                SwingLeftInAnimationAdapter adapter = new SwingLeftInAnimationAdapter(
                                        newsAdapter);
                                lstvFavorites.setAdapter(adapter);
                                adapter.setAbsListView(lstvFavorites);
                            } else {
                                newsAdapter.notifyDataSetChanged();
                            }
                            // A short page means there is nothing more to load
                            if (lst.size() < ValueKeeper.PageSize)
                                lstvFavorites.setCanLoadMore(false);
                            else {
                                // For example, with a page size of 10, a full page of 10 leaves
                                // load-more on; the next request may return 0 items, and that
                                // turns it off.
                                lstvFavorites.setCanLoadMore(true);

                            }
                        } else
                            lstvFavorites.setCanLoadMore(false);

                        // Ends whichever indicator this request started, so the list can accept
                        // the next pull or scroll.
                        if (isRefresh)
                            lstvFavorites.onRefreshComplete();
                        else
                            lstvFavorites.onLoadMoreComplete();
                    }
                }, new RunnableOnError() {
                    @Override
                    public void run(int StateCode, boolean NoInternet) {
                        // A failed request also ends the indicator it started, so the list does
                        // not stay stuck in a loading state.
                        if (isRefresh)
                            lstvFavorites.onRefreshComplete();
                        else
                            lstvFavorites.onLoadMoreComplete();

                        // Load-more is turned off after any error; a pull-to-refresh runs
                        // GetFavoritedNews again, and a successful response can turn it back on.
                        lstvFavorites.setCanLoadMore(false);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics records time spent on the favorites
        // screen.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
