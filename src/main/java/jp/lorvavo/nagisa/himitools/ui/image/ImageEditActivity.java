/*
 * Lets the user place stickers over a photo and saves the result as a new image. On the first
 * global layout the photo is decoded, scaled down and rotated to fit the edit area, and becomes
 * the background of a HistoricalFrameLayout sized to it. Stickers picked in StickerListActivity
 * come back through onActivityResult and are added to that frame as EditPhotoView children; flip,
 * trash and undo then act on the frame and its history. Finishing captures the frame's drawing as
 * a bitmap, stores it in the cache under a time-based name and opens ImageConfirmActivity with
 * that name. mPhotoFrame is only set once the first layout pass has loaded the image.
 */
package jp.lorvavo.nagisa.himitools.ui.image;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.lorvavo.nagisa.himitools.BaseActivity;
import jp.lorvavo.nagisa.himitools.Consts;
import jp.lorvavo.nagisa.himitools.Extras;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.ui.image.stamp.StickerListActivity;
import jp.lorvavo.nagisa.himitools.util.GoogleAnalyticsManager;
import jp.lorvavo.nagisa.himitools.util.file.PhotoFileUtils;
import jp.lorvavo.nagisa.himitools.view.image.EditPhotoView;
import jp.lorvavo.nagisa.himitools.view.image.HistoricalFrameLayout;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ImageEditActivity extends BaseActivity {

	/**
	 * Intent extra key, with its value, that tells StickerListActivity it was opened from this
	 * editor.
	 */
	private static final String STICKERSHOP_START = "stickershop_start";
	private static final int STICKERSHOP_START_BY_EDIT = 1; //編集画面からのスタンプショップ遷移
	private ImageButton mFlipButton;
	private HistoricalFrameLayout mPhotoFrame;
	private ImageButton btnTrash;
	private ImageButton btnUndo;
	private ImageButton btnAddStamp;
    /**
     * Last captured frame image; only filled by onFinish.
     */
    private Bitmap screenshot;
    
    /**
     * Set once the background is loaded so later layout passes skip the decode.
     */
    private boolean layouted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_photo);
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

		actionBar.setTitle(R.string.title_image_edit);
		// With the mask set to DISPLAY_USE_LOGO only that flag changes, leaving the earlier home
		// settings as they were.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_USE_LOGO);
		actionBar.setIcon(android.R.drawable.ic_menu_add);
		
		// スクリーンサイズに合わせる
		RelativeLayout mainframe = (RelativeLayout)findViewById(R.id.main_frame);
		ViewTreeObserver observer = mainframe.getViewTreeObserver();
		// The listener stays registered for every layout pass; the layouted flag makes the load
		// run once.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            ImageEditActivity.this.onGlobalLayout();
	        }
	    });

		mFlipButton = (ImageButton) findViewById(R.id.flip_btn);
		mFlipButton.setOnClickListener(new OnFlipChangeListener());
		// Flip starts hidden and trash and undo disabled until activateButtons runs after a
		// sticker is placed.
		mFlipButton.setVisibility(View.GONE);

		btnTrash = (ImageButton) findViewById(R.id.edit_btn_delete);
		btnTrash.setOnClickListener(new OnTrashClickListener());
		btnTrash.setEnabled(false);
		
		btnUndo = (ImageButton) findViewById(R.id.edit_btn_undo);
		btnUndo.setOnClickListener(new OnUndoClickListener());
		btnUndo.setEnabled(false);

		btnAddStamp = (ImageButton) findViewById(R.id.edit_btn_stamp);
		btnAddStamp.setOnClickListener(new OnAddStampClickListener());

		
	}

	/**
	 * 編集対象のファイルを取得。
	 * 編集対象のファイルはミーチャンもしくはものしみ画面から呼び出されるため呼び出し元毎に条件分岐を行う
	 * @return 編集対象のファイル
	 */
	public File getEditFile() {
		Intent data = this.getIntent();
		// Read from getExtras(), so the editor must always be started with extras;
		// ImageDetailActivity omits this key, which gives false.
		boolean isFromTopActivity = data.getExtras().getBoolean(Extras.IS_FROM_TOP_ACTIVITY, false);
		File file;
		if (isFromTopActivity) {
			// ミーチャンから来た場合
			file = new File(data.getExtras().getString(Extras.FILE_PATH));
		} else {
			// ミーチャン以外の場合
			Photo photo = data.getExtras().getParcelable(Extras.PHOTO);
			file = new File(photo.getBodyFilePath(this));
		}
		return file;
	}

	/**
	 * 編集画面の領域一杯にイメージを縮小して描画するために効率化を図りつつ元画像を読み込むメソッド
	 */
	public Bitmap decodeBitmapFromEditFile(boolean swapSize, int editframewidth, int editframeheight) {
		Bitmap ret = null;
		InputStream inputStream = null;
		try {
			File file = getEditFile();
			inputStream = FileUtils.openInputStream(file);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This first pass reads only the size, which consumes the stream; hence the file is
			// reopened below for the real decode.
			BitmapFactory.decodeStream(inputStream, null, options);
			
			// With swapSize the width and height are swapped so they compare with the frame as the
			// image will look after rotation.
			int imageWidth = swapSize ? options.outHeight: options.outWidth;
			int imageHeight = swapSize ? options.outWidth : options.outHeight;
			int inSampleSize = 1;
			
			// 縦横混在している可能性のある画像を取り込む
			if (imageHeight > editframeheight || imageWidth > editframewidth) {
				// Landscape images sample by height, others by width; e.g. 4000x3000 against a
				// 1701-high frame gives round(1.76) = 2 and a 2000x1500 decode.
				if (imageWidth > imageHeight) {
					inSampleSize = Math.round((float)imageHeight / (float)editframeheight);
				} else {
					inSampleSize = Math.round((float)imageWidth / (float)editframewidth);
				}
			}
			
			inputStream.close();
			// BitmapFactory treats a sample size below 1 as 1, so a rounded 0 decodes at full
			// size.
			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			inputStream = FileUtils.openInputStream(file);
			ret = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the stream if an exception left it open; closing it twice is harmless here.
			IOUtils.closeQuietly(inputStream);
		}
		return ret;
	}
	
	/**
	 * 読み込んだイメージが角度情報を保持しており、尚且つ縦横反転であるにもかかわらず 正となっている場合に再計算を行う
	 */
	public Bitmap resizeBitmap(boolean swapSize, Bitmap backImg, int degree, int editframewidth, int editframeheight) {
		// The matrix rotates first and then scales uniformly, so the aspect ratio is kept and the
		// output has the rotated dimensions. An image taller for its width than the frame is fitted
		// to the frame height, and anything else to the frame width. For example, 1333x1000 in a
		// 1080-wide frame scales by 1080/1333 ≈ 0.81, giving 1080x810.
		Bitmap bitmap = null;
		if (backImg == null) {
			return null;
		}
		else{
			// imgh and imgw are the sizes after rotation, matching the frame's orientation for the
			// comparison below.
			int imgh = swapSize ? backImg.getWidth() : backImg.getHeight();
			int imgw = swapSize ? backImg.getHeight() : backImg.getWidth();
			Matrix mtrx = new Matrix();
			mtrx.postRotate(degree);
			
			// Swapped example: a 1333x1000 decode turned 90 degrees has imgh 1333 and imgw 1000;
			// 1.33 is not above 1701/1080 = 1.575, so it scales by 1.08 to 1080x1440.
			if ((float)imgh / (float)imgw > (float)editframeheight / (float)editframewidth) {
				mtrx.postScale((float)editframeheight /(float)imgh,(float)editframeheight / (float)imgh);
			} else {
				mtrx.postScale((float)editframewidth/ (float)imgw,(float)editframewidth / (float) imgw);
			} 
			bitmap = Bitmap.createBitmap(backImg, 0, 0,
					backImg.getWidth(), backImg.getHeight(), mtrx,
					false);
		}
		return bitmap;
	}
	
	/**
	 * レイアウトが決定した時点でイベントを発行する
	 */
	public void onGlobalLayout(){
		if (!this.layouted) {
			RelativeLayout editPart = (RelativeLayout)findViewById(R.id.main_frame);
			int tmph = editPart.getHeight();
			int tmpw = editPart.getWidth();
			// The shorter side is always treated as the frame width, so the edit area is handled
			// as portrait, e.g. 1080x1701 in either orientation.
			int editframewidth = (tmph > tmpw) ? tmpw : tmph;
			int editframeheight = (tmph > tmpw) ? tmph : tmpw;
			boolean swapSize = false;
			int degree = 0;
			if (this.getIntent().getExtras() != null) {
				// Only 90 and 270 swap sides; 0, 180 and any other angle keep the stored width and
				// height.
				degree = this.getIntent().getExtras().getInt(Extras.DEGREE, 0);
				// 回転角度が90,270度はどちらも縦画面なので解りづらいが縦横を逆転させる。
				swapSize = degree == 90 || degree == 270; // 高さとと幅が逆転している

			}
			// Both steps run with the same swapSize and frame size so the sampling and the final
			// scale agree.
			Bitmap backImg = decodeBitmapFromEditFile(swapSize, editframewidth, editframeheight);
			backImg = resizeBitmap(swapSize, backImg, degree, editframewidth, editframeheight);
			if (backImg == null) {
				// The file is missing or is no image: there is nothing to edit.
				finish();
				return;
			}
			mPhotoFrame = (HistoricalFrameLayout) findViewById(R.id.photo_frame);
			ViewGroup.LayoutParams lp = mPhotoFrame.getLayoutParams();
			// The frame is made exactly the fitted image size, so stickers and the captured result
			// cover the photo only.
			lp.width = backImg.getWidth();
			lp.height = backImg.getHeight();
			mPhotoFrame.setLayoutParams(lp);

			ImageView backGround = (ImageView) findViewById(R.id.background);
			backGround.setImageBitmap(backImg);
			
			// Set after the frame is sized; if the load fails above the activity finishes instead
			// and the flag stays false.
			this.layouted = true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes through the same exit confirmation as the back key.
			alertBackBtnPressed();
			return true;

		default:
		}
		return super.onOptionsItemSelected(item);
	}

	private void hideEditButtons(){
		// Only the flip button is hidden here; callers disable trash and undo themselves where
		// needed.
		mFlipButton.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(R.string.image_edit_menu_fin);
		item.setIcon(R.drawable.stamp_edit_finish);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				onFinish();
				// Returning false leaves the click unconsumed after onFinish has run.
				return false;
			}
		});
		item.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	public void onFinish() {
        // Turning the cache off and on drops any earlier cache, so getDrawingCache draws the frame
        // as it is now.
        mPhotoFrame.setDrawingCacheEnabled(false);
        mPhotoFrame.setDrawingCacheEnabled(true);
        // The bitmap is taken before destroyDrawingCache runs two lines below.
        screenshot = Bitmap.createBitmap(mPhotoFrame.getDrawingCache());

        // The current millisecond time serves as the cache file name that ImageConfirmActivity
        // later resolves.
        String tmpName = String.valueOf(System.currentTimeMillis());

        // Saving happens before the confirm screen opens; this editor stays in the back stack
        // beneath it.
        PhotoFileUtils.saveBitmapToCache(this, tmpName, this.screenshot);
        mPhotoFrame.destroyDrawingCache();

		// 確認画面へ
		
		GoogleAnalyticsManager.sendEvent(this,"スタンプ編集画面", "保存");
		Intent intent = new Intent(this, ImageConfirmActivity.class);
		intent.putExtra(Extras.TEMP_FILE_NAME,tmpName);
		startActivity(intent);
	}

	// バックボタンを押されたイベントを奪う
	@Override
	public void onBackPressed() {
	    // Back never closes the editor directly; only Yes in the dialog finishes it.
	    alertBackBtnPressed();    // バックボタンを押された時の処理
	}

	private void alertBackBtnPressed() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg_confirm_exit_edit_activity)
                .setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // アラートダイアログを閉じる
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    	// Finishing discards all placed stickers; nothing from the edit is saved.
                    	finish();
                    }
                }).show();
	}


	@Override
	protected void onActivityResult(int reqCd, int resultCd, Intent data) {

		// Request code 0 is the sticker list started by OnAddStampClickListener. Other codes and
		// non-OK results are ignored.
		switch (reqCd) {
		case 0: {
			// 編集画面からのスタンプ一覧
			switch (resultCd) {
			case RESULT_OK:
				putStickerBitmapToEditPhotoView(data);
				break;
			default:
			}
		}
			break;
		default:
		}
	}

	private void putStickerBitmapToEditPhotoView(Intent data) {
		Bundle bundle = data.getExtras();
		// The margin, default flag and sticker id all come from StickerListActivity's result
		// bundle.
		float margin = bundle.getFloat(Extras.MARGIN);
		boolean isDefault = bundle.getBoolean(Consts.LIST_TO_EDIT_IS_DEFAULT);
		int fileId = bundle.getInt(Consts.LIST_TO_EDIT_SELECT_STICKER_ID,0);
		Bitmap bitmap = null;
		try{
			if(isDefault){
				// Only default stickers are decoded, from a resource id; otherwise the bitmap
				// stays null and is passed to EditPhotoView as is.
				bitmap = BitmapFactory.decodeResource(getResources(), fileId);
			}
			EditPhotoView editPhotoView = new EditPhotoView(this, bitmap, this.mPhotoFrame);
			editPhotoView.setMargin(margin);
			this.mPhotoFrame.addView(editPhotoView);
			// The new sticker becomes the selected view, so flip and trash act on it next.
			this.mPhotoFrame.setSelectedView(editPhotoView);

		}catch (Exception e) {
			e.printStackTrace();
		}
		// ボタンを活性化
		activateButtons();
	}

	private void activateButtons() {
		mFlipButton.setVisibility(View.VISIBLE);
		btnTrash.setEnabled(true);
		btnUndo.setEnabled(true);
	}

	private class OnFlipChangeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Does nothing when no sticker is selected.
			EditPhotoView view = mPhotoFrame.getSelectedView();
			if (view != null) {
				view.flipHorizontal();
				// 反転の履歴
				mPhotoFrame.addHistory(view, HistoricalFrameLayout.VIEW_UPDATE);				
			}
		}
	}



	private class OnAddStampClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(ImageEditActivity.this, StickerListActivity.class);
			i.putExtra(STICKERSHOP_START, STICKERSHOP_START_BY_EDIT);
			// Request code 0 is the one onActivityResult matches to add the returned sticker.
			startActivityForResult(i, 0);
		}

	}

	private class OnUndoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mPhotoFrame.undo();	
			// Once undo leaves the frame empty, the controls return to their state before the
			// first sticker was placed.
			if (mPhotoFrame.isEmpty()) {
				hideEditButtons();
				btnTrash.setEnabled(false);
				btnUndo.setEnabled(false);
			}
		}
	}

	private class OnTrashClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mPhotoFrame.removeSelectedView();
			// Only the flip button is hidden when the last sticker is removed; trash and undo stay
			// enabled.
			if (mPhotoFrame.getChildCount() == 0) {
				hideEditButtons();
			}
		}
	}

}
