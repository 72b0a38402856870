/*
 * Drives the folder grid screens through Robolectric and checks what the user would see and what
 * lands on disk and in the database. The first test seeds YOSHIDA photos on two days and then
 * walks the footer modes in turn: plain tap, edit, share, save to gallery, cancelled delete and
 * confirmed delete. The other two tests send images from outside to LEONARD and check the progress
 * dialog, refusal of the app's own file, and that a file which cannot be decoded leaves nothing
 * under the folder's directory. Every test starts and ends with a reset process and mounted
 * external storage.
 */
package jp.lorvavo.nagisa.himitools.ui.folder;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import java.io.File;
import java.util.*;

import jp.lorvavo.nagisa.himitools.*;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.*;
import jp.lorvavo.nagisa.himitools.ui.image.*;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

import org.apache.commons.io.FileUtils;
import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static jp.lorvavo.nagisa.himitools.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The folder grid by day and its footer modes; images shared from other apps go to LEONARD. */
@RunWith(RobolectricTestRunner.class)
public class FolderGridTest {

    /** 2026-03-01 and 2026-03-02 at noon UTC. */
    static final long DAY_A = 1772366400000L, DAY_B = DAY_A + 86400000L;

    /**
     * Application context used to look up the expected strings and the on-disk paths of photos.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestRule utc = utc();

    /**
     * Resets on both sides of each test so that no database, files or dialogs leak between tests;
     * external storage is set to mounted so the gallery saves and the DCIM files can be written.
     */
    @Before
    @After
    public void freshProcess() throws Exception {
	TestSupport.resetProcessState();
	ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void gridByDayAndFooterModesEditShareSaveCancelDelete() throws Exception {
	// a2 comes one hour after a1 on the same day, so that day holds two photos, newest first.
	Photo a1 = seedPhoto(FolderType.YOSHIDA, DAY_A), a2 = seedPhoto(FolderType.YOSHIDA, DAY_A + 3600000L);
	Photo b = seedPhoto(FolderType.YOSHIDA, DAY_B);
	// A LEONARD photo on DAY_B must not show in the YOSHIDA grid, which is why the first header
	// counts only 1.
	seedPhoto(FolderType.LEONARD, DAY_B + 1);
	YoshidaFolderActivity folder = Robolectric.buildActivity(YoshidaFolderActivity.class).setup().get();
	ShadowActivity screen = shadowOf(folder);
	GridView grid = (GridView) folder.findViewById(R.id.grid);
	String nb = b.getFileName(), na1 = a1.getFileName(), na2 = a2.getFileName();
	// Rows are four cells wide: each day starts with its header padded by three fillers, then its
	// photos padded to four. The newer day comes first, and within a day a2 comes before a1.
	assertEquals(asList("03.02 2026 1枚", "-", "-", "-", nb, "-", "-", "-",
		"03.01 2026 2枚", "-", "-", "-", na2, na1, "-", "-"), cells(grid));

	// In the default mode a tap opens the detail for a result and passes the tapped photo.
	tap(grid, a2);
	ShadowActivity.IntentForResult detail = screen.getNextStartedActivityForResult();
	assertEquals(ImageDetailActivity.class, opened(detail.intent));
	assertEquals(a2, detail.intent.getParcelableExtra("photo"));

	click(folder, R.id.folder_footer_btn_edit_photo);
	tap(grid, b);
	Intent edit = next(folder);
	assertEquals(ImageEditActivity.class, opened(edit));
	assertEquals(b, edit.getParcelableExtra("photo"));
	// Handing back a cancelled result returns the folder to a state where the next footer button
	// still works.
	screen.receiveResult(edit, Activity.RESULT_CANCELED, null);

	click(folder, R.id.folder_footer_btn_share_media);
	tap(grid, a1);
	Intent share = next(folder);
	// The shared stream points at a real file with content, not just a name.
	assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	screen.receiveResult(share, Activity.RESULT_CANCELED, null);

	click(folder, R.id.folder_footer_btn_save_camera_roll);
	assertEquals(asList(app.getString(R.string.folder_menu_to_gallery), app.getString(R.string.common_cancel)), menuTitles(folder));
	tapMenu(folder, R.string.folder_menu_to_gallery);
	// Choosing save with nothing selected gives the not-selected alert instead of saving.
	assertEquals(app.getString(R.string.msg_photo_not_selected), alertMessage());
	ShadowAlertDialog.getLatestAlertDialog().dismiss();
	// a2 is tapped twice, so its selection toggles off and only b and a1 stay selected, which
	// photos() marks with a trailing star.
	for (Photo photo : asList(a1, b, a2, a2)) {
	    tap(grid, photo);
	}
	assertEquals(asList(nb + "*", na2, na1 + "*"), photos(grid));
	tapMenu(folder, R.string.folder_menu_to_gallery);
	assertEquals(app.getString(R.string.msg_to_save_gallery), alertMessage());
	// Only the two selected photos are written to their external save paths.
	assertTrue(new File(a1.getExternalSavePath(app)).exists() && new File(b.getExternalSavePath(app)).exists());
	assertFalse(new File(a2.getExternalSavePath(app)).exists());
	// After the save the stars are gone and no menu titles remain, so the mode has ended.
	assertEquals(asList(nb, na2, na1), photos(grid));
	assertEquals(asList(), menuTitles(folder));

	click(folder, R.id.folder_footer_btn_delete_photo);
	tap(grid, b);
	// Cancel from the delete menu keeps every photo and leaves the selection mode, so the next tap
	// on b opens the detail again.
	tapMenu(folder, R.string.common_cancel);
	assertEquals(asList(nb, na2, na1), photos(grid));
	tap(grid, b);
	assertEquals(ImageDetailActivity.class, opened(next(folder)));

	click(folder, R.id.folder_footer_btn_delete_photo);
	tap(grid, b);
	tap(grid, a1);
	tapMenu(folder, R.string.folder_menu_delete_title);
	assertEquals(app.getString(R.string.msg_delete_photo), alertMessage());
	pressOk();
	// Deleting b and a1 removes the whole DAY_B group, and the DAY_A header now counts one photo.
	assertEquals(asList("03.01 2026 1枚", "-", "-", "-", na2, "-", "-", "-"), cells(grid));
	// Both the body of b and the thumbnail of a1 must be gone from disk.
	assertFalse(new File(b.getBodyFilePath(app)).exists() || new File(a1.getThumbFilePath(app)).exists());
	assertEquals(asList(a2), DatabaseManager.getInstance(app).findListByFolder(FolderType.YOSHIDA));
    }

    @Test
    public void sharedImagesGoToLeonardWithProgressAndFilesOfTheAppAreRefused() throws Exception {
	// These two files lie outside the app's storage, so they stand for images from another app.
	File first = new File(Environment.getExternalStorageDirectory(), "DCIM/first.jpg");
	File second = new File(Environment.getExternalStorageDirectory(), "DCIM/second.jpg");
	FileUtils.writeStringToFile(first, "first", "UTF-8");
	FileUtils.writeStringToFile(second, "second", "UTF-8");
	// The body file of a photo the app already holds; sharing it must be refused.
	File own = new File(seedPhoto(FolderType.YOSHIDA, DAY_A).getBodyFilePath(app));
	Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(
		Intent.EXTRA_STREAM, new ArrayList<Uri>(asList(Uri.fromFile(first), Uri.fromFile(own))));
	Intent single = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(second));

	List<String> shown = null;
	for (Intent shared : asList(multiple, single)) {
	    // Resolving with the package set checks that the manifest sends both SEND and
	    // SEND_MULTIPLE image intents to LeonardFolderActivity.
	    String target = app.getPackageManager().resolveActivity(shared.setPackage(app.getPackageName()), 0).activityInfo.name;
	    assertEquals(LeonardFolderActivity.class.getName(), target);
	    LeonardFolderActivity folder = Robolectric.buildActivity(LeonardFolderActivity.class, shared.setClassName(app, target)).setup().get();
	    final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
	    assertEquals(app.getString(R.string.msg_now_saving), shadowOf(progress).getMessage().toString());
	    // The maximum counts every shared stream, but in both cases the progress stops at 1: the
	    // multiple intent has one refused item, the single one has a single item.
	    assertEquals(shared == multiple ? 2 : 1, progress.getMax());
	    assertTrue(TestSupport.idleUntil(() -> !progress.isShowing()));
	    assertEquals(1, progress.getProgress());
	    // Only the grid from the last run is kept, by which time it holds both imports.
	    shown = photos((GridView) folder.findViewById(R.id.grid));
	    // Keeps the two imports a few milliseconds apart, so the order checked below does not rest
	    // on a tie.
	    Thread.sleep(5);
	}
	List<Photo> leonard = DatabaseManager.getInstance(app).findListByFolder(FolderType.LEONARD);
	// The grid lists the LEONARD photos in the database's order, and the earlier import, holding
	// "first", comes second.
	assertEquals(asList(leonard.get(0).getFileName(), leonard.get(1).getFileName()), shown);
	assertEquals("first", FileUtils.readFileToString(new File(leonard.get(1).getBodyFilePath(app)), "UTF-8"));
	// The refused own file adds no new YOSHIDA row.
	assertEquals(1, DatabaseManager.getInstance(app).findListByFolder(FolderType.YOSHIDA).size());
    }

    @Test
    public void aSharedFileThatIsNoImageLeavesNoFileBehind() throws Exception {
	ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, what is no image decodes to null
	// A real 64 by 48 JPEG that decodes.
	File image = EditorTestSupport.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), 64, 48);
	// Text under an image name; it must fail to decode.
	File text = new File(Environment.getExternalStorageDirectory(), "DCIM/b.jpg");
	FileUtils.writeStringToFile(text, "no image", "UTF-8");
	Intent shared = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, LeonardFolderActivity.class).putParcelableArrayListExtra(
		Intent.EXTRA_STREAM, new ArrayList<Uri>(asList(Uri.fromFile(image), Uri.fromFile(text))));
	Robolectric.buildActivity(LeonardFolderActivity.class, shared).setup();
	final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
	assertTrue(TestSupport.idleUntil(() -> !progress.isShowing()));
	Photo imported = DatabaseManager.getInstance(app).findListByFolder(FolderType.LEONARD).get(0);
	// The only files left under the leonard directory are the body and thumbnail of the one photo
	// that was imported, so the failed item leaves no partial file.
	assertEquals(new HashSet<File>(asList(new File(imported.getBodyFilePath(app)), new File(imported.getThumbFilePath(app)))),
		new HashSet<File>(FileUtils.listFiles(new File(app.getFilesDir(), "leonard"), null, true)));
    }
}
