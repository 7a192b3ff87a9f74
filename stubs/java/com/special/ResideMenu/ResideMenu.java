// Stand-in for the ResideMenu library, which no registry serves: a side menu drawn over the whole
// window.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * attachToActivity adds the menu to the window's decor view, above the content, so it works
 * before or after setContentView. It stays GONE until opened. Each direction has a vertical list
 * of items on its side; a tap anywhere outside the items closes the menu.
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private final LinearLayout[] lists = new LinearLayout[2];
	private int swipeDisabled;

	public ResideMenu(Context context) {
		super(context);
		setVisibility(GONE);
		for (int i = 0; i < 2; i++) {
			lists[i] = new LinearLayout(context);
			lists[i].setOrientation(LinearLayout.VERTICAL);
			addView(lists[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					(i == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
	}

	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void attachToActivity(Activity activity) {
		((ViewGroup) activity.getWindow().getDecorView()).addView(this,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only recorded: this menu opens by calls, never by swipes. */
	public void setSwipeDirectionDisable(int direction) {
		swipeDisabled |= 1 << direction;
	}

	public void addMenuItem(ResideMenuItem item, int direction) {
		lists[direction].addView(item);
	}

	public void openMenu(int direction) {
		for (int i = 0; i < 2; i++)
			lists[i].setVisibility(i == direction ? VISIBLE : GONE);
		setVisibility(VISIBLE);
		bringToFront();
	}

	public void closeMenu() {
		setVisibility(GONE);
	}

	public boolean isOpened() {
		return getVisibility() == VISIBLE;
	}
}
