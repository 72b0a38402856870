/*
 * Horizontal progress dialog shown while photos are saved; the caller sets the maximum and
 * ImageConvertTask advances it by one step per saved file.
 */
package jp.lorvavo.nagisa.himitools.ui.camera;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.lorvavo.nagisa.himitools.R;

/**
 * 写真保存中の進捗ダイアログ
 */
public class ProgressDialogFragment extends DialogFragment {
	ProgressDialog dialog;
	int max;

	public ProgressDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.msg_now_saving));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The max set through setMax before the dialog is created is applied here; calls to setMax
		// after creation do not reach the dialog.
		dialog.setMax(max);
		
		return dialog;
	}

	public void setMax(int max) {
		this.max = max;
	}
	public void incrementProgressBy(int i) {
		// Increments made before onCreateDialog has run are dropped.
		if(dialog != null)
			dialog.incrementProgressBy(i);
	}
}
