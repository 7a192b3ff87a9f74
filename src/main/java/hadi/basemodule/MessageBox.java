/*
 * Shows OK alert dialogs, toasts, and one app-wide loading dialog. ShowLoading and HideLoading
 * post to the main looper, so they take effect in call order from any thread. Show falls back to a
 * toast when no live activity is available.
 */
package hadi.basemodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MessageBox {
	public enum MessageBoxIcon {
		Warning, Error
	}

	public enum MessageBoxButtons {
		OK
	}

	/**
	 * Static and shared, so each ShowLoading replaces the previous loading dialog, and a single
	 * HideLoading closes it whichever screen opened it.
	 */
	static ProgressDialog pDialog;

	static boolean canShow(Context context) {
		// A finishing activity cannot host a dialog, so false sends callers to their fallback.
		return context instanceof Activity && !((Activity) context).isFinishing();
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void ShowLoading(final Context context, final String title,
			final String message, final boolean cancelable) {
		post(new Runnable() {
			@Override
			public void run() {
				dismiss();
				if (canShow(context))
					try {
						pDialog = ProgressDialog.show(context, title, message, true, cancelable);
					} catch (Exception e) {
						pDialog = null;
					}
			}
		});
	}

	// Always posted, so it runs after any ShowLoading posted before it.
	public static void HideLoading(Context context) {
		post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	static void dismiss() {
		try {
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
		} catch (Exception e) {
		}
		pDialog = null;
	}

	public static void Show(Context context, String text,
			DialogInterface.OnClickListener onOk) {
		Show(context, null, text, onOk, null);
	}

	public static void Show(Context context, int title, int text,
			MessageBoxButtons buttons, DialogInterface.OnClickListener onOk,
			DialogInterface.OnClickListener onNo,
			DialogInterface.OnClickListener onCancel, MessageBoxIcon icon) {
		Show(context, PersianReshape.reshape(context, title),
				PersianReshape.reshape(context, text), onOk, icon);
	}

	public static void Show(Context context, String title, String text,
			DialogInterface.OnClickListener onOk, MessageBoxIcon icon) {
		if (!canShow(context)) {
			// With a null context nothing is shown at all.
			if (context != null)
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			return;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(text)
				.setPositiveButton(android.R.string.ok, onOk);
		// Error gets the alert icon and Warning the info icon; null shows no icon.
		if (icon != null)
			b.setIcon(icon == MessageBoxIcon.Error ? android.R.drawable.ic_dialog_alert
					: android.R.drawable.ic_dialog_info);
		b.show();
	}

	public static void ShowToast(final Activity activity, final String text,
			final int duration) {
		// Runs on the activity's UI thread, so callers may be on any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, duration).show();
			}
		});
	}
}
