package hadi.basemodule;

import android.content.Context;

/**
 * Joined presentation forms for Persian/Arabic letters, for platforms that do not shape them.
 * Type -1 or 0: text as is, 1: shaped, 2: shaped and each line reversed. L holds the letters,
 * N their number of forms (1 none, 2 isolated/final, 4 also initial/medial), B their first form.
 */
public class PersianReshape {
	public static int Reshape_Type_Index = -1;
	static final String L = "ءآأؤإئابةتثجحخدذرزسشصضطظعغفقكلمنهوىيپچژگکی";
	static final String N = "122224242444442222444444444444444224442444";
	static final int[] B = new int[L.length()];

	static {
		int[] p = {0xFB56, 0xFB7A, 0xFB8A, 0xFB92, 0xFB8E, 0xFBFC};
		for (int i = 0, b = 0xFE80; i < B.length; b += N.charAt(i++) - '0')
			B[i] = i < 36 ? b : p[i - 36];
	}

	public static String reshape(Context context, int resId) {
		return reshape(context.getString(resId));
	}

	public static String reshape(String text) {
		return reshape(text, Reshape_Type_Index);
	}

	static String reshape(String text, int type) {
		if (text == null)
			return "";
		if (type < 1)
			return text;
		char[] c = text.toCharArray();
		StringBuilder sb = new StringBuilder(c.length);
		for (int i = 0; i < c.length; i++) {
			int k = L.indexOf(c[i]), n = forms(c[i]), f = 0;
			if (k >= 0 && n > 1) {
				boolean prev = forms(neighbour(c, i, -1)) == 4, next = n == 4 && forms(neighbour(c, i, 1)) > 1;
				f = prev ? (next ? 3 : 1) : (next ? 2 : 0);
			}
			sb.append(k < 0 ? c[i] : (char) (B[k] + f));
		}
		if (type == 1)
			return sb.toString();
		String[] lines = sb.toString().split("\n", -1);
		sb.setLength(0);
		for (int i = 0; i < lines.length; i++)
			sb.append(i > 0 ? "\n" : "").append(new StringBuilder(lines[i]).reverse());
		return sb.toString();
	}

	static int forms(char c) {
		int k = L.indexOf(c);
		return k >= 0 ? N.charAt(k) - '0' : c == '\u0640' ? 4 : 0;
	}

	static char neighbour(char[] c, int i, int d) {
		for (i += d; i >= 0 && i < c.length; i += d)
			if (!(c[i] >= '\u064B' && c[i] <= '\u065F' || c[i] == '\u0670'))
				return c[i];
		return ' ';
	}
}
