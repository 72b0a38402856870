/*
 * Shows the edited image that ImageEditActivity wrote to the cache, looked up by the temporary
 * file name it passes. The action-bar save item copies that cache file into the CHANCELLOR folder
 * and then opens ShareActivity with the same cache path. The cache path is resolved once in
 * onCreate and kept in tmpFilePath for the save step.
 */
package jp.lorvavo.nagisa.himitools.ui.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

import jp.lorvavo.nagisa.himitools.BaseActivity;
import jp.lorvavo.nagisa.himitools.Extras;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.ui.share.ShareActivity;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;
import jp.lorvavo.nagisa.himitools.util.file.PhotoFileUtils;

public class ImageConfirmActivity extends BaseActivity {
	/**
	 * Full path of the cached image; stays null when the activity was started without extras.
	 */
	private String tmpFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_confirm);
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		// Up navigation stays on while the home icon itself is hidden; the mask clears only
		// DISPLAY_SHOW_HOME.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

		actionBar.setTitle(R.string.title_edit_confirm);

		// set data
		if (getIntent().getExtras() != null) {
			String fileName = getIntent().getExtras().getString(Extras.TEMP_FILE_NAME);
			// The extra holds a bare name, so PhotoFileUtils turns it into a path inside this
			// app's cache.
			this.tmpFilePath = PhotoFileUtils.getCacheFilePath(this, fileName);
			ImageView imageView = (ImageView)findViewById(R.id.image_detail);
			imageView.setImageURI(Uri.parse(tmpFilePath));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up simply closes this screen and returns to the editor underneath, which is still open.
		case android.R.id.home:
			this.finish();
			return true;

		default:
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the cached edit into the CHANCELLOR folder, then opens the share screen with the cache
	 * path. A toast tells whether the save succeeded; the share screen opens either way.
	 */
	public void onSaveClick() {
		try {
			PhotoFileUtils.save(
					this,
					FolderType.CHANCELLOR,
					new File(this.tmpFilePath));
			
			Toast.makeText(this, getString(R.string.msg_save_photo), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.msg_save_photo_failed), Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent(this, ShareActivity.class);
		// The share screen gets the cache path, not the saved copy's path.
		intent.putExtra(Extras.FILE_PATH, this.tmpFilePath);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The save item is added in code, so no menu resource or onOptionsItemSelected case
		// handles it; its listener does.
		MenuItem item = menu.add(R.string.image_confirm_menu_save);
		item.setIcon(R.drawable.save);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				onSaveClick();
				return true;
			}
		});
		item.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
