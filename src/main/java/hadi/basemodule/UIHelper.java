/*
 * Loads the bundled font once and applies it to every TextView in a view tree.
 */
package hadi.basemodule;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's font, and setting it on every TextView of a view tree.
 */
public class UIHelper {
	/**
	 * Cached for the process after the first load, so later contexts reuse the first typeface.
	 */
	static Typeface typeface;

	public static Typeface getTypeFace(Context context) {
		if (typeface == null)
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
		return typeface;
	}

	public static void applyTypefaceToAll(View view, Context context) {
		applyTypefaceToAll(view, getTypeFace(context));
	}

	public static void applyTypefaceToAll(View view, Typeface typeface) {
		// TextView subclasses such as Button and EditText match here; any ViewGroup is walked
		// recursively.
		if (view instanceof TextView)
			((TextView) view).setTypeface(typeface);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				applyTypefaceToAll(((ViewGroup) view).getChildAt(i), typeface);
	}
}
