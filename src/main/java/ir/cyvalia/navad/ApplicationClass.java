/*
 * Sets up app-wide services each time the process starts. It initializes the Parse SDK and records
 * the install time, last-login time and device IMEI on the current installation. It fills a
 * Cls_MobileRegister with the same values, and five seconds later a handler posts that object to
 * the server and logs the reply. It then configures the image loader with size-capped caches and
 * the default display options held in a field.
 */
package ir.cyvalia.navad;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import hadi.basemodule.DateHelper;
import hadi.basemodule.DeviceInformationHelper;
import hadi.basemodule.LogCatHelper;
import hadi.basemodule.SharedPrefrencesHelper;
import hadi.tools.HTTPHelper;
import hadi.tools.RunnableOnCompletion;
import hadi.tools.ValueKeeper;
import hadi.tools.parsenotification.Cls_MobileRegister;

import ir.cyvalia.models.Cls_RequestParam;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class ApplicationClass extends Application {

	Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		
		context = this;
		DateHelper dateHelper = new DateHelper();
		// Initialize Parse notification SDK
		 Cls_MobileRegister mobileRegister = new Cls_MobileRegister();
		 // Integer.parseInt throws NumberFormatException if the app_id resource is not a plain
		 // integer, which would stop onCreate before Parse is initialized.
		 mobileRegister.AppId =Integer.parseInt(getString(R.string.app_id));
		Parse.initialize(this, getString(R.string.parse_application_id), getString(R.string.parse_client_key));
		
		// Dividing milliseconds by 1000 gives whole epoch seconds, e.g. 1234567 ms becomes 1234 s;
		// Parse and the server receive the same value.
		long today = System.currentTimeMillis() / 1000L;
		String today_SH = dateHelper.getIranianDate();
		
		// The preference flag sends the install date only on the first run; on later runs
		// InstallDateM and InstallDateSh stay unassigned in mobileRegister.
		boolean SavedIntallDateToParse = SharedPrefrencesHelper.getBooleanPref(this, "SavedIntallDateToParse", false);
		if (!SavedIntallDateToParse) {
			// Set date of install to Parse
			ParseInstallation.getCurrentInstallation().put("InstallDate", today);
			
			SharedPrefrencesHelper.setBooleanPref(this, "SavedIntallDateToParse", true);
			mobileRegister.InstallDateM = today;
			mobileRegister.InstallDateSh = today_SH;
		}
		
		// Set date Now
		ParseInstallation.getCurrentInstallation().put("LastLoginDate", today);
		mobileRegister.LastLoginDateM = today;
		mobileRegister.LastLoginDateSh = today_SH;
		// Set IMEI
		ParseInstallation.getCurrentInstallation().put("IMEI", DeviceInformationHelper.getDevice_IMEI(this));
		mobileRegister.IMEI = DeviceInformationHelper.getDevice_IMEI(this);
		
		
		// One background save sends InstallDate, LastLoginDate and IMEI together, so it comes
		// after all three puts.
		ParseInstallation.getCurrentInstallation().saveInBackground();

		ParseUser.enableAutomaticUser();
		ParseACL defaultACL = new ParseACL();

		// If you would like all objects to be private by default, remove this
		// line.
		defaultACL.setPublicReadAccess(true);

		// The second argument also gives the current automatic user access to new objects,
		// alongside the public read access set above.
		ParseACL.setDefaultACL(defaultACL, true);

		Runnable runnableSaveUserInfo =  new Runnable() {
			@Override
			public void run() {
				ArrayList<Cls_RequestParam> lstParams = new ArrayList<Cls_RequestParam>();
				lstParams.add(new Cls_RequestParam("mobileregister", mobileRegister, true));
				HTTPHelper.CallHTTPMethod(context, "api/MobileBank", lstParams, HTTPHelper.CallMethod.Post, false, false, false, new RunnableOnCompletion() {
					
					@Override
					public void run(Object retObj, int StateCode) throws JSONException {
						LogCatHelper.ShowInfoLog(null, "UpdateInfo Result:" + retObj.toString());
					}
				}, null);
			}
		};
		// handler and options are field initializers, so they exist before onCreate runs; the
		// delayed runnable reads mobileRegister after all its fields are set.
		handler.postDelayed(runnableSaveUserInfo, 5000); // Wait 5 second, before staring
		
		

		// Cached images go under ValueKeeper.DataBasePath; the config caps decoded images at 480
		// by 800, keeps a 2 MB (2,097,152 byte) LRU memory cache, and limits the disk cache to 50
		// MB or 100 files named by hash code.
		File cacheDir = new File(ValueKeeper.DataBasePath + "/CatchedImages/");

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(options).build();

		// init must run before any ImageLoader display call elsewhere in the app.
		ImageLoader.getInstance().init(config);
	}

	Handler handler = new Handler();
	/**
	 * Shows the loading drawable while fetching, no_image for empty URIs and failures, and caches
	 * each image in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.no_image)
			.showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisc(true).build();
}
