/*
 * Tests the burst preview screen. Photos are saved through CameraFileUtils into a burst folder
 * with "thumb" and "body" subfolders, and the grid shows one toggle per photo. The all-select
 * button switches between selecting all and none, and its label follows the state. The save menu
 * stores the selected bodies in the YOSHIDA folder of DatabaseManager. The first test compares the
 * saved bytes with the source bodies; the second shows that each thumbnail saves the body with the
 * same file name.
 */
package jp.lorvavo.nagisa.himitools.ui.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.lorvavo.nagisa.himitools.EditorTestSupport;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.CameraFileUtils;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The burst preview; photos selected one by one or all/none, and the selected ones saved to YOSHIDA. */
@RunWith(RobolectricTestRunner.class)
public class ImagesPreviewActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    @After // the next test's application opens its own database
    public void reset() throws Exception {
	TestSupport.resetProcessState();
    }

    @Test
    public void selectOneByOneOrAllThenSaveTheSelectedToYoshida() throws Exception {
	// Earlier burst results are cleared, so the grid holds exactly the three photos saved here.
	CameraFileUtils.deleteResultFiles(app);
	for (int i = 0; i < 3; i++) {
	    // Widths of 40, 41 and 42 give each photo different bytes, and the short sleep separates
	    // the saves in time.
	    CameraFileUtils.savePhoto(app, jpeg(40 + i));
	    Thread.sleep(5);
	}
	Intent intent = new Intent(app, ImagesPreviewActivity.class).putExtra("path", CameraFileUtils.getBurstFolderPath(app));
	ImagesPreviewActivity preview = Robolectric.buildActivity(ImagesPreviewActivity.class, intent).setup().get();
	GridView grid = (GridView) preview.findViewById(R.id.images_preview_grid);
	TextView label = (TextView) preview.findViewById(R.id.images_preview_all_select_text);
	View all = preview.findViewById(R.id.images_preview_all_select);
	// Idling lets the grid create its child views, so getChildCount reflects the three items.
	idle();
	assertEquals(3, grid.getChildCount());

	grid.getChildAt(0).performClick();
	assertEquals(List.of(true, false, false), checked(grid));
	// With only one photo checked, the label still offers selecting all.
	assertEquals(app.getString(R.string.preview_all_select), label.getText().toString());
	all.performClick();
	idle();
	assertEquals(List.of(true, true, true), checked(grid));
	assertEquals(app.getString(R.string.preview_all_deselect), label.getText().toString());
	all.performClick();
	idle();
	assertEquals(List.of(false, false, false), checked(grid));
	assertEquals(app.getString(R.string.preview_all_select), label.getText().toString());
	grid.getChildAt(0).performClick();
	// A click on the toggle itself checks it, just as a click on the row does.
	grid.getChildAt(2).findViewById(R.id.images_preview_toggle).performClick();
	idle();
	assertEquals(List.of(true, false, true), checked(grid));

	// Reflection reaches the window's options-panel state (false means it is not created) and its
	// menu field. performIdentifierAction on save then acts like a tap on that menu item.
	Object panel = ReflectionHelpers.callInstanceMethod(preview.getWindow(), "getPanelState",
		ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
	Menu menu = ReflectionHelpers.getField(panel, "menu");
	assertTrue(menu.performIdentifierAction(R.id.menu_images_preview_save, 0));
	// The save finishes the screen only after the bodies are stored, so the test idles until it
	// finishes.
	assertTrue(TestSupport.idleUntil(preview::isFinishing));
	File[] bodies = new File(CameraFileUtils.getBurstFolderPath(app), "body").listFiles();
	List<String> saved = new ArrayList<>();
	for (Photo photo : DatabaseManager.getInstance(app).findListByFolder(FolderType.YOSHIDA)) {
	    saved.add(text(new File(photo.getBodyFilePath(app))));
	}
	// Exactly two photos were saved, and their bytes equal the first and third bodies, the two
	// that were checked.
	assertTrue(saved.size() == 2 && saved.containsAll(List.of(text(bodies[0]), text(bodies[2]))));
    }

    @Test
    public void eachThumbnailSavesTheBodyOfItsName() throws Exception {
	// Only 1 and 3 have thumbnails, while bodies 1 to 3 are 41, 42 and 43 wide. Saving all must
	// therefore store widths 41 and 43, and body 2 without a thumbnail is left out.
	File dir = new File(app.getFilesDir(), "burst");
	for (String name : List.of("1", "3")) EditorTestSupport.jpeg(new File(dir, "thumb/" + name + ".jpg"), 40, 30);
	for (String name : List.of("1", "2", "3")) EditorTestSupport.jpeg(new File(dir, "body/" + name + ".jpg"), 40 + Integer.parseInt(name), 30);
	Intent intent = new Intent(app, ImagesPreviewActivity.class).putExtra("path", dir.getPath());
	ImagesPreviewActivity preview = Robolectric.buildActivity(ImagesPreviewActivity.class, intent).setup().get();
	preview.findViewById(R.id.images_preview_all_select).performClick();
	EditorTestSupport.tapMenuItem(preview, R.string.images_preview_menu_save);
	assertTrue(TestSupport.idleUntil(preview::isFinishing));
	Set<Integer> savedWidths = new HashSet<>();
	for (Photo photo : DatabaseManager.getInstance(app).findListByFolder(FolderType.YOSHIDA)) {
	    savedWidths.add(BitmapFactory.decodeFile(photo.getBodyFilePath(app)).getWidth());
	}
	assertEquals(Set.of(41, 43), savedWidths);
    }

    private static List<Boolean> checked(GridView grid) {
	List<Boolean> states = new ArrayList<>();
	for (int i = 0; i < grid.getChildCount(); i++) {
	    states.add(((ToggleButton) grid.getChildAt(i).findViewById(R.id.images_preview_toggle)).isChecked());
	}
	return states;
    }

    private static String text(File file) throws Exception {
	// ISO-8859-1 maps every byte to exactly one char, so any JPEG bytes compare exactly as
	// strings.
	return new String(FileUtils.readFileToByteArray(file), "ISO-8859-1");
    }

    private static void idle() {
	shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] jpeg(int width) {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	// The pixel array holds width*30 entries for a bitmap width by 30 in size, compressed as JPEG
	// at quality 90.
	Bitmap.createBitmap(new int[width * 30], width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
	return out.toByteArray();
    }
}
