/*
 * Shows six sticker categories as radio buttons above a grid of the chosen category's built-in
 * stickers, and returns the picked sticker's resource id to the caller as the activity result. The
 * radio group is rebuilt on every resume, with each button's id set to its category index 0 to 5,
 * and category 0 is checked. The check listener keeps categories 3, 4 and 5 locked until Settings
 * reports them unlocked: it shows a message or a LINE share dialog and re-checks the previous
 * category. Otherwise it stores the index in mSelectingRadioButtonId and installs a new
 * GridAdapter. The item click listener reads that same stored index to turn a grid position into a
 * sticker.
 */
package jp.lorvavo.nagisa.himitools.ui.image.stamp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import jp.lorvavo.nagisa.himitools.BaseActivity;
import jp.lorvavo.nagisa.himitools.Consts;
import jp.lorvavo.nagisa.himitools.PreferenceKey;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.Settings;
import jp.lorvavo.nagisa.himitools.util.GoogleAnalyticsManager;
import jp.lorvavo.nagisa.himitools.util.common.SharedPreferencesCompat;
import jp.lorvavo.nagisa.himitools.util.share.LineShare;
import jp.lorvavo.nagisa.himitools.view.image.DeepRadioGroup;

/**
 * カテゴリリストのアクティビティ
 * 
 *
 */
public class StickerListActivity extends BaseActivity {

	/** 選択中のラジオボタンID */
	int mSelectingRadioButtonId;

	/** GridAdapter */
	GridAdapter mGridAdapter;

    /**
     * コンストラクタ
     */
    public StickerListActivity(){
        super();
    }
    
    /**
     * Margin Extra name.
     */
    public static final String EXTRA_MARGIN = "margin";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stamp_list);
		
        // ActionBar
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Passing 0 with the DISPLAY_SHOW_HOME mask clears only that flag, so the home icon is
        // hidden while the up arrow stays enabled.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setTitle(R.string.title_stamp_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        DeepRadioGroup deepRadioGroup = (DeepRadioGroup) findViewById(R.id.categoryselect);
        // Clearing first keeps a later resume from appending a second set of six buttons.
        deepRadioGroup.removeAllViews();
        deepRadioGroup.setOnCheckedChangeListener(new OnDeepRadioButtonCheckChangedListener());
        
		// The bound of 6 matches the six categories StickerManager accepts; any higher index would
		// throw IllegalArgumentException there.
		for(int i=0; i < 6; i++){
			deepRadioGroup.addView(addStamps(i,StickerManager.getThumbnail(i)));
		}
		
        // Category 0 is never locked by the listener, so it is always a valid starting choice.
        deepRadioGroup.check(0);
	}
	
	/**
	 * ステッカーを追加する
	 * @param radioId 追加するラジオボタンのID
	 * @param imageId ステッカーのイメージID
	 * @return 追加するラジオボタン用のView
	 */
	private View addStamps(int radioId, int imageId){
		// RadioButton用のViewを取得
		View view = getLayoutInflater().inflate(R.layout.category_toggle_button, null);

		// Imageを設定
		ImageView iv = (ImageView) view.findViewById(R.id.category_thumbnail);
		iv.setImageResource(imageId);

		// CheckedId設定
		RadioButton radioButton = (RadioButton) view.findViewById(R.id.shopcart);
		// The button's view id is replaced by the category index; this is the checkedId the
		// listener receives and what the lock tests compare with 3, 4 and 5.
		radioButton.setId(radioId);
		
		return view;
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing without setResult leaves the default cancelled result, so the caller
			// receives no sticker.
			StickerListActivity.this.finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	/**
	 * メッセージダイアログ表示
	 */
	private void createDialog(int messageId) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StickerListActivity.this);
		// The dialog's only button does nothing itself, so pressing it simply closes the dialog.
		alertDialogBuilder.setMessage(messageId);
		alertDialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * LINE共有ダイアログ表示
	 */
	private void createLineDialog(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StickerListActivity.this);
		alertDialogBuilder.setMessage(R.string.dialog_bosatsu_message);
		alertDialogBuilder.setPositiveButton(R.string.dialog_bosatsu_positive, new DialogInterface.OnClickListener() {
			
			/**
			 * 共有ボタン押下時.
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After sending the share text through LineShare, IS_LINE_SHARED is written as
				// true, so the share is recorded in preferences.
				LineShare.sendTextMessage(StickerListActivity.this, 
				1, getString(R.string.line_share_message));
				
				SharedPreferences sharedPref = SharedPreferencesCompat.getSharedPreferences(
						StickerListActivity.this, PreferenceKey.NAME, MODE_PRIVATE);
				sharedPref.edit().putBoolean(PreferenceKey.IS_LINE_SHARED, true).commit();
				return;
			}
		});
		
		alertDialogBuilder.setNegativeButton(R.string.dialog_bosatsu_negative, new DialogInterface.OnClickListener() {
			
			/**
			 * 否定ボタン押下時
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining only closes the dialog and records nothing.
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * ラジオボタン押下時のリスナ
	 */
	private class OnDeepRadioButtonCheckChangedListener implements DeepRadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(DeepRadioGroup group, int checkedId) {
			// Each locked branch re-checks the previous index, so the grid stays on the last
			// allowed category. For example, on category 1 with SNS locked, tapping 4 shows the
			// SNS message and checks 1 again.
			if(!Settings.isUnlockStampOfReview(StickerListActivity.this) && checkedId == 3){
				// レビューで解放されていない場合
				createDialog(R.string.msg_alert_release_stamp_review);
				group.check(mSelectingRadioButtonId);
			} else if(!Settings.isUnlockStampOfSNS(StickerListActivity.this) && checkedId == 4){
				// SNSで解放されていない場合
				createDialog(R.string.msg_alert_release_stamp_sns);
				group.check(mSelectingRadioButtonId);
			} else if(!Settings.isUnlockStampOfLINE(StickerListActivity.this) && checkedId == 5){
				// LINEで解放されていない場合
			    createLineDialog();
				group.check(mSelectingRadioButtonId);
			} else {
				mSelectingRadioButtonId = checkedId;
				group.check(checkedId);
				
				// A fresh adapter in default-sticker mode is built for each change; its null URL
				// list is never read in that mode.
				mGridAdapter = new GridAdapter(getApplicationContext(), null, true);
				GridView gridView = (GridView) findViewById(R.id.sticker_shop_purchased_stickerlist);
				// The category is set before setAdapter, so the grid's first getCount already uses
				// the new category.
				mGridAdapter.setCheckedId(mSelectingRadioButtonId);
				gridView.setAdapter(mGridAdapter);
				gridView.setOnItemClickListener(new OnGridViewItemClickListener());
			}
		}
	}

	/**
	 * Grid Viewクリック時のリスナ
	 */
	private class OnGridViewItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Position maps through the same category arrays the adapter displays, because both
			// read mSelectingRadioButtonId.
			int selectId = StickerManager.getStamp(mSelectingRadioButtonId, position);
			String selectFilename = StickerManager.getStampName(mSelectingRadioButtonId, position);
			GoogleAnalyticsManager.sendEvent(StickerListActivity.this, "Select", "Sticker", selectFilename);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The margin value travels with the default-sticker flag and the resource id in one
			// bundle for the caller to read.
			bundle.putFloat(EXTRA_MARGIN, 1.3F);
			bundle.putBoolean(Consts.LIST_TO_EDIT_IS_DEFAULT, true);
			bundle.putInt(Consts.LIST_TO_EDIT_SELECT_STICKER_ID, selectId);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
