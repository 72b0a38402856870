/*
 * Runs a four-digit passcode screen in one of three modes taken from the launching intent. SET
 * asks for the code twice and stores its SHA-1 hex digest in preferences. UNSET clears the stored
 * code after a matching entry, and UNLOCK opens the class named in the extras after a matching
 * entry. Digit buttons feed appendInt, which fills passcodes and the masked fields and calls judge
 * after the fourth digit; judge then dispatches by mode. Only digests are stored or compared.
 */
package jp.lorvavo.nagisa.himitools.ui.passcode;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import jp.lorvavo.nagisa.himitools.BaseActivity;
import jp.lorvavo.nagisa.himitools.PreferenceKey;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.util.common.SharedPreferencesCompat;

public class PasscodeActivity extends BaseActivity {

	public enum Mode {

		/**
		 * These numbers are the values callers put under EXTRA_MODE; onCreate matches them one by
		 * one.
		 */
		SET(1), UNSET(2), UNLOCK(3);

		public final int modeInt;

		private Mode(int modeInt) {
			this.modeInt = modeInt;
		}
	}

    /** Class name key of extra. */
	public static final String EXTRA_CLASSNAME = "classname";

    /** Mode key of extra. */
	public static final String EXTRA_MODE = "mode";
	
	/**
	 * SET stays in effect when there are no extras or the value matches no mode.
	 */
	private Mode mode = Mode.SET;

	private String extraClassname;

	private TextView[] fields;

	private int[] passcodes = new int[4];

	/**
	 * Index of the next digit slot, from 0 to 3; it returns to 0 each time four digits are in.
	 */
	private int position = 0;

	/**
	 * Becomes true after the first full entry in SET mode, so the second entry is compared instead
	 * of taken again.
	 */
	private boolean isAgain = false;

	private String beforePasscode;

	private TextView flavorText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode);

		// intentから画面モードを取得する。
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 for a missing key, which matches no mode and leaves SET.
			final int modeInt = extras.getInt(EXTRA_MODE);

			for (Mode mode : Mode.values()) {
				if (modeInt == mode.modeInt) {
					this.mode = mode;
				}
			}
			// 遷移先クラスを取得する。
			this.extraClassname = extras.getString(EXTRA_CLASSNAME);
		}

        // ActionBar
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

		// モードに応じてヘッダ
		if (mode == Mode.SET) {
	        actionBar.setTitle(R.string.passcode_title_set);
		} else if (mode == Mode.UNSET) {
	        actionBar.setTitle(R.string.passcode_title_unset);
		} else if (mode == Mode.UNLOCK) {
	        actionBar.setTitle(R.string.passcode_title_unlock);
		}

		// 入力欄を初期化する。
		fields = new TextView[4];
		for (int i = 0; i < 4; i++) {
			// Views are found by building the resource name from the index, e.g. passcode_field_2,
			// so the layout must declare all four fields and all ten digit buttons under these
			// names.
			int id = getResources().getIdentifier("passcode_field_" + i, "id",
					getPackageName());
			fields[i] = (TextView) findViewById(id);
		}

		// リスナ設定
		final ImageView[] nums = new ImageView[10];
		for (int i = 0; i < 10; i++) {
			int id = getResources().getIdentifier("passcode_num" + i, "id",
					getPackageName());
			nums[i] = (ImageView) findViewById(id);
			// The tag carries each button's digit, so every listener reads its number from the
			// clicked view.
			nums[i].setTag(i);
			nums[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = (Integer) v.getTag();
					appendInt(num);
				}
			});
		}

		// 削除ボタンリスナ設定
		ImageView del = (ImageView) findViewById(R.id.passcode_del);
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteInt();
			}
		});

		// フレーバーテキスト
		flavorText = (TextView) findViewById(R.id.passcode_flavor_text);
		flavorText.setText(R.string.passcode_msg_set);

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	// 入力欄にパスコードをセットする。
	public void appendInt(int num) {

		// パスコードをセット
		passcodes[position] = num;

		// フィールドを埋める
		fields[position].setText(R.string.passcode_mask_text);

		// After the fourth digit position reaches 4, which passes the check below, resets to 0 and
		// triggers judge.
		position++;

		// ４つ入力されたら
		if (position > 3) {
			position = 0;
			judge();
		}
	}

	// 入力欄からパスコードを消す
	public void deleteInt() {

		// Only digits of the entry in progress can be removed; after judge, position is 0 and
		// nothing is deleted.
		if (position > 0) {

			position--;

			passcodes[position] = 0;
			fields[position].setText("");
		}

	}

	// モードに応じて保存か判定かを行う。
	public void judge() {

		switch (mode) {
		case SET:
			if (isAgain) {
				savePasscode();
			} else {
				enterAgainCodes();
			}
			break;
		case UNLOCK:
			if (equalsSavedPasscode()) {
				unlockPasscode();
			} else {
				missPasscode();
			}
			break;
		case UNSET:
			if (equalsSavedPasscode()) {
				unsetPasscode();
			} else {
				missPasscode();
			}
			break;
		}
	}

	// 再入力モード
	private void enterAgainCodes() {
		isAgain = true;
		// The digest is taken before passcodes is cleared, so the first entry survives only as
		// this hash.
		beforePasscode = getSHA1Passcode(passcodes);
		Arrays.fill(passcodes, 0);
		for (TextView view : fields) {
			view.setText("");
		}
		flavorText.setText(R.string.passcode_msg_again);
	}

	// パスコードを保存する。
	private void savePasscode() {

		String savePasscode = getSHA1Passcode(passcodes);

		// 1回目の入力と一致しなければやり直し
		if (!beforePasscode.equals(savePasscode)) {
			missPasscode();
			return;
		}

		SharedPreferences sharedPref = SharedPreferencesCompat
				.getSharedPreferences(this, PreferenceKey.NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPref.edit();

		edit.putString(PreferenceKey.PASSCODE, savePasscode);
		edit.putBoolean(PreferenceKey.IS_PASSCODE, true);
		edit.commit();
		//「次回ロック起動」を止めるFlagへ
		sharedPref.edit().putBoolean(PreferenceKey.DOES_START_LOCK, false).commit();

		finish();
	}

	// 保存されたパスコードと一致するかを確認する。
	private boolean equalsSavedPasscode() {
		String enterPasscode = getSHA1Passcode(passcodes);
		String savedPasscode = SharedPreferencesCompat.getSharedPreferences(
				this, PreferenceKey.NAME, MODE_PRIVATE).getString(
				PreferenceKey.PASSCODE, "");
		// With no saved code the default is "", which never equals a 40-character digest, so every
		// entry fails.
		return enterPasscode.equals(savedPasscode);
	}

	// 元の画面に戻る。
	private void unlockPasscode() {
		SharedPreferences sharedPref = SharedPreferencesCompat
				.getSharedPreferences(this, PreferenceKey.NAME, MODE_PRIVATE);
		//「次回ロック起動」を止めるFlagへ
		sharedPref.edit().putBoolean(PreferenceKey.DOES_START_LOCK, false).commit();
		Intent intent;
		try {
			Class<?> clazz = Class.forName(extraClassname);
			intent = new Intent(this, clazz);
	        Bundle extras = getIntent().getExtras();

	        if (extras != null) {
				// Mode and class name are removed so the target activity receives only the
				// caller's other extras.
				if(extras.containsKey(EXTRA_MODE)){
					extras.remove(EXTRA_MODE);
				}
				if(extras.containsKey(EXTRA_CLASSNAME)){
					extras.remove(EXTRA_CLASSNAME);
				}
				
				intent.putExtras(extras);
	        }
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			// An unknown class name is only logged, and the screen still finishes below.
			e.printStackTrace();
		}
		finish();
	}

	// パスコードを削除する。
	private void unsetPasscode() {

		SharedPreferences sharedPref = SharedPreferencesCompat
				.getSharedPreferences(this, PreferenceKey.NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPref.edit();
		// Unsetting writes an empty string rather than removing the key, which equalsSavedPasscode
		// then treats like no code.
		edit.putString(PreferenceKey.PASSCODE, "");
		edit.putBoolean(PreferenceKey.IS_PASSCODE, false);
		edit.commit();
		finish();
	}

	// ロックを解除できなかった場合
	private void missPasscode() {
		Arrays.fill(passcodes, 0);
		for (TextView view : fields) {
			view.setText("");
		}
		flavorText.setText(R.string.passcode_msg_invalid);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes through onBackPressed, so the UNLOCK rule there applies to the up arrow
			// too.
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * PasscodeをSha1でハッシュ化して返す。
	 *
	 * @param passcodes
	 *            ユーザが入力した数値配列
	 * @return ハッシュ化したパスワード
	 */
	public String getSHA1Passcode(int[] passcodes) {
		// Digits are joined as decimal text, e.g. {1,2,3,4} becomes "1234", before hashing. The
		// result is null only if SHA-1 is unavailable.
		StringBuilder builder = new StringBuilder(4);
		try {
			for (int num : passcodes) {
				builder.append(num);
			}
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] data = digest.digest(builder.toString().getBytes());
			return toHexString(data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * ダイジェストを16進文字列に変換して返す。
	 *
	 * @param data
	 *            ダイジェスト
	 * @return 16進文字列
	 */
	public String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// %02x on a Byte formats it as unsigned, e.g. -1 gives "ff", so the 20-byte SHA-1
			// digest always becomes 40 hex characters.
			sb.append(String.format("%02x", b));
		}

		return sb.toString();
	}

	// 戻るボタンの挙動変更
	@Override
	public void onBackPressed() {
		// ロック中はホームに飛ばす。
		if (mode == Mode.UNLOCK) {
			// While unlocking, back sends the whole task to the background instead of finishing,
			// so the protected screen cannot be reached this way.
			moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}
}
