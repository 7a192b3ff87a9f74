/*
 * Shows a full-screen, title-less swipe gallery. It reads a start position and a serialized list
 * of image items from the launching intent's extras, hands the list to an image adapter on the
 * ViewPager, and then jumps to that position.
 */
package hadi.tools.swipegallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import ir.cyvalia.navad.R;

import java.util.ArrayList;

public class Act_SwipeGalleryView extends Activity {
	private ViewPager viewPager;
	private SwipeGalleryImageAdapter adapter;

	ArrayList<SwipeGalleryImageItem> lstimgItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lstimgItems = new ArrayList<SwipeGalleryImageItem>();

		// Window features must be requested before setContentView, so this and the fullscreen flag
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_swipe_gallery);

		viewPager = (ViewPager) findViewById(R.id.pager);
		int IDposition = 0;
		lstimgItems = new ArrayList<SwipeGalleryImageItem>();

		Bundle b = this.getIntent().getExtras();

		// Without extras the pager gets an empty list and starts at index 0.
		if (b != null) {
			IDposition = b.getInt("position", 0);
			lstimgItems = (ArrayList<SwipeGalleryImageItem>) b
					.getSerializable("images");
		}

		adapter = new SwipeGalleryImageAdapter(Act_SwipeGalleryView.this,
				lstimgItems);
		viewPager.setAdapter(adapter);
		// displaying selected image first
		viewPager.setCurrentItem(IDposition);
	}
}
