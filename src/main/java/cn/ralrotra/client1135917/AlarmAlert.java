/*
 * Shows the text of the launching intent's NewContent extra in a dialog, and finishes the activity
 * when OK is tapped.
 */
package cn.ralrotra.client1135917;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Opened from the new-content notification: shows its NewContent until OK is tapped.
 */
public class AlarmAlert extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the dialog cannot be cancelled, Back and taps outside leave it up, so the OK
		// button's finish() is the only way out.
		new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(getIntent().getStringExtra("NewContent"))
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
	}
}
