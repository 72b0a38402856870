/*
 * Builds a transparent full-screen dialog that lists shutter sounds for the camera screen. It
 * reads the saved sound position from shared preferences and gives it to a SelectSoundListAdapter,
 * which then saves each later choice itself. A tap on the background or on the close button calls
 * the activity's finish callback, if one is set, and then dismisses. Every dismissal tells the
 * activity it may show a selection dialog again. The host must be a CameraActivity, because both
 * listeners and onDismiss cast to it.
 */
package jp.lorvavo.nagisa.himitools.ui.camera.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import jp.lorvavo.nagisa.himitools.PreferenceKey;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.ui.camera.CameraActivity;
import jp.lorvavo.nagisa.himitools.util.common.SharedPreferencesCompat;

/**
 * SelectSoundDialogFragment.<br>
 */
public class SelectSoundDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// フルスクリーンでのダイアログ作成
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// Without a title bar and with a transparent window background, the layout's own
		// background view fills the screen, so a tap outside the list reaches its click listener.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000)); // 透過させる

		dialog.setContentView(R.layout.camera_select_sound);

		// 背景がタップされたらダイアログを閉じる処理
		View bg = dialog.findViewById(R.id.lo_dialog_background);
		bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectSoundDialogFragment.Callback callback = ((CameraActivity)getActivity()).getOnDialogFinishListener();
				if (callback != null) callback.onFinish();
				dialog.dismiss();
			}
		});

		// タイトルを設定
		TextView tv = (TextView)dialog.findViewById(R.id.tv_dialog_title);
		tv.setText(R.string.camera_select_shutter_sound);

		// ListViewを所得
		ListView lv = (ListView)dialog.findViewById(R.id.lv_sound_list);

		// SharedPreferenceを取得
		SharedPreferences pref = SharedPreferencesCompat.getSharedPreferences(getActivity(), PreferenceKey.NAME,
				Activity.MODE_PRIVATE);
		// A missing preference falls back to position 1, the second row of the list.
		int selectedItem = pref.getInt(PreferenceKey.CAMERA_SHUTTER_SOUND, 1);

		// ListViewに選択リソースを割り当て
		SelectSoundListAdapter adapter = new SelectSoundListAdapter(getActivity(), 0);
		lv.setAdapter(adapter);
		// setSelectedSound also writes the position back to preferences and marks only that
		// record, so the list opens with the saved sound checked.
		adapter.setSelectedSound(selectedItem);

		// 閉じるボタンの設定
		ImageButton close = (ImageButton)dialog.findViewById(R.id.bt_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectSoundDialogFragment.Callback callback = ((CameraActivity)getActivity()).getOnDialogFinishListener();
				if (callback != null) callback.onFinish();
				dismiss();
			}
		});

		return dialog;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clearing the flag here, rather than in the click handlers, covers every way the dialog
		// closes, including the back key. getActivity can be null once the fragment is detached,
		// hence the check.
		super.onDismiss(dialog);
		CameraActivity activity = (CameraActivity) getActivity();
		if (activity != null)
			activity.setCanShowSelectDialog(true);
	}

	/**
	 * Callback invoked when the user closes the dialog.
	 */
	public interface Callback {
		public void onFinish();
	}
}
