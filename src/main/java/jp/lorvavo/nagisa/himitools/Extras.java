/*
 * Intent extra keys shared between activities; the second group carries a rotated image's path,
 * angle, margin, date folder and file name back from the rotation editor.
 */
package jp.lorvavo.nagisa.himitools;

public interface Extras {
    public static final String IS_FROM_CAMERA = "isFromCameraActivity";
    public static final String IS_FROM_TOP_ACTIVITY = "isFromTopActivity";
    public static final String TEMP_FILE_NAME = "tmpFileName";
    public static final String PHOTO = "photo";
    public static final String IS_EDIT_MODE = "isEditMode";
    
    // 回転画像編集からのIntent情報
    public static final String FILE_PATH = "filePath";
    public static final String DEGREE = "degree";
    public static final String MARGIN = "margin";
    public static final String DATE_FOLDER_DIR = "dateFolderDir";
    public static final String IMAGE_FILE_NAME = "imageFileName";
    
    public static final String IS_DELETE = "isDelete";
}
