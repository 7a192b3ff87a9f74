package hadi.basemodule.pulltoloadrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that calls its OnRefreshListener when, at the top of the list, the user pulls down
 * more than 60dp and lets go. A progress header shows until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private final View refreshProgress;
	boolean refreshing;
	private float startY = -1;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		refreshProgress = addProgressRow(true);
	}

	/**
	 * Adds a header or footer row holding a hidden progress bar, which is returned. While the bar
	 * is GONE the row's height is zero.
	 */
	View addProgressRow(boolean header) {
		FrameLayout row = new FrameLayout(getContext());
		ProgressBar bar = new ProgressBar(getContext());
		bar.setVisibility(GONE);
		row.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		if (header)
			addHeaderView(row, null, false);
		else
			addFooterView(row, null, false);
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		refreshProgress.setVisibility(GONE);
	}

	/** Watches every gesture, including those a row would take, without consuming any. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		float y = ev.getY();
		// The collapsed header has no height, so a layout may start at the first row below it.
		boolean top = getFirstVisiblePosition() <= 1
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
		if (!top || action == MotionEvent.ACTION_DOWN || startY < 0)
			startY = top ? y : -1;
		else if (action == MotionEvent.ACTION_UP && !refreshing && onRefreshListener != null
				&& y - startY > 60 * getResources().getDisplayMetrics().density) {
			// The state is set first, since the listener may complete at once.
			refreshing = true;
			refreshProgress.setVisibility(VISIBLE);
			onRefreshListener.onRefresh();
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			startY = -1;
		return super.dispatchTouchEvent(ev);
	}
}
