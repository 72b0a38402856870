/*
 * Shows an alert with a title, a message and one confirm button that only closes it; all three
 * texts come from string resources and nothing is returned to the caller.
 */
package jp.lorvavo.nagisa.himitools.ui.camera.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.lorvavo.nagisa.himitools.R;

/**
 * OrientationAlertFragment.<br>
 */
public class OrientationAlertFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.camera_paparazzi_alert_title);
		builder.setMessage(R.string.camera_paparazzi_alert_message);
		// The confirm text sits on the negative button, but its handler only dismisses, so it acts
		// the same as any other close.
		builder.setNegativeButton(R.string.camera_paparazzi_alert_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ダイアログを閉じる
				dismiss();
			}
		});

		return builder.create();
	}
}
