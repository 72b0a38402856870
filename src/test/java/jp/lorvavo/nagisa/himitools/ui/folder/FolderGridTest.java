package jp.lorvavo.nagisa.himitools.ui.folder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.time.Duration;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.Screens;
import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.LeonardFolderActivity;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.YoshidaFolderActivity;
import jp.lorvavo.nagisa.himitools.ui.image.ImageDetailActivity;
import jp.lorvavo.nagisa.himitools.ui.image.ImageEditActivity;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the folder grid by day and its footer modes; images shared from other apps go to LEONARD. */
@RunWith(RobolectricTestRunner.class)
public class FolderGridTest {

    /** 2026-03-01 and 2026-03-02 at noon UTC. */
    static final long DAY_A = 1772366400000L, DAY_B = DAY_A + 86400000L;

    private final Context app = RuntimeEnvironment.getApplication();
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
	TestSupport.resetProcessState();
	zone = TimeZone.getDefault();
	TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
	TimeZone.setDefault(zone);
    }

    @Test
    public void gridByDayAndFooterModesEditShareSaveCancelDelete() throws Exception {
	Photo a1 = Screens.seedPhoto(FolderType.YOSHIDA, DAY_A);
	Photo a2 = Screens.seedPhoto(FolderType.YOSHIDA, DAY_A + 3600000L);
	Photo b = Screens.seedPhoto(FolderType.YOSHIDA, DAY_B);
	Screens.seedPhoto(FolderType.LEONARD, DAY_B + 1);
	ActivityController<YoshidaFolderActivity> controller = Robolectric.buildActivity(YoshidaFolderActivity.class).setup();
	YoshidaFolderActivity folder = controller.get();
	ShadowActivity screen = shadowOf(folder);
	GridView grid = (GridView) folder.findViewById(R.id.grid);
	String nb = b.getFileName(), na1 = a1.getFileName(), na2 = a2.getFileName();
	assertEquals(Arrays.asList("03.02 2026 1枚", "-", "-", "-", nb, "-", "-", "-",
		"03.01 2026 2枚", "-", "-", "-", na2, na1, "-", "-"), Screens.cells(grid));

	Screens.tap(grid, a2);
	ShadowActivity.IntentForResult detail = screen.getNextStartedActivityForResult();
	assertEquals(ImageDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
	assertEquals(na2, ((Photo) detail.intent.getParcelableExtra("photo")).getFileName());
	assertEquals(BaseFolderActivity.ACTIVITY_RESULT_IMAGE_DETAIL, detail.requestCode);

	folder.findViewById(R.id.folder_footer_btn_edit_photo).performClick();
	assertEquals(app.getString(R.string.msg_folder_footer_action_click), ShadowToast.getTextOfLatestToast());
	Screens.tap(grid, b);
	Intent edit = screen.getNextStartedActivity();
	assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
	assertEquals(nb, ((Photo) edit.getParcelableExtra("photo")).getFileName());
	screen.receiveResult(edit, Activity.RESULT_CANCELED, null);

	folder.findViewById(R.id.folder_footer_btn_share_media).performClick();
	Screens.tap(grid, a1);
	Intent share = screen.getNextStartedActivity();
	assertEquals(Intent.ACTION_SEND, share.getAction());
	assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	screen.receiveResult(share, Activity.RESULT_CANCELED, null);

	folder.findViewById(R.id.folder_footer_btn_save_camera_roll).performClick();
	assertEquals(Arrays.asList(app.getString(R.string.folder_menu_to_gallery), app.getString(R.string.common_cancel)), Screens.menuTitles(folder));
	Screens.tapMenu(folder, R.string.folder_menu_to_gallery);
	assertEquals(app.getString(R.string.msg_photo_not_selected), Screens.alertMessage());
	ShadowAlertDialog.getLatestAlertDialog().dismiss();
	Screens.tap(grid, a1);
	Screens.tap(grid, b);
	Screens.tap(grid, a2);
	Screens.tap(grid, a2);
	assertEquals(Arrays.asList(nb + "*", na2, na1 + "*"), Screens.photos(Screens.cells(grid)));
	Screens.tapMenu(folder, R.string.folder_menu_to_gallery);
	assertEquals(app.getString(R.string.msg_to_save_gallery), Screens.alertMessage());
	assertTrue(new File(a1.getExternalSavePath(app)).exists() && new File(b.getExternalSavePath(app)).exists());
	assertFalse(new File(a2.getExternalSavePath(app)).exists());
	assertEquals(Arrays.asList(nb, na2, na1), Screens.photos(Screens.cells(grid)));
	assertEquals(Arrays.asList(), Screens.menuTitles(folder));

	folder.findViewById(R.id.folder_footer_btn_delete_photo).performClick();
	Screens.tap(grid, b);
	Screens.tapMenu(folder, R.string.common_cancel);
	assertEquals(Arrays.asList(nb, na2, na1), Screens.photos(Screens.cells(grid)));
	assertEquals(Arrays.asList(), Screens.menuTitles(folder));
	Screens.tap(grid, b);
	assertEquals(ImageDetailActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

	folder.findViewById(R.id.folder_footer_btn_delete_photo).performClick();
	Screens.tap(grid, b);
	Screens.tap(grid, a1);
	Screens.tapMenu(folder, R.string.folder_menu_delete_title);
	assertEquals(app.getString(R.string.msg_delete_photo), Screens.alertMessage());
	Screens.pressOk();
	assertEquals(Arrays.asList("03.01 2026 1枚", "-", "-", "-", na2, "-", "-", "-"), Screens.cells(grid));
	assertFalse(new File(b.getBodyFilePath(app)).exists() || new File(a1.getThumbFilePath(app)).exists());
	assertEquals(Arrays.asList(a2), DatabaseManager.getInstance(app).findListByFolder(FolderType.YOSHIDA));
    }

    @Test
    public void sharedImagesGoToLeonardWithProgressAndFilesOfTheAppAreRefused() throws Exception {
	File first = new File(Environment.getExternalStorageDirectory(), "DCIM/first.jpg");
	File second = new File(Environment.getExternalStorageDirectory(), "DCIM/second.jpg");
	FileUtils.writeByteArrayToFile(first, "first".getBytes());
	FileUtils.writeByteArrayToFile(second, "second".getBytes());
	File own = new File(Screens.seedPhoto(FolderType.YOSHIDA, DAY_A).getBodyFilePath(app));
	ArrayList<Uri> streams = new ArrayList<Uri>(Arrays.asList(Uri.fromFile(first), Uri.fromFile(own)));
	Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").setPackage(app.getPackageName())
		.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
	Intent single = new Intent(Intent.ACTION_SEND).setType("image/png").setPackage(app.getPackageName())
		.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(second));

	List<String> imported = new ArrayList<String>();
	for (Intent shared : Arrays.asList(multiple, single)) {
	    ResolveInfo target = app.getPackageManager().resolveActivity(shared, 0);
	    assertEquals(LeonardFolderActivity.class.getName(), target.activityInfo.name);
	    LeonardFolderActivity folder = Robolectric.buildActivity(LeonardFolderActivity.class,
		    shared.setClassName(app, target.activityInfo.name)).setup().get();
	    final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
	    assertEquals(app.getString(R.string.msg_now_saving), shadowOf(progress).getMessage().toString());
	    assertEquals(shared == multiple ? 2 : 1, progress.getMax());
	    assertTrue(TestSupport.idleUntil(() -> !progress.isShowing()));
	    assertEquals(1, progress.getProgress());
	    imported = Screens.photos(Screens.cells((GridView) folder.findViewById(R.id.grid)));
	    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
	}
	List<Photo> leonard = DatabaseManager.getInstance(app).findListByFolder(FolderType.LEONARD);
	assertEquals(2, leonard.size());
	assertEquals(Arrays.asList(leonard.get(0).getFileName(), leonard.get(1).getFileName()), imported);
	assertEquals("second", FileUtils.readFileToString(new File(leonard.get(0).getBodyFilePath(app)), "UTF-8"));
	assertEquals("first", FileUtils.readFileToString(new File(leonard.get(1).getBodyFilePath(app)), "UTF-8"));
	assertTrue(new File(leonard.get(1).getThumbFilePath(app)).exists());
	assertEquals(1, DatabaseManager.getInstance(app).findListByFolder(FolderType.YOSHIDA).size());
    }

}
