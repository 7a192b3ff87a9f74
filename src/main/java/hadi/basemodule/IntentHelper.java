/*
 * Opens the system chooser so the user can pick an app to send plain text with an optional
 * subject.
 */
package hadi.basemodule;

import android.app.Activity;
import android.content.Intent;

/**
 * Share text through the system chooser.
 */
public class IntentHelper {
	public static void ShowShareTextDialog(Activity activity, String title, String text, String subject) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
