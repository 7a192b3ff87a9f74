/*
 * Shows a push notification as a dialog-styled activity. It reads a title, text, optional image
 * URL and two button-visibility flags from the launching intent's extras; ParseNTFReciever puts
 * these extras on the intent when OpenType is "Dialog". The close button finishes the activity,
 * and the open button starts Act_Main. Analytics tracking starts in onStart and stops in onStop.
 */
package hadi.tools.parsenotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hadi.basemodule.PersianReshape;
import hadi.basemodule.UIHelper;

import ir.cyvalia.navad.Act_Main;
import ir.cyvalia.navad.R;

public class Dialog_Notification extends Activity {
	Activity context;
	boolean DisableBackButton = false;
	/**
	 * Defaults used when the intent has no extras.
	 */
	String title = "", text = "", ImageURL=null;
	boolean ShowOpenAppBtn=true, ShowCloseBtn=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		// Asks the window to report touches outside its bounds as ACTION_OUTSIDE events, which
		// reach onTouchEvent below.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_up, R.anim.push_down);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_notification);
		Bundle bundle =getIntent().getExtras();
		if(bundle!=null)
		{
			title = bundle.getString("title");
			text =bundle.getString("text");
			ImageURL=bundle.getString("ImageURL");
			// Bundle.getBoolean returns false for a missing key, so when extras exist but lack
			// these keys, both buttons are hidden.
			ShowCloseBtn=bundle.getBoolean("ShowCloseBtn");
			ShowOpenAppBtn=bundle.getBoolean("ShowOpenAppBtn");
		}
		
		
		TextView lbBannerlTitle = (TextView) findViewById(R.id.lbBannerlTitle);
		TextView lblText = (TextView) findViewById(R.id.lblText);
		Button btnOpenApp = (Button) findViewById(R.id.btnOpenApp);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		
		lblText.setText(PersianReshape.reshape(text));
		lbBannerlTitle.setText(PersianReshape.reshape(title));
		
		btnOpenApp.setText(PersianReshape.reshape(context,R.string.open_app));
		btnCancel.setText(PersianReshape.reshape(context,R.string.close));
		
		// INVISIBLE keeps the button's space in the layout, so the other button does not shift.
		if(!ShowCloseBtn)
			btnCancel.setVisibility(View.INVISIBLE);
		if(!ShowOpenAppBtn)
			btnOpenApp.setVisibility(View.INVISIBLE);

		// The image is loaded only when a URL was supplied. The no_image drawable is shown when
		// the URI is empty or the load fails, and results are cached in memory and on disk.
		if(!TextUtils.isEmpty(ImageURL))
		{
			ImageView imgvNTFImage = (ImageView) findViewById(R.id.imgvNTFImage);
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options  = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.no_image)
						.showImageOnFail(R.drawable.no_image)
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.build();
			imageLoader.displayImage(ImageURL,imgvNTFImage,options);
		}
		
		
		
		btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		btnOpenApp.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Starts the main activity without finishing this one, so the dialog stays on the
				// back stack.
				startActivity(new Intent(Dialog_Notification.this.context , Act_Main.class));				
			}
		});
		
		// Applies the app typeface to every view under the root layout, including the button texts
		// set above.
		UIHelper.applyTypefaceToAll(findViewById(R.id.lnrMain), context);
	}
	

	@Override
	public void onBackPressed() {
		if (!DisableBackButton)
			super.onBackPressed();
	}
	
	 @Override
	    public void onStart() 
	    {
	        super.onStart();
	        EasyTracker.getInstance(this).activityStart(this);
	    }

		/**
		 * Returns true for every event, outside touches included, so all touches are consumed
		 * here.
		 */
		@Override
	    public boolean onTouchEvent(MotionEvent e) 
	    {
	        if(MotionEvent.ACTION_OUTSIDE == e.getAction())
	        {
	        }
	        return true;
	    }
	    
	    @Override
	    public void onStop() 
	    {
	        super.onStop();
	        EasyTracker.getInstance(this).activityStop(this);
	    }
	
	
}
