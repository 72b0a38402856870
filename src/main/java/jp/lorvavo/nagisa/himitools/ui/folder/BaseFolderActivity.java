/*
 * Base screen for a photo folder. Subclasses supply the title and a FolderType, and the grid shows
 * the photos that the database maps to that folder. When it is started by a share intent, it first
 * imports the sent images in the background and then reloads the grid. In edit mode, set by an
 * intent extra, the footer is hidden and a tap opens the image editor. Otherwise, footer buttons
 * either change what a tap on a photo does or switch to a multi-select mode for deleting or saving
 * to the gallery. The mode decides which action-bar items appear, and refreshDefaultGridView
 * returns everything to DEFAULT.
 */
package jp.lorvavo.nagisa.himitools.ui.folder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.lorvavo.nagisa.himitools.BaseActivity;
import jp.lorvavo.nagisa.himitools.Extras;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.model.photo.PhotoListWrapper;
import jp.lorvavo.nagisa.himitools.ui.image.ImageEditActivity;
import jp.lorvavo.nagisa.himitools.util.GoogleAnalyticsManager;
import jp.lorvavo.nagisa.himitools.util.Utils;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;
import jp.lorvavo.nagisa.himitools.util.file.PhotoFileUtils;
import jp.lorvavo.nagisa.himitools.util.image.AsyncTask;
import jp.lorvavo.nagisa.himitools.view.folder.StaggeredGridView;

/**
 * BaseFolderActivity.<br>
 */
public abstract class BaseFolderActivity extends BaseActivity {

	/** 画像詳細遷移後に戻ってきた際の制御用fragmentCode */
	public static int ACTIVITY_RESULT_IMAGE_DETAIL = 1;

	/** image list adapter */
	protected ImageListAdapter mAdapter;
	/** staggered grid view */
	protected StaggeredGridView mSGV;
	/**
	 * Protected so subclasses can read it; onCreate sets it only when the edit-mode extra is true
	 * and the activity was not started by a share intent.
	 */
	protected boolean isEditMode = false;

	/**
	 * onCreateOptionsMenu reads this, so each change is followed by supportInvalidateOptionsMenu
	 * to rebuild the action bar.
	 */
	private MODE mode = MODE.DEFAULT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_base);

		// init action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// A mask of DISPLAY_SHOW_HOME with a value of 0 clears only the show-home bit and leaves
		// the other display options as they are.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setTitle(getActionBarTitle());


		String action = getIntent().getAction();
		// 外部アプリからの起動かどうか
		boolean isFromOtherApps = false;
		if (action != null) {
			// Only ACTION_SEND and ACTION_SEND_MULTIPLE count as share launches; any other action,
			// or none, opens the folder normally.
			if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE)) {
				isFromOtherApps = true;
			}
		}

		// init list view
		initListView();

		// 外部アプリからの場合は、写真を取り込む
		if (isFromOtherApps) {
			// initListView has to run first, because the import task's onPostExecute replaces the
			// photo list on mAdapter.
			loadFromOtherApps(action);
		}

		// IntentのextraからisEditModeを取得
		Bundle extras = getIntent().getExtras();

		// A share launch never enters edit mode, even with the extra set, and a missing extra
		// reads as false.
		if (!isFromOtherApps && extras != null && extras.getBoolean(Extras.IS_EDIT_MODE, false)) {
            isEditMode = extras.getBoolean(Extras.IS_EDIT_MODE, false);

            View footer = findViewById(R.id.footer_wrap);
	        footer.setVisibility(View.GONE);

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSGV.getLayoutParams();
	        footer.setLayoutParams(params);

			// click event
			mAdapter.setOnClickEvent(editPhotoOnClickListener);
			// adapterに変更を通知
			mAdapter.notifyDataSetChanged();
        }
		else {
			// init footer
			// EDIT PHOTO
			View btnEditPhoto = findViewById(R.id.folder_footer_btn_edit_photo);
			// The edit and share buttons only swap the adapter's tap handler. The mode stays
			// DEFAULT, so no action-bar items appear, and the handler stays until a result comes
			// back or the grid is reset.
			btnEditPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// タップ時の反応を分かりやすくするためTOASTを表示のみ
					Toast.makeText(BaseFolderActivity.this
							, getString(R.string.msg_folder_footer_action_click), Toast.LENGTH_SHORT).show();

					// click event
					mAdapter.setOnClickEvent(editPhotoOnClickListener);
					// adapterに変更を通知
					mAdapter.notifyDataSetChanged();
				}
			});

			// SHARE PHOTO
			View btnShareMedia = findViewById(R.id.folder_footer_btn_share_media);
			btnShareMedia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// タップ時の反応を分かりやすくするためにTOASTの表示のみ
					Toast.makeText(BaseFolderActivity.this
							, getString(R.string.msg_folder_footer_action_click), Toast.LENGTH_SHORT).show();

					// click event
					mAdapter.setOnClickEvent(shareMediaOnClickListener);
					// Adapterに更新を通知
					mAdapter.notifyDataSetChanged();
				}
			});

			// カメラロールに保存共通処理
			View btnSaveGallery = findViewById(R.id.folder_footer_btn_save_camera_roll);
			btnSaveGallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A repeated tap in the same mode does nothing. Otherwise check boxes are
					// shown, a photo tap becomes a no-op, and the menu is rebuilt so the gallery
					// item appears.
					if (mode != MODE.TO_GARALLEY) {
						// チェックボックス表示
						mAdapter.setMultiCheck(true, false);
						mAdapter.setOnClickEvent(notTodoClickListener);
						mAdapter.notifyDataSetChanged();

						mode = MODE.TO_GARALLEY;
						supportInvalidateOptionsMenu();
					}
				}
			});

			// DELETE
			View btnDeletePhoto = findViewById(R.id.folder_footer_btn_delete_photo);
			btnDeletePhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// タップ時の反応を分かりやすくするためTOASTを表示のみ
					Toast.makeText(BaseFolderActivity.this
							, getString(R.string.msg_folder_footer_action_click), Toast.LENGTH_SHORT).show();

					// チェックボックス表示
					if (mode != MODE.DELETE) {
						// Same steps as the gallery button, but setMultiCheck gets true as its
						// second argument and the mode becomes DELETE.
						mAdapter.setMultiCheck(true, true);
						mAdapter.setOnClickEvent(notTodoClickListener);
						mAdapter.notifyDataSetChanged();

						mode = MODE.DELETE;
						supportInvalidateOptionsMenu();
					}
				}
			});
	    }
	}

	@Override
	protected void onResume() {
		// Reports the item count for this folder type on every resume; mAdapter is always set by
		// initListView in onCreate before this runs.
		super.onResume();
		/* GA */
		GoogleAnalyticsManager.sendPhotoCount(this, getFolderType(), mAdapter.getCount());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {
		// Up in the action bar just finishes this activity rather than navigating to a parent
		// screen.
		case android.R.id.home:
			finish();
			retVal = true;
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	/**
	 * 外部アプリからの写真取込処理
	 * @param action
	 */
	private void loadFromOtherApps(final String action) {
		// Uses the app's own AsyncTask type. The dialog and adapter work sits in onPreExecute,
		// onProgressUpdate and onPostExecute, and the file saving sits in doInBackground.
		AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {
			List<Uri> uriList = new ArrayList<Uri>();	// この中に、取り込み対象の画像のuriを格納する
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The URIs are gathered before the dialog is built, so its maximum equals their
				// count. An error while reading the extras is swallowed and keeps what was
				// collected so far, possibly nothing, in which case the maximum is 0 and nothing
				// is imported.
				try {
					if (getIntent().hasExtra(Intent.EXTRA_STREAM)) {
						if (action.equals(Intent.ACTION_SEND)) {
							Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
							uriList.add(uri);
						}
						else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
							ArrayList<Parcelable> list = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
							// Each Parcelable is cast to Uri; another type throws, which ends
							// collection with the URIs gathered so far.
							for (Parcelable p : list) {
								uriList.add((Uri)p);
							}
						}
					}
				}
				catch (Exception e) {}

				// 取り込み進捗を表示
				dialog = new ProgressDialog(BaseFolderActivity.this);
				dialog.setMessage(getString(R.string.msg_now_saving));
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setMax(uriList.size());
				dialog.show();
			}

			@Override
			protected Integer doInBackground(Integer... params) {
				// saved counts only the URIs whose save returned without throwing.
				int saved = 0;
				for (Uri uri : uriList) {
					try {
						PhotoFileUtils.saveImageFromUri(BaseFolderActivity.this, uri);
						saved++;
						// Each saved image advances the bar by one. For example, 3 shared images
						// give a maximum of 3 and three steps. An image that fails is skipped, and
						// the list is still reloaded afterwards.
						publishProgress(1);
					}
					catch (Exception e) {}
				}
				return saved;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				dialog.incrementProgressBy(values[0]);
			}

			@Override
			protected void onPostExecute(Integer integer) {
				super.onPostExecute(integer);
				dialog.dismiss();
				// When fewer images were saved than URIs collected, for example 2 of 3, one
				// failure toast is shown for the whole batch.
				if (integer < uriList.size()) {
					Toast.makeText(BaseFolderActivity.this, R.string.msg_save_photo_failed, Toast.LENGTH_SHORT).show();
				}
				mAdapter.setPhotoList(getPhotoStruct());
				mAdapter.notifyDataSetChanged();
			}
		};

		task.execute();
	}

	/**
	 * ListViewの初期化
	 */
	private void initListView() {
		// init adapter
		mAdapter = new ImageListAdapter(this);
		// The grid starts with what getPhotoStruct reads from the database now; later imports
		// replace the list, and deletions remove entries by file name.
		mAdapter.setPhotoList(getPhotoStruct());
		mAdapter.setActivityResultCodeForImageDelete(ACTIVITY_RESULT_IMAGE_DETAIL);

		 // init staggered grid view
		mSGV = (StaggeredGridView)this.findViewById(R.id.grid);
		mSGV.setColumnCount(4);
		mSGV.setAdapter(mAdapter);
	}

	/**
	 * PhotoListWrapper作成
	 * @return
	 */
	private PhotoListWrapper getPhotoStruct() {
		// Copies each entry of this folder's database map, keys and values unchanged, into a new
		// wrapper in the map's iteration order; an empty map gives an empty wrapper.
		PhotoListWrapper listWrapper = new PhotoListWrapper();
		DatabaseManager databaseManager = DatabaseManager.getInstance(this);
		Map<Photo, List<Photo>> map = databaseManager.findMapByFolder(getFolderType());
		for (Map.Entry<Photo, List<Photo>> entry : map.entrySet()) {
			listWrapper.put(entry.getKey(), entry.getValue());
		}
		return listWrapper;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This runs for every result, so any edit or share tap handler is cleared after returning
		// from another screen.
		super.onActivityResult(requestCode, resultCode, data);

		// イベントを解除して前の状動作に戻す
		mAdapter.setOnClickEvent(null);
		mAdapter.notifyDataSetChanged();

		// Only an OK result whose extras flag a deletion removes the named file from the adapter,
		// resets the grid and mode, and shows the completion alert.
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null && extras.getBoolean(Extras.IS_DELETE, false)) {
				String imageFileName = extras.getString(Extras.IMAGE_FILE_NAME);
				// 削除する
				mAdapter.remove(imageFileName);
				// メッセージを出す
				refreshDefaultGridView();
				Utils.showAlertDialog(this, R.string.msg_delete_photo_completed);
			}
		}

	}

	/*
	 * PHOTO未選択時用OnClickListener
	 */
	private View.OnClickListener notTodoClickListener = new View.OnClickListener() {
		// Installed during multi-select so that a tap on a photo does nothing here.
		@Override
		public void onClick(View v) {
			// 何もしない
		}
	};
	/*
	 * グリッド削除時のConfirmDialog表示（削除イベント）
	 */
	private DialogInterface.OnClickListener deletePhotoOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 削除リストから削除する
			List<Photo> deleteList = mAdapter.getMultiViewList();
			// Each selected photo is deleted from storage and then removed from the adapter by
			// file name. The reset afterwards clears the selection, the tap handler and the mode.
			// The confirm dialog that runs this is shown only when the selection is not empty.
			for (Photo photo : deleteList) {
				// 写真を削除する
				PhotoFileUtils.delete(BaseFolderActivity.this, photo);
				// ImageListAdapter#photoListから削除する
				mAdapter.remove(photo.getFileName());
			}
			refreshDefaultGridView();
		}
	};

	/*
	 * グリッドクリック時のイベント - 画像編集画面遷移
	 */
	private View.OnClickListener editPhotoOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// クリックされたviewのタグからPhotoを取得する
			Photo photo = (Photo)v.getTag();
			// 画像編集画面に遷移する
			Intent intent = new Intent(BaseFolderActivity.this, ImageEditActivity.class);
			// The Photo comes from the tapped view's tag, so this depends on the adapter tagging
			// each cell with its Photo.
			intent.putExtra(Extras.PHOTO, photo);
			// onActivityResult does not check the request code.
			startActivityForResult(intent, ACTIVITY_RESULT_IMAGE_DETAIL);
		}
	};

	/**
	* グリッドクリック時のイベント - 画像共有
	*/
	private View.OnClickListener shareMediaOnClickListener = new View.OnClickListener() {
		// Shares the photo's body file at the path resolved for this context. The handler stays
		// installed, so each further tap shares another photo.
		@Override
		public void onClick(View v) {
			// クリックされたviewのタグからPhotoを取得する
			Photo photo = (Photo)v.getTag();

			// 共有
			Utils.shareMedia(BaseFolderActivity.this, new File(photo.getBodyFilePath(BaseFolderActivity.this)));
		}
	};

	/*
	 * 削除Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Runs again on each invalidate. In DEFAULT mode no items are added, and the method still
		// returns true.
		super.onCreateOptionsMenu(menu);

		if (mode == MODE.DELETE || mode == MODE.TO_GARALLEY) {
			if (mode == MODE.DELETE) {
				// 選択した画像を削除
				MenuItem itemDelete = menu.add(R.string.folder_menu_delete_title);
				itemDelete.setIcon(R.drawable.stamp_edit_finish);
				itemDelete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
		    			// 選択された画像が存在するかチェック
		    			if (mAdapter.getMultiViewList().size() == 0) {
		    				// エラーメッセージを表示
		    				Utils.showAlertDialog(BaseFolderActivity.this, R.string.msg_photo_not_selected);
		    			}
		    			else {
			    			// 確認ダイアログを表示
			    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseFolderActivity.this);
			    			alertDialogBuilder.setMessage(R.string.msg_delete_photo);
			    			alertDialogBuilder.setPositiveButton(R.string.common_ok, deletePhotoOnClickListener);
			    			alertDialogBuilder.setNegativeButton(R.string.common_cancel, null);
			    			AlertDialog alertDialog = alertDialogBuilder.create();
			    			alertDialog.show();
		    			}
						// Returning false lets normal menu dispatch continue. The dialog's OK
						// button runs deletePhotoOnClickListener, and Cancel only closes it.
						return false;
					}
				});
				itemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			 }
			if (mode == MODE.TO_GARALLEY) {
				// 選択した画像をカメラロールに保存
				MenuItem itemToGallery = menu.add(R.string.folder_menu_to_gallery);
				itemToGallery.setIcon(R.drawable.stamp_edit_finish);
				itemToGallery.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// 選択されたPhotoリストのチェック
						if (mAdapter.getMultiViewList().size() == 0) {
							// With nothing selected, in either mode, an alert is shown and the
							// mode is kept so the user can still choose photos.
							Utils.showAlertDialog(BaseFolderActivity.this, R.string.msg_photo_not_selected);
						}
						else {
							// 写真をカメラロールに保存
							saveToGallery();
							// 写真一覧画面に変更
							refreshDefaultGridView();
						}
						return false;
					}
				});
				itemToGallery.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			// キャンセル
			MenuItem item = menu.add(R.string.common_cancel);
			// The cancel item is added in both modes; it returns to DEFAULT without acting on the
			// selection.
			item.setIcon(R.drawable.close);
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// 写真一覧画面に戻す
					refreshDefaultGridView();
					return false;
				}
			});
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}

	/**
	 * カメラロールに保存
	 */
	private void saveToGallery() {
		// If saving to the gallery is not possible, only the failure alert is shown, and the menu
		// handler still resets the grid afterwards.
		if (PhotoFileUtils.canSavePhotoToGallery(BaseFolderActivity.this)) {
			// isSaved starts true and is AND-ed with each result. One failure, for example 2 of 3
			// saved, selects the failure message, while the photos already saved stay saved.
			boolean isSaved = true;
			for (Photo p :mAdapter.getMultiViewList()) {
				// カメラロールに保存
				isSaved &= PhotoFileUtils.savePhotoToGallery(BaseFolderActivity.this, p);
				// Adapterに通知
				mAdapter.notifyDataSetChanged();
			}
			// 写真一覧画面に戻す
			refreshDefaultGridView();
			// カメラロールに保存しました。表示
			Utils.showAlertDialog(BaseFolderActivity.this, isSaved ? R.string.msg_to_save_gallery : R.string.msg_save_photo_failed);
		}
		else {
			Utils.showAlertDialog(BaseFolderActivity.this, R.string.msg_save_photo_failed);
		}
	}

	/**
	 * 画面にgrid viewを表示
	 */
	private void refreshDefaultGridView() {
		// イベントを解除して前の状動作に戻す
		mAdapter.setMultiCheck(false, false);
		// Clearing the tap handler together with the check boxes returns the adapter to its own
		// tap behaviour, and DEFAULT mode leaves the rebuilt menu empty.
		mAdapter.setOnClickEvent(null);
		mAdapter.notifyDataSetChanged();

		// モードを変更
		mode = MODE.DEFAULT;
		supportInvalidateOptionsMenu();
	}

	/**
	 * The title is read once, in onCreate. The folder type selects which photos are loaded and
	 * labels the count reported on resume.
	 */
	protected abstract String getActionBarTitle();
	protected abstract FolderType getFolderType();

	/**
	 * メニューに表示するモード
	 *
	 */
	enum MODE {
		/** 写真一覧画面 */
		DEFAULT(0),
		/** カメラロールに保存 */
		TO_GARALLEY(1),
		/** 削除 */
		DELETE(2);

		private int mode;

		private MODE(int mode) {
			this.mode = mode;
		}

		@SuppressWarnings("unused")
		public int getMode() {
			return mode;
		}
	}
}
