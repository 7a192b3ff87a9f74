// Stand-in for the HtmlTextView library, which no registry serves: a TextView showing HTML with
// clickable links.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** useLocalDrawables is ignored: images are not loaded. */
	public void setHtmlFromString(String html, boolean useLocalDrawables) {
		setText(Html.fromHtml(html));
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
