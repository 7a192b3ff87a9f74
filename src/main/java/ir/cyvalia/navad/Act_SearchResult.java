/*
 * Search screen whose search box lives in a custom action bar view. A search can start from the
 * IME search key, the search button, or a "searchStr" extra. It queries "Products/FindInWholeApp"
 * and fills a list that supports pull-to-refresh and load-more. Two pieces of state are shared:
 * lstNewsItems and lastSearch. A refresh clears the list and records the term, while load-more
 * appends to the list under the recorded term. init_ActionBar must run before anything touches
 * txtSearchBox, because that is where the box is created.
 */
package ir.cyvalia.navad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.special.ResideMenu.ResideMenu;

import hadi.basemodule.PersianReshape;
import hadi.basemodule.UIHelper;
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

public class Act_SearchResult extends ActionBarActivity {

	Activity activity;
	PullAndLoadListView lstvNews;
	ArrayList<Cls_MainNewsItem> lstNewsItems;
	String date;
	/**
	 * The term that refresh and load-more repeat. Only refresh searches update it.
	 */
	String lastSearch = "";
	EditText txtSearchBox;
	Ad_MainNewsList newsAdapter;
	ResideMenu resideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);

		resideMenu = ValueKeeper.init_ResideMenu(this);
		// Must come before the post below, since txtSearchBox is assigned inside this method.
		init_ActionBar(resideMenu, this);

		setContentView(R.layout.act_search_result);

		lstNewsItems = new ArrayList<Cls_MainNewsItem>();

		String searchStr = "";

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			searchStr = bundle.getString("searchStr");
			if (bundle.containsKey("date"))
				date = bundle.getString("date");
		}

		lstvNews = (PullAndLoadListView) findViewById(R.id.lstvNews);

		// Refresh and load-more repeat the last search, not the box's current text.
		final String final_SearchStr = searchStr;
		lstvNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				SearchInNews(true, lastSearch);
			}
		});

		lstvNews.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				SearchInNews(false, lastSearch);
			}
		});

		// Posted so it runs after the views are attached. An incoming term is put into the box,
		// searched, and the cursor is moved to its end. With no term, the soft keyboard is shown
		// instead. Either way, the box takes focus.
		txtSearchBox.post(new Runnable() {
			public void run() {
				if (!TextUtils.isEmpty(final_SearchStr)) {
					txtSearchBox.setText(final_SearchStr);
					SearchInNews(true, final_SearchStr);
					txtSearchBox.setSelection(txtSearchBox.getText().length());
				} else
					ValueKeeper.ShowSoftKeyboard(activity, txtSearchBox);
				txtSearchBox.requestFocus();
			}
		});

	}

	public void init_ActionBar(final ResideMenu menu,
			ActionBarActivity activity) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		final View act= ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.search_actionbar_title, null);

		TextView lblTitle = (TextView) act.findViewById(R.id.lblTitle);
		lblTitle.setText(PersianReshape.reshape(activity, R.string.app_name_fa));

		txtSearchBox = (EditText) act.findViewById(R.id.txtSearchBox);
		txtSearchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		txtSearchBox.setHint(PersianReshape.reshape(activity,
				R.string.enter_search_text));
		txtSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME search action is consumed. Returning false for other actions leaves
				// them to default handling.
				boolean Handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					SearchInNews(true, txtSearchBox.getText().toString());
					Handled = true;
				}
				return Handled;
			}
		});


		// Switches the ViewAnimator to its next child once the posted message runs.
		act.post(new Runnable() {
			@Override
			public void run() {
				((ViewAnimator) act.findViewById(R.id.vwAnim)).showNext();
			}
		});

		act.findViewById(R.id.btnMenu).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						// Toggles the reside menu, opening it from the right side.
						if (menu.isOpened())
							menu.closeMenu();
						else
							menu.openMenu(ResideMenu.DIRECTION_RIGHT);
					}
				});

		act.findViewById(R.id.imgvDoSearcch).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SearchInNews(true, txtSearchBox.getText().toString());
					}
				});

		UIHelper.applyTypefaceToAll(act, UIHelper.getTypeFace(activity));

		actionBar.setCustomView(act);

	}

	private void SearchInNews(final boolean isRefresh,final String searchStr) {
		// On a refresh, the list is cleared and the adapter is notified so old rows vanish
		// immediately, and the new term is recorded. Load-more keeps both the rows and the term.
		if (isRefresh) {
			lstNewsItems.clear();
			if (newsAdapter != null)
				newsAdapter.notifyDataSetChanged();
			lastSearch = searchStr;
		}

		ArrayList<Cls_RequestParam> lstParams = new ArrayList<Cls_RequestParam>();

		String getItemsMethodName = "Products/FindInWholeApp";

		lstParams.add(new Cls_RequestParam("AppId", ValueKeeper.AppID));
		lstParams.add(new Cls_RequestParam("Status",false));
		lstParams.add(new Cls_RequestParam("SearchStr", searchStr));

		// The current item count is sent with the request. On a refresh it is 0, because the list
		// was just cleared.
		HTTPHelper.CallHTTPMethod(activity, getItemsMethodName, lstParams,
				HTTPHelper.CallMethod.Get, -1, lstNewsItems.size(), null,
				HTTPHelper.OrderByDirection.Ascending, isRefresh, false, false,
				new RunnableOnCompletion() {
					@Override
					public void run(Object retObj, int StateCode)
							throws JSONException {
						Gson gson = new Gson();
						// A null result is treated as the end of the results.
						if (retObj != null) {
							JSONArray retArray = new JSONArray(
									retObj.toString());

							ArrayList<Cls_MainNewsItem> lst = new ArrayList<Cls_MainNewsItem>();
							for (int i = 0; i < retArray.length(); i++)
								lst.add(gson.fromJson(retArray.getString(i),
										Cls_MainNewsItem.class));

							lstNewsItems.addAll(lst);

							// The adapter is created once, on the first result, and wrapped in a
							// swing-in animation adapter. Later pages only notify the existing
							// adapter of the added rows.
							if (newsAdapter == null) {
								newsAdapter = new Ad_MainNewsList(activity,
										lstNewsItems, "", false);
								SwingLeftInAnimationAdapter ani = new SwingLeftInAnimationAdapter(newsAdapter);
								lstvNews.setAdapter(ani);
								ani.setAbsListView(lstvNews);
							} else {
								newsAdapter.notifyDataSetChanged();
							}

							// A page shorter than PageSize marks the end. For example, with a
							// PageSize of 10 and 7 rows returned, load-more is turned off.
							if (lst.size() < ValueKeeper.PageSize)
								lstvNews.setCanLoadMore(false);
							else
								lstvNews.setCanLoadMore(true);

						} else
							lstvNews.setCanLoadMore(false);

						// Ends whichever gesture started this call, so the list's progress
						// indicator stops.
						if (isRefresh)
							lstvNews.onRefreshComplete();
						else
							lstvNews.onLoadMoreComplete();
					}
				}, new RunnableOnError() {
					@Override
					public void run(int StateCode, boolean NoInternet) {
						if (isRefresh)
							lstvNews.onRefreshComplete();
						else
							lstvNews.onLoadMoreComplete();
						// After an error, load-more stays off until a refresh succeeds and
						// re-enables it.
						lstvNews.setCanLoadMore(false);
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
