package jp.lorvavo.nagisa.himitools.ui.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.Screens;
import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.YoshidaFolderActivity;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;
import jp.lorvavo.nagisa.himitools.view.photoview.HackyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the detail opens on the tapped photo, swipes through its folder, edits, shares, saves and deletes. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
	TestSupport.resetProcessState();
	ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void opensOnTappedPhotoSwipesEditsSharesSavesAndDeletesFromTheGrid() throws Exception {
	Photo oldest = Screens.seedPhoto(FolderType.YOSHIDA, 1772366400000L);
	Photo tapped = Screens.seedPhoto(FolderType.YOSHIDA, 1772370000000L);
	Photo newest = Screens.seedPhoto(FolderType.YOSHIDA, 1772452800000L);
	YoshidaFolderActivity folder = Robolectric.buildActivity(YoshidaFolderActivity.class).setup().get();
	GridView grid = (GridView) folder.findViewById(R.id.grid);
	Screens.tap(grid, tapped);
	ShadowActivity.IntentForResult open = shadowOf(folder).getNextStartedActivityForResult();

	ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, open.intent).setup().get();
	HackyViewPager pager = (HackyViewPager) detail.findViewById(R.id.image_detail_pager);
	assertEquals(3, pager.getAdapter().getCount());
	assertEquals(1, pager.getCurrentItem());
	assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
	assertEquals(Arrays.asList(), Screens.menuTitles(detail));
	detail.findViewById(R.id.folder_footer_btn_edit_photo).performClick();
	assertEquals(tapped, shadowOf(detail).getNextStartedActivity().getParcelableExtra("photo"));

	pager.setCurrentItem(2);
	detail.findViewById(R.id.folder_footer_btn_share_media).performClick();
	Intent share = shadowOf(detail).getNextStartedActivity();
	assertEquals(Intent.ACTION_SEND, share.getAction());
	assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
	detail.findViewById(R.id.folder_footer_btn_save_camera_roll).performClick();
	assertEquals(app.getString(R.string.msg_save_photo), Screens.alertMessage());
	assertTrue(new File(oldest.getExternalSavePath(app)).exists());
	ShadowAlertDialog.getLatestAlertDialog().dismiss();

	detail.findViewById(R.id.folder_footer_btn_delete_photo).performClick();
	assertEquals(app.getString(R.string.msg_delete_photo), Screens.alertMessage());
	Screens.pressOk();
	assertTrue(detail.isFinishing());
	assertFalse(new File(oldest.getBodyFilePath(app)).exists());
	assertEquals(Arrays.asList(newest, tapped), DatabaseManager.getInstance(app).findListByFolder(FolderType.YOSHIDA));
	shadowOf(folder).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	assertEquals(app.getString(R.string.msg_delete_photo_completed), Screens.alertMessage());
	assertEquals(Arrays.asList(newest.getFileName(), tapped.getFileName()), Screens.photos(Screens.cells(grid)));

	// From the camera's latest-photo bubble: its menu item opens the YOSHIDA folder.
	Intent fromCamera = new Intent(app, ImageDetailActivity.class).putExtra("photo", newest).putExtra("isFromCameraActivity", true);
	ImageDetailActivity camera = Robolectric.buildActivity(ImageDetailActivity.class, fromCamera).setup().get();
	assertEquals(0, ((HackyViewPager) camera.findViewById(R.id.image_detail_pager)).getCurrentItem());
	Screens.tapMenu(camera, R.string.image_detail_menu_list);
	assertEquals(YoshidaFolderActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }
}
