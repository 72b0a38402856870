package jp.lorvavo.nagisa.himitools.ui.folder.impl;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.ui.folder.BaseFolderActivity;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

/**
 * LEONARDフォルダ (他のアプリから共有された写真)<br>
 * ACTION_SEND / ACTION_SEND_MULTIPLE (image/*) はマニフェストでこの画面が受け、
 * BaseFolderActivityが取り込む。
 */
public class LeonardFolderActivity extends BaseFolderActivity {

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.folder_name_leonardo);
	}

	@Override
	protected FolderType getFolderType() {
		return FolderType.LEONARD;
	}
}
