package hadi.basemodule.pulltoloadrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A PullToRefreshListView that calls its OnLoadMoreListener when its last row comes into view,
 * while it can load more and is neither loading nor refreshing. A progress footer shows until
 * onLoadMoreComplete.
 */
public class PullAndLoadListView extends PullToRefreshListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private final View loadProgress;
	private boolean canLoadMore = true, loading;

	public PullAndLoadListView(Context context) {
		this(context, null);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadProgress = addProgressRow(false);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}

	public void onLoadMoreComplete() {
		loading = false;
		loadProgress.setVisibility(GONE);
	}

	/**
	 * AbsListView calls this, right after OnScrollListener.onScroll, on every scroll and every
	 * layout, so the check also runs when new rows leave the last one on screen.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int rows = getCount() - getFooterViewsCount();
		if (canLoadMore && !loading && !refreshing && onLoadMoreListener != null
				&& rows > getHeaderViewsCount() && getFirstVisiblePosition() + getChildCount() >= rows) {
			loading = true;
			loadProgress.setVisibility(VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}
}
