package jp.lorvavo.nagisa.himitools.ui.folder.impl;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.ui.folder.BaseFolderActivity;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

/**
 * CHANCELLORフォルダ (編集して保存した写真)
 */
public class ChancellorFolderActivity extends BaseFolderActivity {

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.folder_name_soutou);
	}

	@Override
	protected FolderType getFolderType() {
		return FolderType.CHANCELLOR;
	}
}
