/*
 * Computes MD5 hex digests of UTF-8 text and reads the installed package's version name. Both
 * methods return a fallback instead of throwing.
 */
package hadi.basemodule;

import android.content.Context;

import java.security.MessageDigest;

/**
 * MD5 hashing and the app's version name.
 */
public class CodeHelper {
	public static String getMd5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppVersion(Context context) {
		try {
			String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return v == null ? "0" : v;
		} catch (Exception e) {
			return "0";
		}
	}
}
