/*
 * Checks the image detail screen, opened from the grid and from the camera. From the grid it shows
 * every photo of the folder in a pager, starting at the tapped one, and its footer edits, shares,
 * saves and deletes the current page. The delete result goes back to the folder, which then shows
 * a completion alert and redraws without the photo.
 */
package jp.lorvavo.nagisa.himitools.ui.image;

import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.widget.*;

import java.io.File;

import jp.lorvavo.nagisa.himitools.*;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.YoshidaFolderActivity;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;
import jp.lorvavo.nagisa.himitools.view.photoview.HackyViewPager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static jp.lorvavo.nagisa.himitools.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The detail opens on the tapped photo, swipes through its folder, edits, shares, saves and deletes. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

    /**
     * Application context used for expected strings and the photos' file paths.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A clean process and mounted storage for each test, so the gallery save can write.
     */
    @Before
    @After
    public void freshProcess() throws Exception {
	TestSupport.resetProcessState();
	ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void opensOnTappedPhotoSwipesEditsSharesSavesAndDeletesFromTheGrid() throws Exception {
	// tapped is one hour after oldest and newest one day after it, so in newest-first order tapped
	// sits at index 1.
	Photo oldest = seedPhoto(FolderType.YOSHIDA, 1772366400000L);
	Photo tapped = seedPhoto(FolderType.YOSHIDA, 1772370000000L);
	Photo newest = seedPhoto(FolderType.YOSHIDA, 1772452800000L);
	YoshidaFolderActivity folder = Robolectric.buildActivity(YoshidaFolderActivity.class).setup().get();
	GridView grid = (GridView) folder.findViewById(R.id.grid);
	tap(grid, tapped);
	ShadowActivity.IntentForResult open = shadowOf(folder).getNextStartedActivityForResult();

	ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, open.intent).setup().get();
	HackyViewPager pager = (HackyViewPager) detail.findViewById(R.id.image_detail_pager);
	assertEquals(3, pager.getAdapter().getCount());
	// The pager opens on the tapped photo's index.
	assertEquals(1, pager.getCurrentItem());
	assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
	// Opened from the grid, the detail has no options menu.
	assertEquals(asList(), menuTitles(detail));
	click(detail, R.id.folder_footer_btn_edit_photo);
	assertEquals(tapped, next(detail).getParcelableExtra("photo"));

	// Index 2 is the last in newest-first order, so share, save and delete below all act on
	// oldest.
	pager.setCurrentItem(2);
	click(detail, R.id.folder_footer_btn_share_media);
	Intent share = next(detail);
	assertEquals(Intent.ACTION_SEND, share.getAction());
	assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
	click(detail, R.id.folder_footer_btn_save_camera_roll);
	assertEquals(app.getString(R.string.msg_save_photo), alertMessage());
	// Saving writes oldest to its external save path.
	assertTrue(new File(oldest.getExternalSavePath(app)).exists());
	ShadowAlertDialog.getLatestAlertDialog().dismiss();

	click(detail, R.id.folder_footer_btn_delete_photo);
	assertEquals(app.getString(R.string.msg_delete_photo), alertMessage());
	// Confirming the delete removes the body file and finishes the detail.
	pressOk();
	assertTrue(detail.isFinishing());
	assertFalse(new File(oldest.getBodyFilePath(app)).exists());
	// The detail's result code and intent are handed back to the folder by hand; the folder shows
	// the completion alert and reloads the grid without oldest.
	shadowOf(folder).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	assertEquals(app.getString(R.string.msg_delete_photo_completed), alertMessage());
	assertEquals(asList(newest.getFileName(), tapped.getFileName()), photos(grid));

	// From the camera's latest-photo bubble: its menu item opens the YOSHIDA folder.
	Intent fromCamera = new Intent(app, ImageDetailActivity.class).putExtra("photo", newest).putExtra("isFromCameraActivity", true);
	ImageDetailActivity camera = Robolectric.buildActivity(ImageDetailActivity.class, fromCamera).setup().get();
	tapMenu(camera, R.string.image_detail_menu_list);
	assertEquals(YoshidaFolderActivity.class, opened(next(camera)));
    }
}
