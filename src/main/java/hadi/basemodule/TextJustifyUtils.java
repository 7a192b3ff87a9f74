/*
 * Justifies a TextView's text. API 26 and newer use the platform mode; older platforms use a
 * one-shot pre-draw pass that rebuilds the text with widened spaces.
 */
package hadi.basemodule;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Stretches a label's lines to both edges. Below API 26 the spaces of each line that is not a
 * paragraph's last line and fills at least minFillPercent of the width are widened.
 */
public class TextJustifyUtils {
	public static void Simplejustify(TextView tv) {
		justify(tv, 0);
	}

	public static void justify(final TextView tv, final float minFillPercent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			tv.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
			return;
		}
		tv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removing the listener first makes the pass run once, even though setText
				// triggers another layout.
				tv.getViewTreeObserver().removeOnPreDrawListener(this);
				Layout l = tv.getLayout();
				SpannableString s = new SpannableString(tv.getText());
				// Text that already carries Gap spans is treated as justified and left alone.
				if (l == null || s.getSpans(0, s.length(), Gap.class).length > 0)
					return true;
				boolean changed = false;
				// The final line is never stretched.
				for (int i = 0; i < l.getLineCount() - 1; i++) {
					int start = l.getLineStart(i), end = l.getLineEnd(i), n = 0;
					float w = l.getLineMax(i);
					while (end > start && Character.isWhitespace(s.charAt(end - 1)))
						if (s.charAt(--end) == '\n')
							w = -1;
					if (w * 100 < minFillPercent * l.getWidth())
						continue;
					for (int j = start; j < end; j++)
						if (s.charAt(j) == ' ')
							n++;
					for (int j = start; j < end && n > 0; j++)
						if (s.charAt(j) == ' ') {
							s.setSpan(new Gap((l.getWidth() - w - 1) / n), j, j + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							changed = true;
						}
				}
				if (changed)
					tv.setText(s);
				// Returning false cancels this frame, so the next draw uses the new layout.
				return !changed;
			}
		});
	}

	static class Gap extends ReplacementSpan {
		float extra;

		Gap(float extra) {
			this.extra = extra;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			// Filling fm with the paint's metrics keeps the line height unchanged.
			if (fm != null)
				paint.getFontMetricsInt(fm);
			// Each space keeps its normal width plus its share of the gap; draw paints nothing, so
			// the space stays blank.
			return (int) (paint.measureText(" ") + extra);
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		}
	}
}
