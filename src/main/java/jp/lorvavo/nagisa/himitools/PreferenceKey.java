/*
 * Keys for the shared "himitools_pref" preference file, grouped by feature: tutorials, passcode
 * lock, share and review unlocks, camera sounds and preview-size reporting, and first-run flags.
 */
package jp.lorvavo.nagisa.himitools;

public interface PreferenceKey {
    // SharedPreferencesの名前
    public static final String NAME = "himitools_pref";
    public static final String IS_FINISHED_FOLDER_TUTORIAL = "is_finished_folder_tutorial";
    
    // パスコード
    public static final String IS_PASSCODE = "is_passcode";
    /**
     * BaseActivity redirects to the passcode screen only when both this and IS_PASSCODE are true.
     */
    public static final String DOES_START_LOCK = "does_start_lock";
    public static final String PASSCODE = "passcode";
    
    // SNS拡散機能
    public static final String IS_SHARED = "is_shared";
    
    // レビュー機能
    public static final String IS_REVIEWED = "is_reviewd";
    
    // LINE拡散機能
    public static final String IS_LINE_SHARED = "is_line_shared";
    
    // カメラ関連
    public static final String CAMERA_SHUTTER_SOUND = "camera_shutter_sound";
    public static final String CAMERA_BURST_SHUTTER_SOUND = "camera_burst_shutter_sound";
    public static final String IS_FINISHED_CAMERA_TUTORIAL = "is_finished_camera_tutorial";
    public static final String IS_SEND_FRONT_PREVIEW_SIZE_LIST = "is_send_front_preview_size_list";
    public static final String IS_SEND_REAR_PREVIEW_SIZE_LIST = "is_send_rear_preview_size_list";
    // シャッター音の選択の記録
    public static final String SELECTED_SOUND = "selected_shutter_sound";
    
    // 初回起動
    public static final String IS_FIRST_BOOT = "is_first_boot";
    
    // TopActivity初回起動
    public static final String IS_TOP_FIRST_EXEC = "is_top_first_exec";
}
