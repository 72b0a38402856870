/*
 * Shared constants: a folder name, the date pattern for image folders, and intent keys passed from
 * the sticker list to the sticker editor.
 */
package jp.lorvavo.nagisa.himitools;

public class Consts {
    
    public static final String FOLDER_NAME_CHANCELLOR = "soutou";
    public static final String IMAGE_FOLDER_DATE_FORMAT = "yyyyMMdd";
    
    // ステッカーリスト表示、編集のインテント用Key
    public static final String LIST_TO_EDIT_IS_DEFAULT = "IsDefaultSticker";
    public static final String LIST_TO_EDIT_SELECT_STICKER_ID = "StickerId";
    public static final String LIST_TO_EDIT_SELECT_STICKER_URL = "StickerName";
}
