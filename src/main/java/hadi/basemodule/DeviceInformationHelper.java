/*
 * Returns an identifier for the device, preferring the telephony device id on older platforms and
 * never returning null.
 */
package hadi.basemodule;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The device id, or ANDROID_ID where the platform gives none.
 */
public class DeviceInformationHelper {
	public static String getDevice_IMEI(Context context) {
		String id = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			try {
				// Any exception here, such as a denied permission, leaves id null so that the
				// ANDROID_ID fallback runs.
				id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (Exception e) {
			}
		if (TextUtils.isEmpty(id))
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
