// Stand-in for the ResideMenu library, which no registry serves: one menu row, an icon and a
// title.
package com.special.ResideMenu;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

	private final TextView title;

	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		ImageView image = new ImageView(context);
		image.setImageResource(icon);
		addView(image, new LayoutParams(4 * pad, 4 * pad));
		this.title = new TextView(context);
		this.title.setText(title);
		this.title.setPadding(pad, 0, pad, 0);
		addView(this.title);
	}

	public void setTextColor(int color) {
		title.setTextColor(color);
	}
}
