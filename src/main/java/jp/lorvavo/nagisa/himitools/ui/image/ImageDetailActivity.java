/*
 * Pages through every photo stored under the same folder type as the photo passed in, starting on
 * that photo, and lets the user edit, share, save to the gallery or delete whichever page is
 * showing. The folder's list is loaded once from DatabaseManager and given to both the pager
 * adapter and getCurrentItem, so a pager index is also an index into items. Deleting does not
 * refresh the pager: it removes the files, reports the deleted name back to the caller through the
 * activity result and closes the screen.
 */
package jp.lorvavo.nagisa.himitools.ui.image;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.List;

import jp.lorvavo.nagisa.himitools.BaseActivity;
import jp.lorvavo.nagisa.himitools.Extras;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.YoshidaFolderActivity;
import jp.lorvavo.nagisa.himitools.util.Utils;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;
import jp.lorvavo.nagisa.himitools.util.file.PhotoFileUtils;
import jp.lorvavo.nagisa.himitools.view.photoview.HackyViewPager;

public class ImageDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The photo the screen was opened on; only used to pick the folder and the first page.
	 */
	private Photo photo;
	private HackyViewPager pager;
	/**
	 * Photos of the folder in pager order; shared with the adapter, so it must not be reordered
	 * while shown.
	 */
	private List<Photo> items;
	private FolderType type;
	/**
	 * Decides whether onCreateOptionsMenu adds the folder-list item.
	 */
	private boolean isFromCameraActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

		actionBar.setTitle(R.string.title_image_detail);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.photo = extras.getParcelable(Extras.PHOTO);

			// The folder is taken from the photo itself, so paging never leaves that photo's
			// folder.
			this.type = FolderType.find(photo.getFolderType());

			// 本人画面経由かどうか
			this.isFromCameraActivity = extras.getBoolean(Extras.IS_FROM_CAMERA);
		}
		DatabaseManager manager = DatabaseManager.getInstance(this);
		this.items = manager.findListByFolder(type);

		this.pager = (HackyViewPager) findViewById(R.id.image_detail_pager);
		ImageDetailAdapter adapter = new ImageDetailAdapter(this, this.items, this.pager);
		pager.setAdapter(adapter);
		// indexOf matches by Photo.equals; a result of 0 or -1 (not found) leaves the pager on its
		// first page.
		int index = this.items.indexOf(this.photo);
		if (index > 0) {
			pager.setCurrentItem(index);
		}

		// ボタンイベント
		View[] views = new View[] {
				findViewById(R.id.folder_footer_btn_edit_photo),
				findViewById(R.id.folder_footer_btn_share_media),
				findViewById(R.id.folder_footer_btn_save_camera_roll),
				findViewById(R.id.folder_footer_btn_delete_photo)
		};
		// All four footer buttons share one listener and are told apart by id in onClick.
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	private Photo getCurrentItem() {
		int index = this.pager.getCurrentItem();
		// Valid because the adapter was built on this same list, e.g. page 3 is items.get(3).
		return this.items.get(index);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// 本人画面からきた場合のみアイテム一覧がある
		if (this.isFromCameraActivity) {
			MenuItem itemToList = menu.add(R.string.image_detail_menu_list);
			itemToList.setIcon(R.drawable.folder_detail_list);
			itemToList.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					Intent intent = new Intent(ImageDetailActivity.this, YoshidaFolderActivity.class);
					startActivity(intent);
					// Returning false leaves the click unconsumed after the folder screen has been
					// started.
					return false;
				};
			});
			itemToList.setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return true;
	}


	public void editPhoto() {
		Photo photo = getCurrentItem();

		Intent intent = new Intent(this, ImageEditActivity.class);
		intent.putExtra(Extras.PHOTO, photo);
		// Without IS_FROM_TOP_ACTIVITY the editor falls back to the PHOTO extra to find the file.
		intent.putExtra(Extras.IS_FROM_CAMERA, false); //本人画面から来たかどうか
		startActivity(intent);
	}


	public void deletePhoto() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ImageDetailActivity.this);

        // Only the OK button deletes; cancel passes a null listener and just closes the dialog.
        alertDialogBuilder
                .setMessage(R.string.msg_delete_photo)
                .setPositiveButton(R.string.common_ok, deletePhotoOnClickListener)
                .setNegativeButton(R.string.common_cancel, null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

	}

    /**
     * 表示しているイメージを削除する
     */
    private DialogInterface.OnClickListener deletePhotoOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The photo is read when OK is pressed, so it is the page showing at that moment.
            Photo photo = getCurrentItem();
            PhotoFileUtils.delete(ImageDetailActivity.this, photo);
            // 一つ前のActivityにイメージが消えた事を返す
            final Intent data = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putBoolean(Extras.IS_DELETE, true);
            // The file name lets the previous screen find which item to drop from its own list.
            bundle.putString(Extras.IMAGE_FILE_NAME, photo.getFileName());
            data.putExtras(bundle);
            ImageDetailActivity.this.setResult(RESULT_OK, data);
            ImageDetailActivity.this.finish();
        }
    };



	public void saveCameraRoll() {

		// Checked first so an unusable gallery is reported without touching the photo.
		if (!PhotoFileUtils.canSavePhotoToGallery(this)) {
			Utils.showAlertDialog(this, R.string.msg_save_photo_failed);
			return;
		}

		final Photo photo = getCurrentItem();
		boolean isSaved = PhotoFileUtils.savePhotoToGallery(this, photo);
		Utils.showAlertDialog(this, isSaved ? R.string.msg_save_photo : R.string.msg_save_photo_failed);

	}

	public void shareMedia() {
		Photo photo = getCurrentItem();
		// Shares the photo's body file, the same file the editor opens for a stored photo.
		Utils.shareMedia(this, new File(photo.getBodyFilePath(this)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.folder_footer_btn_edit_photo:
			editPhoto();
			break;
		case R.id.folder_footer_btn_share_media:
			shareMedia();
			break;
		case R.id.folder_footer_btn_save_camera_roll:
			saveCameraRoll();
			break;
			case R.id.folder_footer_btn_delete_photo:
			deletePhoto();
			break;
		default:
			break;
		}
	}
}
