package jp.lorvavo.nagisa.himitools.ui.folder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import jp.lorvavo.nagisa.himitools.BaseActivity;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.Settings;
import jp.lorvavo.nagisa.himitools.ui.passcode.PasscodeActivity;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

/**
 * フォルダ一覧画面<br>
 * 3つのフォルダを一覧表示し、メニューからパスコードの設定・解除を行う。
 */
public class FolderListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

		// Row i is FolderType.valueOf(i), so the names follow the FolderType order.
		String[] folderNames = {
				getString(R.string.folder_name_yoshida),
				getString(R.string.folder_name_soutou),
				getString(R.string.folder_name_leonardo),
		};

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folderNames));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openFolder(position);
			}
		});
		setContentView(listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The passcode may have been set or unset meanwhile, so the menu title is rebuilt.
		supportInvalidateOptionsMenu();
	}

	/**
	 * 選択されたフォルダを開く (編集モードではない)
	 */
	private void openFolder(int which) {
		FolderType type = FolderType.valueOf(which);
		Intent intent = new Intent(this, type.folderClass);
		// Same extras as TopActivityImpl.openFolder: the folder screen unlocks first when needed.
		if (Settings.isPassCodeLocked(this)) {
			intent.putExtra(PasscodeActivity.EXTRA_MODE, PasscodeActivity.Mode.UNLOCK.modeInt);
			intent.putExtra(PasscodeActivity.EXTRA_CLASSNAME, type.folderClass.getName());
		}
		startActivity(intent);
	}

	/*
	 * パスコード設定・解除Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		final boolean isLocked = Settings.isPassCodeLocked(this);
		MenuItem item = menu.add(isLocked ? R.string.passcode_title_unset : R.string.passcode_title_set);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(FolderListActivity.this, PasscodeActivity.class);
				intent.putExtra(PasscodeActivity.EXTRA_MODE,
						isLocked ? PasscodeActivity.Mode.UNSET.modeInt : PasscodeActivity.Mode.SET.modeInt);
				startActivity(intent);
				return true;
			}
		});
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {
		// Home finishes this activity instead of navigating to a parent.
		case android.R.id.home:
			finish();
			retVal = true;
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}
}
