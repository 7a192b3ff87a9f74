/*
 * Holds app-wide settings as static fields and gives shared helpers for the activities. These
 * cover server and image URLs, the APK download location, a lazily created database helper, and
 * image URL normalization. It also builds the side menu and the custom action bar.
 * init_SimpleActionBar expects the ResideMenu returned by init_ResideMenu, because its button
 * opens that menu on the right side, where init_ResideMenu adds every item. Other classes read the
 * public fields directly: ParseNTFReciever, for example, builds its download folder from
 * DataBasePath.
 */
package hadi.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import hadi.basemodule.DataBaseHelper;
import hadi.basemodule.PersianReshape;
import hadi.basemodule.UIHelper;

import ir.cyvalia.navad.Act_AboutUs;
import ir.cyvalia.navad.Act_ArchivesList;
import ir.cyvalia.navad.Act_ChargeWebView;
import ir.cyvalia.navad.Act_FavoritesList;
import ir.cyvalia.navad.Act_Market;
import ir.cyvalia.navad.BuildConfig;
import ir.cyvalia.navad.R;

public class ValueKeeper
{
	public static String ServerURL = "http://content.example/api";
	public static String CheckInternetServerURL = "http://content.example";
	public static String ImageBaseURL = "http://content.example/";
	public static String MarketURL = "http://content.example/market";
	public static String ChargeURL = "http://content.example/charge";

	public static String AppID = "YOUR_APP_ID";
	
	public static final String ApkName = "NavadApp.apk";
	/**
	 * Computed once, when the class is first loaded, from the external storage root at that
	 * moment.
	 */
	public static final String ApkDirectory = Environment.getExternalStorageDirectory() + "/NavadApp";
	
	public static boolean checkUpdate = false;
	public static String DataBasePath= Environment.getExternalStorageDirectory()+"/data/data/ir.cyvalia.NavadApp";
	private static String DataBaseName= "NavadDB.db";
	private static DataBaseHelper dbHelper;
	/**
	 * Passed to DataBaseHelper together with the path and name on first use; IF NOT EXISTS lets
	 * the script run again on an existing file without failing.
	 */
	private static String DataBaseScript="CREATE TABLE IF NOT EXISTS tblSavedRequests(Id INTEGER PRIMARY KEY AUTOINCREMENT ,Request NVARCHAR, Response NVARCHAR, RequestDate PublishDate);\n";
	/**
	 * Returns the cached helper, creating it on the first call; every later call returns that same
	 * instance.
	 */
	public static DataBaseHelper GetDBHelper()
	{
		if(dbHelper!=null)
			return dbHelper;
		else
		{
			dbHelper=init_DbHelper();
			return dbHelper;
		}
	}
	private static DataBaseHelper init_DbHelper()
	{
		dbHelper =new DataBaseHelper(DataBasePath, DataBaseName, DataBaseScript);
		return dbHelper;
	}
	
	/**
	 * Null or empty input returns an empty string. A leading "~/" or "~" is replaced by
	 * ImageBaseURL: "~/img/a.jpg" becomes ImageBaseURL + "img/a.jpg", and "~img" becomes
	 * ImageBaseURL + "img". Any other value is returned unchanged.
	 */
	public static String NormalizeImageURL(String value)
	{
		if(TextUtils.isEmpty(value))
			value="";
		else if(value.startsWith("~"))
		{
			value=ImageBaseURL+value.substring(value.startsWith("~/") ? 2 : 1);
		}
		return value;
	}
	
	public static int PageSize=10;
	
	/**
	 * Swiping is disabled in both directions, so the menu opens only when code calls openMenu, as
	 * the action bar button in init_SimpleActionBar does.
	 */
	public static ResideMenu init_ResideMenu(final Activity activity)
	{
		final ResideMenu resideMenu  = new ResideMenu(activity);
		resideMenu.setBackground(R.drawable.menu_background);
		resideMenu.attachToActivity(activity);
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

		// titles[i] is paired with icon[i], and the click handler below dispatches on that same
		// index i, so the arrays and the switch cases must stay in the same order.
		String[] titles = new String[] {"آرشیو","علاقه مندی ها","فروشگاه","خرید شارژ","درباره ما"};
		String[] titles_nocharge = new String[] {"آرشیو","علاقه مندی ها","فروشگاه","درباره ما"};

		int[] icon = new int[] {R.drawable.ic_archive_black_48dp, R.drawable.ic_stars_black_48dp,
				R.drawable.ic_shopping_basket_black_48dp,R.drawable.ic_battery_charging_60_black_48dp,R.drawable.ic_info_black_48dp};
		int[] icon_nocharge = new int[] {R.drawable.ic_archive_black_48dp, R.drawable.ic_stars_black_48dp,
				R.drawable.ic_shopping_basket_black_48dp,R.drawable.ic_info_black_48dp};

		// In this flavor the charge entry is dropped, which leaves four items, so index 3 becomes
		// the last entry.
		if(BuildConfig.FLAVOR.equalsIgnoreCase("nosmsnodialog"))
		{
			titles =titles_nocharge;
			icon = icon_nocharge;
		}
		
		for (int i = 0; i < titles.length; i++){
			ResideMenuItem item = new ResideMenuItem(activity, icon[i], PersianReshape.reshape(titles[i]));
			// Copied into a final local so the anonymous listener can capture this item's index.
			final int finalI = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resideMenu.closeMenu();

					switch (finalI)
					{
					case 0:
						activity.startActivity(new Intent(activity, Act_ArchivesList.class));
						break;
					case 1:
						activity.startActivity(new Intent(activity, Act_FavoritesList.class));
						break;
					case 2:
						activity.startActivity(new Intent(activity, Act_Market.class));
						break;
					// Index 3 depends on the flavor. In the four-item list it is the last entry
					// and opens Act_AboutUs. Otherwise, flavors starting with "nosms" open the
					// charge web view, and the rest place a phone call.
					case 3:
						{
							if(BuildConfig.FLAVOR.equalsIgnoreCase("nosmsnodialog"))
								activity.startActivity(new Intent(activity, Act_AboutUs.class));
							else
							{
								if(BuildConfig.FLAVOR.startsWith("nosms"))
								{
									Intent browserIntent = new Intent(activity, Act_ChargeWebView.class);
									activity.startActivity(browserIntent);
								}
								else
								{
								    Intent callIntent = new Intent(Intent.ACTION_CALL, null);
				                    // Uri.encode turns "#" into "%23"; left raw, a "#" would be
				                    // read as the start of a URI fragment and cut off the dialed
				                    // string.
				                    callIntent.setData(Uri.parse("tel:" + "*780*1234567*2"+ Uri.encode("#")));  
				                    activity.startActivity(callIntent);
				            	}
							}
						}
						break;
					// Reached only with the five-item list, since the four-item list has no index
					// 4.
					case 4:
						activity.startActivity(new Intent(activity, Act_AboutUs.class));
						break;
					}
					
				}
			});
			item.setTextColor(Color.BLACK);
			resideMenu.addMenuItem(item,  ResideMenu.DIRECTION_RIGHT);
		}
		return resideMenu;
	}

	/**
	 * Hides the default home icon and title, then installs an inflated custom view whose label
	 * shows pageTitle, or the reshaped app_name_fa string when pageTitle is empty.
	 */
	public static void init_SimpleActionBar(final ActionBarActivity activity,final ResideMenu menu, String pageTitle)
	{
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
		activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View act = inflator.inflate(R.layout.simple_actionbar, null);
		TextView lblNewsTitle =(TextView)act.findViewById(R.id.lblTitle);
		lblNewsTitle.setText(PersianReshape.reshape(TextUtils.isEmpty(pageTitle)?PersianReshape.reshape(activity, R.string.app_name_fa):pageTitle));
		UIHelper.applyTypefaceToAll(lblNewsTitle, UIHelper.getTypeFace(activity));

		// Toggles the menu passed in, opening it on the right side to match where init_ResideMenu
		// adds its items.
		act.findViewById(R.id.imgvOpenMenu1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menu.isOpened())
					menu.closeMenu();
				else
					menu.openMenu(ResideMenu.DIRECTION_RIGHT);
			}
		});
		
		activity.getSupportActionBar().setCustomView(act);
	}
	
	/**
	 * Asks the input method service to show the keyboard for txt, with flags 0.
	 */
	public static void ShowSoftKeyboard(Context context, EditText txt)
	{
	    InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imgr.showSoftInput(txt, 0);
	}
	
}
