/*
 * Maps each kind of photo vault to an int code, the name of its folder and the activity class that
 * shows it. Two linear lookups turn a code or a folder name back into a constant, and each returns
 * null when nothing matches.
 */
package jp.lorvavo.nagisa.himitools.util.file;

import jp.lorvavo.nagisa.himitools.ui.folder.impl.ChancellorFolderActivity;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.LeonardFolderActivity;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.YoshidaFolderActivity;

/**
 * 保管庫の種類
 */
public enum FolderType{
	YOSHIDA( 0, "yoshida", YoshidaFolderActivity.class),
	CHANCELLOR( 1, "soutou",  ChancellorFolderActivity.class),
	LEONARD( 2, "leonard", LeonardFolderActivity.class);

	final int type;
	public final String folderName;
	public final Class folderClass;

	/**
	 * コンストラクタ
	 * @param type
	 * @param folder_name
	 */
	private FolderType(int type, String folder_name,Class folderClass){
		this.type = type;
		this.folderName = folder_name;
		this.folderClass = folderClass;
	}

	/**
	 * intから型を逆引き
	 */
	static public FolderType valueOf(int anInt){
		for(FolderType d : values()){
			if(d.type == anInt){
				return d;
			}
		}
		return null;
	}

	/**
	 * Matches folderName rather than the constant's name, so "soutou" gives CHANCELLOR while
	 * "chancellor" gives null.
	 */
	static public FolderType find(String type){
		for(FolderType t : values()){
			if(t.folderName.equals(type)){
				return t;
			}
		}
		return null;
	}
}
