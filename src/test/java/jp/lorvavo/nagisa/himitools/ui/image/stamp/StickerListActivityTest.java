/*
 * Opens the sticker list the way the editor does and taps its six category buttons, whose view ids
 * are their indexes 0 to 5. Categories 3, 4 and 5 first show a dialog and leave category 0
 * selected. The share button in category 5's dialog unlocks it, and the review and share flags in
 * "himitools_pref" unlock 3 and 4. A tap on a sticker finally finishes the list with that
 * sticker's drawable id.
 */
package jp.lorvavo.nagisa.himitools.ui.image.stamp;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.widget.*;

import jp.lorvavo.nagisa.himitools.*;
import jp.lorvavo.nagisa.himitools.view.image.DeepRadioGroup;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sticker list's categories, their locks and unlocks, and the pick. */
@RunWith(RobolectricTestRunner.class)
public class StickerListActivityTest {

    /**
     * These are set inside the test and read by the helpers, so the helpers only work once the
     * list has been built.
     */
    private StickerListActivity list;
    private GridView grid;

    @Before
    @After // the next test's application opens its own database
    public void resetProcessState() throws Exception {
	TestSupport.resetProcessState();
    }

    @Test
    public void lockedCategoriesAskUntilUnlockedAndATapReturnsTheSticker() throws Exception {
	Intent fromEditor = new Intent(RuntimeEnvironment.getApplication(), StickerListActivity.class).putExtra("stickershop_start", 1);
	list = Robolectric.buildActivity(StickerListActivity.class, fromEditor).setup().get();
	DeepRadioGroup categories = (DeepRadioGroup) list.findViewById(R.id.categoryselect);
	grid = (GridView) list.findViewById(R.id.sticker_shop_purchased_stickerlist);
	assertEquals(6, categories.getChildCount());
	// Category 0 is selected at the start and holds 16 stickers; every other category holds 12.
	assertShown(0, 16);

	// review, SNS and LINE stay locked, each with its dialog
	tap(3);
	assertDialog(R.string.msg_alert_release_stamp_review);
	assertShown(0, 16);
	tap(4);
	assertDialog(R.string.msg_alert_release_stamp_sns);
	assertShown(0, 16);
	tap(5);
	assertDialog(R.string.dialog_bosatsu_message);
	assertShown(0, 16);

	// LINE's share button sends the text and unlocks its category
	ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	Intent line = shadowOf(list).getNextStartedActivity();
	assertEquals(Intent.ACTION_VIEW, line.getAction());
	assertEquals(list.getString(R.string.line_share_message),
		Uri.decode(line.getDataString().substring("line://msg/text/".length())));
	tap(5);
	assertShown(5, 12);

	// review and SNS open once their flags are kept
	list.getSharedPreferences("himitools_pref", 0).edit().putBoolean("is_reviewd", true).putBoolean("is_shared", true).commit();
	tap(3);
	assertShown(3, 12);
	tap(4);
	assertShown(4, 12);

	// a tap on a sticker returns it to the editor
	grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
	assertTrue(list.isFinishing());
	assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	assertEquals(R.drawable.stamp_dx03, shadowOf(list).getResultIntent().getIntExtra("StickerId", 0));
	assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("IsDefaultSticker", false));
    }

    private void tap(int category) {
	list.findViewById(category).performClick();
	shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertDialog(int messageId) {
	AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
	assertTrue(dialog.isShowing());
	assertEquals(list.getString(messageId), shadowOf(dialog).getMessage().toString());
    }

    /** Only that category's button is checked and the grid holds its stickers. */
    private void assertShown(int category, int count) {
	// Exactly one button is checked: the one for this category.
	for (int i = 0; i < 6; i++) {
	    assertEquals("category " + i, i == category, ((RadioButton) list.findViewById(i)).isChecked());
	}
	assertEquals(count, grid.getAdapter().getCount());
	// The grid's last item must be the StickerManager stamp at the same index, which ties the
	// grid's contents to the category.
	assertEquals(StickerManager.getStamp(category, count - 1), grid.getAdapter().getItem(count - 1));
    }
}
