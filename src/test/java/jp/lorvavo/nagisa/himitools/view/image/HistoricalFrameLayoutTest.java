/*
 * Tests the editor frame's undo history and the order in which stickers are drawn. Each test opens
 * the editor on a 400 by 300 photo in the cache's "share" folder, with the same extras the top
 * screen sends. Stickers are added straight to the frame, and touching one brings it to the front.
 * Adding a sticker, reordering it and trashing it are each undone in turn. The photo's background
 * view stays the frame's first child throughout.
 */
package jp.lorvavo.nagisa.himitools.view.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.*;

import java.io.File;

import jp.lorvavo.nagisa.himitools.*;
import jp.lorvavo.nagisa.himitools.ui.image.ImageEditActivity;

import jp.lorvavo.nagisa.himitools.TestSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static jp.lorvavo.nagisa.himitools.EditorTestSupport.touch;
import static org.junit.Assert.*;

/** The editor frame's undo history and the stickers' drawing order. */
@RunWith(RobolectricTestRunner.class)
public class HistoricalFrameLayoutTest {

    @After // the next test's application opens its own database
    public void resetProcessState() throws Exception {
	TestSupport.resetProcessState();
    }

    private ImageEditActivity editor;
    /**
     * Child 0 of the frame is the background photo; stickers follow, back to front.
     */
    private HistoricalFrameLayout frame;

    @Before
    public void setUp() throws Exception {
	// Also reset here because this setup builds an activity, which needs a clean process first.
	TestSupport.resetProcessState();
	File photo = EditorTestSupport.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "share/1.jpg"), 400, 300);
	editor = Robolectric.buildActivity(ImageEditActivity.class,
		new Intent().putExtra("isFromTopActivity", true).putExtra("filePath", photo.getPath())).setup().get();
	frame = (HistoricalFrameLayout) editor.findViewById(R.id.photo_frame);
    }

    @Test
    public void touchBringsToFrontAndUndoRestoresTheOrderLaterTouchesBuildOn() {
	EditPhotoView a = sticker(), b = sticker(), c = sticker();
	assertOrder(a, b, c);
	down(a);
	// Each touch moves the touched sticker to the front: a,b,c becomes b,c,a, then c,a,b.
	assertOrder(b, c, a);
	down(b);
	assertOrder(c, a, b);
	frame.undo();
	frame.undo();
	// Two undos go back to the order just after a was touched.
	assertOrder(b, c, a);
	// touching c after the undo moves c alone; a stays in front of b
	down(c);
	assertOrder(b, a, c);
	while (!frame.isEmpty()) {
	    frame.undo();
	}
	// Undoing everything removes the added stickers too, leaving only the background.
	assertEquals(1, frame.getChildCount());
	assertSame(editor.findViewById(R.id.background), frame.getChildAt(0));
    }

    @Test
    public void trashRemovesTheSelectedStickerOnceAndUndoBringsItBack() {
	EditPhotoView a = sticker(), b = sticker();
	down(a);
	assertSame(a, frame.getSelectedView());
	frame.removeSelectedView();
	assertOrder(b);
	// Trashing also clears the selection, which is what makes a second tap on trash do nothing.
	assertNull(frame.getSelectedView());
	// a second tap on trash has nothing selected: nothing more is removed or recorded
	frame.removeSelectedView();
	frame.undo();
	// The trashed sticker comes back in front of b and is a child of the frame again.
	assertOrder(b, a);
	assertSame(frame, a.getParent());
	frame.undo();
	frame.undo();
	assertOrder(a);
	frame.undo();
	// Each earlier step undone in turn ends with the frame empty and only the photo left.
	assertTrue(frame.isEmpty());
	assertEquals(1, frame.getChildCount());

	// a sticker whose adding is undone is no longer there to trash: nothing is recorded
	down(sticker());
	frame.undo();
	// The first undo takes back the touch, the second the adding, so nothing is selected when
	// trash is pressed.
	frame.undo();
	frame.removeSelectedView();
	assertTrue(frame.isEmpty());
    }

    private static void down(View sticker) {
	// The point (1, 1) lies inside every 10 by 10 sticker.
	touch(sticker, MotionEvent.ACTION_DOWN, 1, 1);
    }

    private EditPhotoView sticker() {
	EditPhotoView view = new EditPhotoView(editor, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), frame);
	// Adding through the frame records the sticker in its history, which is why an undo can remove
	// it again.
	frame.addView(view);
	return view;
    }

    /** The stickers in drawing order, back to front, after the photo; each child exactly once. */
    private void assertOrder(EditPhotoView... backToFront) {
	// The extra one counts the background photo in slot 0.
	assertEquals(backToFront.length + 1, frame.getChildCount());
	for (int i = 0; i < backToFront.length; i++) {
	    assertSame("slot " + (i + 1), backToFront[i], frame.getChildAt(i + 1));
	    assertSame(frame, backToFront[i].getParent());
	}
    }
}
