/*
 * Checks the screen that follows the editor. It finds the edited JPEG in the cache by name and
 * shows it at full size. Its save menu item copies the file into CHANCELLOR with a thumbnail,
 * shows a toast and then starts the share screen.
 */
package jp.lorvavo.nagisa.himitools.ui.image;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jp.lorvavo.nagisa.himitools.*;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.ui.share.ShareActivity;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The confirm screen shows the edit and saves it into CHANCELLOR, then opens the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageConfirmActivityTest {

    /**
     * Starts from a clean process so CHANCELLOR is empty and the count below is exact.
     */
    @Before
    public void setUp() throws Exception {
	TestSupport.resetProcessState();
    }

    /** The next test's process must open a database of its own. */
    @After
    public void tearDown() throws Exception {
	TestSupport.resetProcessState();
    }

    @Test
    public void editShowsAndSaveKeepsItInChancellorThenOpensShare() throws Exception {
	// The edited image sits under the cache's confirm directory; the intent passes only its file
	// name, so the screen must rebuild the path from that directory.
	File edited = EditorTestSupport.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "confirm/1700000000000"), 320, 240);
	Intent fromEditor = new Intent(RuntimeEnvironment.getApplication(), ImageConfirmActivity.class)
		.putExtra("tmpFileName", edited.getName());
	ImageConfirmActivity confirm = Robolectric.buildActivity(ImageConfirmActivity.class, fromEditor).setup().get();
	Drawable shown = ((ImageView) confirm.findViewById(R.id.image_detail)).getDrawable();
	// The drawable keeps the 320 by 240 size of the file, so it is not scaled down for display.
	assertEquals("320x240", shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());

	EditorTestSupport.tapMenuItem(confirm, R.string.image_confirm_menu_save);
	List<Photo> kept = DatabaseManager.getInstance(confirm).findListByFolder(FolderType.CHANCELLOR);
	assertEquals(1, kept.size());
	File body = new File(kept.get(0).getBodyFilePath(confirm));
	// The saved body matches the edited file byte for byte.
	assertArrayEquals(Files.readAllBytes(edited.toPath()), Files.readAllBytes(body.toPath()));
	assertTrue(new File(kept.get(0).getThumbFilePath(confirm)).length() > 0);
	assertEquals(confirm.getString(R.string.msg_save_photo), ShadowToast.getTextOfLatestToast());
	Intent toShare = shadowOf(confirm).getNextStartedActivity();
	assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
	// The share screen gets the path of the cached edit, not the path of the saved copy.
	assertEquals(edited.getPath(), toShare.getStringExtra("filePath"));
    }
}
