/*
 * Reads and writes int, boolean and string values in the default SharedPreferences.
 */
package hadi.basemodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default SharedPreferences.
 */
public class SharedPrefrencesHelper {
	static SharedPreferences pref(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getIntPref(Context context, String key, int defValue) {
		return pref(context).getInt(key, defValue);
	}

	public static void setIntPref(Context context, String key, int value) {
		// commit writes synchronously before returning, so an immediate read elsewhere sees the
		// value.
		pref(context).edit().putInt(key, value).commit();
	}

	public static boolean getBooleanPref(Context context, String key) {
		return getBooleanPref(context, key, false);
	}

	public static boolean getBooleanPref(Context context, String key, boolean defValue) {
		return pref(context).getBoolean(key, defValue);
	}

	public static void setBooleanPref(Context context, String key, boolean value) {
		pref(context).edit().putBoolean(key, value).commit();
	}

	public static void setStringPref(Context context, String key, String value) {
		pref(context).edit().putString(key, value).commit();
	}
}
