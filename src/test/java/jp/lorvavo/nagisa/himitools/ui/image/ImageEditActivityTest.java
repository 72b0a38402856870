/*
 * Drives the sticker editor end to end under Robolectric. It writes a JPEG into the cache and
 * starts the editor as if the photo came from Top. It then goes through the sticker list with a
 * result request and feeds synthetic touches to turn, move, scale and flip the sticker, reading
 * its view matrix after each forced draw. Finish must save a bitmap the size of the frame, and
 * undo is then stepped back through every recorded edit in reverse order. The second test fits a
 * portrait photo on a tall screen and opens a path that does not exist.
 */
package jp.lorvavo.nagisa.himitools.ui.image;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import java.io.File;

import jp.lorvavo.nagisa.himitools.*;
import jp.lorvavo.nagisa.himitools.ui.image.stamp.StickerListActivity;
import jp.lorvavo.nagisa.himitools.view.image.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import static jp.lorvavo.nagisa.himitools.EditorTestSupport.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sticker editor, from Top's gallery pick to the confirm screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    /**
     * Resetting both before and after means neither this test nor the next one sees a singleton or
     * database left behind.
     */
    @Before
    @After // the next test's application opens its own database
    public void resetProcessState() throws Exception {
	TestSupport.resetProcessState();
    }

    @Test
    public void photoFitsStickersAreEditedUndoneAndFinishOpensConfirm() throws Exception {
	// An 800x600 photo is 4:3, so once it is fitted to the main frame's width W its height is
	// W*3/4. For W=480 that gives 480x360, which is what the assertions below compare.
	File picked = EditorTestSupport.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "share/1.jpg"), 800, 600);
	Intent start = new Intent().putExtra("isFromTopActivity", true).putExtra("filePath", picked.getPath());
	ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, start).setup().get();
	// Idling the main looper runs the work the editor posts during setup, so the widths and the
	// decoded photo are ready before they are read.
	shadowOf(Looper.getMainLooper()).idle();
	int width = editor.findViewById(R.id.main_frame).getWidth();
	HistoricalFrameLayout frame = (HistoricalFrameLayout) editor.findViewById(R.id.photo_frame);
	Bitmap photo = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.background)).getDrawable()).getBitmap();
	// Each size is compared as one "WxH" string, so a failure shows both numbers together.
	assertEquals(width + "x" + width * 3 / 4, photo.getWidth() + "x" + photo.getHeight());
	assertEquals(width + "x" + width * 3 / 4, frame.getWidth() + "x" + frame.getHeight());
	View flip = editor.findViewById(R.id.flip_btn), trash = editor.findViewById(R.id.edit_btn_delete),
		undo = editor.findViewById(R.id.edit_btn_undo);
	// Only the background photo is in the frame and nothing is selected, so flip is hidden and
	// trash and undo are off.
	assertFalse(flip.isShown() || trash.isEnabled() || undo.isEnabled());

	// the stamp button opens the sticker list; its first sticker comes back into the frame
	editor.findViewById(R.id.edit_btn_stamp).performClick();
	ShadowActivity.IntentForResult toList = shadowOf(editor).getNextStartedActivityForResult();
	assertEquals(StickerListActivity.class.getName(), toList.intent.getComponent().getClassName());
	StickerListActivity list = Robolectric.buildActivity(StickerListActivity.class, toList.intent).setup().get();
	GridView grid = (GridView) list.findViewById(R.id.sticker_shop_purchased_stickerlist);
	// Clicking a freshly built view for position 0 acts as a tap on the first sticker, which
	// finishes the list with its result.
	grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
	assertTrue(list.isFinishing());
	// The list's result is delivered under the original request. It adds the sticker as child 1,
	// after the background at 0, and selects it, which turns on flip, trash and undo.
	shadowOf(editor).receiveResult(toList.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
	assertEquals(2, frame.getChildCount());
	EditPhotoView sticker = (EditPhotoView) frame.getChildAt(1);
	assertSame(sticker, frame.getSelectedView());
	assertTrue(flip.isShown() && trash.isEnabled() && undo.isEnabled());
	shadowOf(Looper.getMainLooper()).idle();
	// Rendering into an offscreen bitmap makes the sticker compute its matrix before any gesture
	// starts.
	draw(sticker);

	// two fingers turn it a quarter in two moves, each drawn at once; a nudge keeps the turn
	int left = sticker.getLeft(), top = sticker.getTop(), size = sticker.getLayoutWidth();
	// Finger 0 goes down at (0,0), then pointer index 1 at (100,0), with the index shifted into
	// the action; the move that follows leaves both fingers in place.
	touch(sticker, MotionEvent.ACTION_DOWN, 0, 0);
	touch(sticker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0);
	touch(sticker, MotionEvent.ACTION_MOVE, 0, 0, 100, 0);
	// Finger 1 moves from (100,0) to (70.71,70.71), a 45 degree turn, and then to (0,100), a 90
	// degree turn. The span stays 100, so only the angle changes. A draw before each move and the
	// isDirty check after it show that each move marks the view for redrawing.
	for (float[] to : new float[][] {{70.71f, 70.71f}, {0, 100}}) {
	    draw(sticker);
	    touch(sticker, MotionEvent.ACTION_MOVE, 0, 0, to[0], to[1]);
	    assertTrue(sticker.isDirty());
	}
	draw(sticker);
	touch(sticker, MotionEvent.ACTION_UP, 0, 100);
	// A one-finger drag from (10,10) to (30,40) is a shift of (20,30), which the left and top
	// checks expect.
	touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
	touch(sticker, MotionEvent.ACTION_MOVE, 30, 40);
	touch(sticker, MotionEvent.ACTION_UP, 30, 40);
	assertEquals(left + 20, sticker.getLeft());
	assertEquals(top + 30, sticker.getTop());
	draw(sticker);
	// A quarter turn at scale 1 has the matrix [[0,-1],[1,0]], so MSKEW_X is -1 and MSKEW_Y is 1,
	// which shows the drag kept the turn.
	assertEquals(-1, values(sticker)[Matrix.MSKEW_X], 1e-3);
	assertEquals(1, values(sticker)[Matrix.MSKEW_Y], 1e-3);

	// two fingers spread to twice the span; flip mirrors it
	touch(sticker, MotionEvent.ACTION_DOWN, 0, 0);
	touch(sticker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 0, 100);
	// The first move after the pointer goes down sets the reference span, here 200, and the move
	// to 400 then doubles it. Both fingers stay on the y axis, so the angle stays a quarter turn
	// and the skews double to -2 and 2.
	touch(sticker, MotionEvent.ACTION_MOVE, 0, 0, 0, 200);
	draw(sticker);
	touch(sticker, MotionEvent.ACTION_MOVE, 0, 0, 0, 400);
	draw(sticker);
	assertEquals(-2, values(sticker)[Matrix.MSKEW_X], 1e-3);
	assertEquals(2, values(sticker)[Matrix.MSKEW_Y], 1e-3);
	assertEquals(2f, sticker.getScale(), 1e-3);
	// The allowed error of 1 px covers rounding when the layout width is doubled.
	assertEquals(2 * size, sticker.getLayoutWidth(), 1);
	touch(sticker, MotionEvent.ACTION_UP, 0, 0);
	flip.performClick();
	draw(sticker);
	// Flip negates MSKEW_X, from -2 to 2.
	assertEquals(2, values(sticker)[Matrix.MSKEW_X], 1e-3);

	// finish saves the frame under the cache folder and opens the confirm screen
	EditorTestSupport.tapMenuItem(editor, R.string.image_edit_menu_fin);
	Intent toConfirm = shadowOf(editor).getNextStartedActivity();
	assertEquals(ImageConfirmActivity.class.getName(), toConfirm.getComponent().getClassName());
	// The tmpFileName extra names the saved file under the cache's confirm folder. Its decoded
	// size must equal the frame's size rather than the 800x600 source.
	Bitmap saved = BitmapFactory.decodeFile(editor.getCacheDir() + "/confirm/" + toConfirm.getStringExtra("tmpFileName"));
	assertEquals(frame.getWidth() + "x" + frame.getHeight(), saved.getWidth() + "x" + saved.getHeight());

	// trash deletes the selected sticker; undo steps back until nothing is left
	trash.performClick();
	assertEquals(1, frame.getChildCount());
	undo.performClick();
	assertSame(sticker, frame.getChildAt(1));
	undo.performClick();
	assertEquals(-2, values(sticker)[Matrix.MSKEW_X], 1e-3);
	undo.performClick();
	undo.performClick();
	assertEquals(size, sticker.getLayoutWidth());
	assertEquals(1f, sticker.getScale(), 1e-3);
	undo.performClick();
	assertEquals(left, sticker.getLeft());
	assertEquals(top, sticker.getTop());
	undo.performClick();
	draw(sticker);
	// With the turn undone the matrix is the identity again, so MSKEW_X is 0 and MSCALE_X is 1.
	assertEquals(0, values(sticker)[Matrix.MSKEW_X], 1e-3);
	assertEquals(1, values(sticker)[Matrix.MSCALE_X], 1e-3);
	undo.performClick();
	assertEquals(1, frame.getChildCount());
	// With the sticker gone nothing is selected, so flip is hidden and trash is off again.
	assertFalse(flip.isShown() || trash.isEnabled());

	// back and up ask first; no stays, yes leaves
	editor.onBackPressed();
	AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
	assertEquals(editor.getString(R.string.msg_confirm_exit_edit_activity), shadowOf(ask).getMessage().toString());
	// The negative button closes the dialog and the editor stays open; the home item then asks the
	// same question.
	ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	assertFalse(ask.isShowing() || editor.isFinishing());
	shadowOf(editor).clickMenuItem(android.R.id.home);
	ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
	assertTrue(ask.isShowing());
	ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	assertTrue(editor.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void aPortraitPhotoFitsATallFrameAndAMissingPhotoClosesTheEditor() throws Exception {
	File dir = RuntimeEnvironment.getApplication().getCacheDir();
	ImageEditActivity editor = edit(EditorTestSupport.jpeg(new File(dir, "share/2.jpg"), 600, 800));
	View main = editor.findViewById(R.id.main_frame);
	assertTrue(main.getHeight() * 3 > main.getWidth() * 4);
	Bitmap photo = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.background)).getDrawable()).getBitmap();
	// A 600x800 photo fitted to width W is W x W*4/3, and the photo frame takes that same width.
	assertEquals(main.getWidth() + "x" + main.getWidth() * 4 / 3, photo.getWidth() + "x" + photo.getHeight());
	assertEquals(main.getWidth(), editor.findViewById(R.id.photo_frame).getLayoutParams().width);
	// When the file is missing, the editor finishes as soon as it is set up.
	assertTrue(edit(new File(dir, "share/gone.jpg")).isFinishing());
    }

    /**
     * Starts the editor with the same extras as the first test and idles it, so the returned
     * editor is already laid out.
     */
    private static ImageEditActivity edit(File photo) {
	Intent start = new Intent().putExtra("isFromTopActivity", true).putExtra("filePath", photo.getPath());
	ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, start).setup().get();
	shadowOf(Looper.getMainLooper()).idle();
	return editor;
    }

    /**
     * Copies the sticker's 3x3 view matrix into a row-major array that the Matrix index constants
     * can address.
     */
    private static float[] values(EditPhotoView sticker) {
	float[] m = new float[9];
	sticker.getViewMatrix().getValues(m);
	return m;
    }

    private static void draw(View view) {
	// The bitmap takes the view's own size, and Bitmap.createBitmap rejects a zero width or
	// height, so the view must be laid out before this is called.
	view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
