/*
 * Shows one news item in full. The launching intent supplies a brief item and a date string. The
 * full item is fetched from either the normal or the archive endpoint, and the title, HTML body,
 * photo, attachments, share button and favorite star are filled in only when that response
 * arrives. The share and favorite buttons have no click listeners until then. The favorite star
 * sends a second request and flips the local state only when the server answers "true". Missing
 * extras or a failed fetch close the activity.
 */
package ir.cyvalia.navad;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.lorleto.ParallaxScrollView.ParallaxScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.special.ResideMenu.ResideMenu;

import hadi.basemodule.ExpandedGridView;
import hadi.basemodule.IntentHelper;
import hadi.basemodule.PersianReshape;
import hadi.basemodule.TextJustifyUtils;
import hadi.basemodule.UIHelper;
import hadi.tools.HTTPHelper;
import hadi.tools.RunnableOnCompletion;
import hadi.tools.RunnableOnError;
import hadi.tools.ValueKeeper;
import hadi.tools.swipegallery.Act_SwipeGalleryView;
import hadi.tools.swipegallery.SwipeGalleryImageItem;

import ir.cyvalia.adapters.Ad_AttachmentsGrid;
import ir.cyvalia.models.Cls_MainNewsFullItem;
import ir.cyvalia.models.Cls_MainNewsItem;
import ir.cyvalia.models.Cls_RequestParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class Act_NewsDetail extends ActionBarActivity {

	/**
	 * Kept so the anonymous listeners and callbacks below can pass this activity to helpers and
	 * intents.
	 */
	Activity activity;
	TextView lblNewsTitle, lblNewsDate;
	HtmlTextView lblNewsText;
	ImageView imgvNewsImage;
	/**
	 * Read from the "isArchive" extra. It selects which detail endpoint is called; getBoolean
	 * yields false when the extra is absent.
	 */
	boolean isArchive;
	ParallaxScrollView mainScroll;
	private ResideMenu resideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);

		resideMenu = ValueKeeper.init_ResideMenu(this);
		ValueKeeper.init_SimpleActionBar(this, resideMenu, "");

		// API 16 and up gets the parallax layout with a sticky header. Older devices get a plain
		// ScrollView layout. Both layouts must define every view id looked up after this branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setContentView(R.layout.act_news_detail);
			mainScroll = (ParallaxScrollView) findViewById(R.id.scroll_view);
			mainScroll
					.setOnHeaderStateChangedListener(new ParallaxScrollView.OnHeaderStateChangedListener() {

						@Override
						public void onHeaderStateChanged(boolean isStuck) {
							// The header shadow is visible only while the parallax header is stuck
							// to the top.
							if (isStuck)
								findViewById(R.id.header_shadow)
										.setVisibility(View.VISIBLE);
							else
								findViewById(R.id.header_shadow).setVisibility(
										View.GONE);
						}
					});
			UIHelper.applyTypefaceToAll(mainScroll,
					UIHelper.getTypeFace(activity));
		} else {
			setContentView(R.layout.act_news_detail_low_api);
			// This local variable shadows the field, so the mainScroll field stays null on this
			// path and must only be used inside the API 16 branch.
			ScrollView mainScroll = (ScrollView) findViewById(R.id.scroll_view);
			UIHelper.applyTypefaceToAll(mainScroll,
					UIHelper.getTypeFace(activity));
		}

		lblNewsTitle = (TextView) findViewById(R.id.lblNewsTitle);
		lblNewsText = (HtmlTextView) findViewById(R.id.lblNewsText);
		imgvNewsImage = (ImageView) findViewById(R.id.imgvNewsImage);
		lblNewsDate = (TextView) findViewById(R.id.lblNewsDate);
		final ImageView imgvFavorite = (ImageView) findViewById(R.id.imgvFavorite);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			final Cls_MainNewsItem briefitem = (Cls_MainNewsItem) bundle
					.getSerializable("item");

			// The date text is cut just before the first occurrence of the marker text. If the
			// marker is missing, indexOf returns -1 and substring throws, so the catch restores
			// the whole string. For example, "A - <marker>5" becomes "A ".
			String DateStr = bundle.getString("date");
			try {
				DateStr = DateStr.substring(0,
						DateStr.indexOf("- \u0634\u0645\u0627\u0631\u0647 "));
			} catch (Exception e) {
				DateStr = bundle.getString("date");
			}
			lblNewsDate.setText(PersianReshape.reshape(DateStr));

			isArchive = bundle.getBoolean("isArchive");

			ArrayList<Cls_RequestParam> lstParams = new ArrayList<Cls_RequestParam>();
			// The detail request is keyed on the brief item's Id, which is also copied onto the
			// parsed full item below.
			lstParams.add(new Cls_RequestParam("ItemId", briefitem.Id));

			String methodName = "Contents/GetItemDetail";
			if (isArchive) {
				methodName = "Contents/GetArchiveItemDetail";
			}
			HTTPHelper.CallHTTPMethod(activity, methodName, lstParams,
					HTTPHelper.CallMethod.Get, true, true, true,
					new RunnableOnCompletion() {

						@Override
						public void run(Object retObj, int StateCode)
								throws JSONException {
							Gson gson = new Gson();
							// The whole response body is parsed as a single full-item object.
							final Cls_MainNewsFullItem fullItem = gson
									.fromJson(retObj.toString(),
											Cls_MainNewsFullItem.class);

							fullItem.Id = briefitem.Id;

							// The title may carry HTML markup or entities. Html.fromHtml turns it
							// into plain text before reshaping.
							lblNewsTitle.setText(PersianReshape
									.reshape(Html.fromHtml(fullItem.Title)
											.toString()));

							// The body is rendered as HTML first. If HtmlTextView throws, it falls
							// back to plain text with the markup stripped.
							try {
								lblNewsText
										.setHtmlFromString(
												PersianReshape
														.reshape(fullItem.Content),
												false);
							} catch (Exception ee) {
								lblNewsText
										.setText(PersianReshape.reshape(Html
												.fromHtml(fullItem.Content)
												.toString()));
							}

							// A photo is shown only for a non-empty URL. The normalized URL is
							// written back so that the gallery click opens the same address that
							// was loaded.
							if (!TextUtils.isEmpty(fullItem.Photo)) {
								fullItem.Photo = ValueKeeper
										.NormalizeImageURL(fullItem.Photo);
								ImageLoader.getInstance().displayImage(
										fullItem.Photo, imgvNewsImage);
								imgvNewsImage
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// The gallery is opened with a one-image list,
												// starting at position 0.
												ArrayList<SwipeGalleryImageItem> lstNewsPaperImages = new ArrayList<SwipeGalleryImageItem>();
												lstNewsPaperImages
														.add(new SwipeGalleryImageItem(
																"",
																fullItem.Photo));
												Intent intentSwipeGallery = new Intent(
														activity,
														Act_SwipeGalleryView.class);
												intentSwipeGallery.putExtra(
														"position", 0);
												intentSwipeGallery.putExtra(
														"images",
														lstNewsPaperImages);
												startActivity(intentSwipeGallery);
											}
										});
							}
							// Runs after the body text has been set, so the justification works on
							// the final content.
							TextJustifyUtils.justify(lblNewsText, 60);

							// The share text is read from the labels at click time: the title, a
							// newline, then the body.
							findViewById(R.id.imgvShare).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											IntentHelper
													.ShowShareTextDialog(
															activity,
															PersianReshape
																	.reshape(
																			activity,
																			R.string.send_news),
															lblNewsTitle
																	.getText()
																	.toString()
																	+ "\n"
																	+ lblNewsText
																			.getText()
																			.toString(),
															"");
										}
									});

							// The attachments grid is filled only when the list is non-null and
							// non-empty; otherwise it keeps whatever the layout gives it.
							if (fullItem.AttachmentList != null
									&& fullItem.AttachmentList.size() > 0) {
								ExpandedGridView grdvAttachments = (ExpandedGridView) findViewById(R.id.grdvAttachments);
								grdvAttachments.setFocusable(false);
								grdvAttachments
										.setAdapter(new Ad_AttachmentsGrid(
												activity,
												fullItem.AttachmentList));
							}

							// The star's initial icon mirrors the server's IsFavorited flag.
							if (fullItem.IsFavorited)
								imgvFavorite
										.setImageResource(R.drawable.star_full_bg);
							else
								imgvFavorite
										.setImageResource(R.drawable.star_empty_bg);
							imgvFavorite.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String methodName;

									// The endpoint is chosen from the current local flag: remove
									// if the item is favorited, add if it is not.
									if (fullItem.IsFavorited) {
										methodName = "Contents/RemoveFromBookMarks";
									} else {
										methodName = "Contents/AddToBookMarks";
									}

									ArrayList<Cls_RequestParam> lstParams = new ArrayList<Cls_RequestParam>();
									lstParams
											.add(new Cls_RequestParam("ItemID",
													briefitem.Id));

									HTTPHelper.CallHTTPMethod(
											activity,
											methodName,
											lstParams,
											HTTPHelper.CallMethod.Get,
											true,
											false,
											false,
											new RunnableOnCompletion() {
												@Override
												public void run(
														Object retObj,
														int StateCode)
														throws JSONException {
													// Only a case-insensitive "true" reply flips the
													// flag and swaps the icon. Any other reply leaves
													// both unchanged, so the next tap repeats the same
													// action.
													if (retObj.toString()
															.equalsIgnoreCase(
																	"true")) {
														fullItem.IsFavorited = !fullItem.IsFavorited;

														if (fullItem.IsFavorited)
															imgvFavorite
																	.setImageResource(R.drawable.star_full_bg);
														else
															imgvFavorite
																	.setImageResource(R.drawable.star_empty_bg);
													}
												}
											}, new RunnableOnError() {
												// Errors from the bookmark request are ignored, and
												// the star keeps its state.
												@Override
												public void run(
														int StateCode,
														boolean NoInternet) {
												}
											});
								}
							});

						}
					}, new RunnableOnError() {
						@Override
						public void run(int StateCode, boolean NoInternet) {
							// Any failure of the detail fetch closes the screen instead of showing
							// an empty item.
							finish();
						}
					});
		} else {
			// Without extras there is no item to load, so the screen closes at once.
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics activity tracking is paired here with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
