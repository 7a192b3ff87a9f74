/*
 * Supplies ViewPager pages that each show one item's image, loaded by URL, with an optional
 * caption at the bottom. Pages are built in code on instantiation and removed on destruction.
 */
package hadi.tools.swipegallery;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SwipeGalleryImageAdapter extends PagerAdapter {
	private Activity activity;
	private ArrayList<SwipeGalleryImageItem> lstItems;

	public SwipeGalleryImageAdapter(Activity activity,
			ArrayList<SwipeGalleryImageItem> lstItems) {
		this.activity = activity;
		this.lstItems = lstItems;
	}

	@Override
	public int getCount() {
		// A null list makes the pager empty instead of failing.
		return lstItems == null ? 0 : lstItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page's root FrameLayout is itself the key object that instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		SwipeGalleryImageItem item = lstItems.get(position);
		FrameLayout layout = new FrameLayout(activity);
		layout.setBackgroundColor(Color.BLACK);
		ImageView imgv = new ImageView(activity);
		imgv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(imgv, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView lbl = new TextView(activity);
		lbl.setTextColor(Color.WHITE);
		// Semi-transparent black keeps white caption text readable over any image.
		lbl.setBackgroundColor(0x99000000);
		lbl.setGravity(Gravity.CENTER);
		lbl.setPadding(10, 10, 10, 10);
		// An empty caption is hidden so that no dark strip covers the image.
		if (TextUtils.isEmpty(item.Text))
			lbl.setVisibility(View.GONE);
		else
			lbl.setText(item.Text);
		layout.addView(lbl, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// The image loads asynchronously into imgv after the page is already attached.
		ImageLoader.getInstance().displayImage(item.URL, imgv);
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
