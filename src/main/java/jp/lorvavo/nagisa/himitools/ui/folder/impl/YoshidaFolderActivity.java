package jp.lorvavo.nagisa.himitools.ui.folder.impl;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.ui.folder.BaseFolderActivity;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

/**
 * YOSHIDAフォルダ (カメラで撮影した写真)
 */
public class YoshidaFolderActivity extends BaseFolderActivity {

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.folder_name_yoshida);
	}

	@Override
	protected FolderType getFolderType() {
		return FolderType.YOSHIDA;
	}
}
