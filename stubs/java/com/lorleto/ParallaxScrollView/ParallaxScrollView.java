// Stand-in for the ParallaxScrollView library, which no registry serves: a ScrollView that moves
// its header at half speed and reports when the header scrolls out of view.
package com.lorleto.ParallaxScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/** The header is the first child of the ViewGroup this ScrollView holds. */
public class ParallaxScrollView extends ScrollView {

	public interface OnHeaderStateChangedListener {
		void onHeaderStateChanged(boolean isStuck);
	}

	private OnHeaderStateChangedListener listener;
	private boolean stuck;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnHeaderStateChangedListener(OnHeaderStateChangedListener listener) {
		this.listener = listener;
	}

	/** The header counts as stuck once the scroll has passed its bottom edge. */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View content = getChildAt(0);
		View header = content instanceof ViewGroup ? ((ViewGroup) content).getChildAt(0) : null;
		if (header == null)
			return;
		header.setTranslationY(t / 2f);
		boolean nowStuck = t > 0 && t >= header.getBottom();
		if (nowStuck != stuck) {
			stuck = nowStuck;
			if (listener != null)
				listener.onHeaderStateChanged(nowStuck);
		}
	}
}
