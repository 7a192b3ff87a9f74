/*
 * Lets the user pick the reshape type that renders Persian text correctly on this device. It
 * persists the choice and applies it at once.
 */
package hadi.basemodule;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a sample text in each reshape type; the tapped type is stored as "ReshapeIDx".
 */
public class ReshapeSelectorDialog extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result code is set before any tap, so the caller receives it even after a back
		// press.
		setResult(130901);
		LinearLayout lnr = new LinearLayout(this);
		lnr.setOrientation(LinearLayout.VERTICAL);
		// Types 0, 1 and 2 each render the same sample, so the user taps the one that looks right.
		for (int i = 0; i < 3; i++) {
			final int type = i;
			TextView lbl = new TextView(this);
			lbl.setText(PersianReshape.reshape("این متن را درست می‌بینید؟", type));
			lbl.setTextSize(20);
			lbl.setGravity(Gravity.CENTER);
			lbl.setPadding(30, 30, 30, 30);
			lbl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPrefrencesHelper.setIntPref(ReshapeSelectorDialog.this, "ReshapeIDx", type);
					// The static field is updated too, so the running process uses the choice
					// without rereading preferences.
					PersianReshape.Reshape_Type_Index = type;
					finish();
				}
			});
			lnr.addView(lbl);
		}
		UIHelper.applyTypefaceToAll(lnr, this);
		setContentView(lnr);
	}
}
