package jp.lorvavo.nagisa.himitools.ui.image.stamp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioButton;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.view.image.DeepRadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the sticker list's categories, their locks and unlocks, and the pick. */
@RunWith(RobolectricTestRunner.class)
public class StickerListActivityTest {

    private StickerListActivity list;

    @Before
    public void setUp() throws Exception {
	TestSupport.resetProcessState();
    }

    @Test
    public void lockedCategoriesAskUntilUnlockedAndATapReturnsTheSticker() throws Exception {
	Intent fromEditor = new Intent(RuntimeEnvironment.getApplication(), StickerListActivity.class).putExtra("stickershop_start", 1);
	list = Robolectric.buildActivity(StickerListActivity.class, fromEditor).setup().get();
	DeepRadioGroup categories = (DeepRadioGroup) list.findViewById(R.id.categoryselect);
	GridView grid = (GridView) list.findViewById(R.id.sticker_shop_purchased_stickerlist);
	assertEquals(6, categories.getChildCount());
	assertShown(0, 16, grid);

	// review, SNS and LINE stay locked, each with its dialog
	tap(3);
	assertEquals(list.getString(R.string.msg_alert_release_stamp_review), dialogMessage());
	assertShown(0, 16, grid);
	tap(4);
	assertEquals(list.getString(R.string.msg_alert_release_stamp_sns), dialogMessage());
	assertShown(0, 16, grid);
	tap(5);
	assertEquals(list.getString(R.string.dialog_bosatsu_message), dialogMessage());
	assertShown(0, 16, grid);

	// LINE's share button sends the text and unlocks its category
	ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	Intent line = shadowOf(list).getNextStartedActivity();
	assertEquals(Intent.ACTION_VIEW, line.getAction());
	assertEquals(list.getString(R.string.line_share_message),
		Uri.decode(line.getDataString().substring("line://msg/text/".length())));
	tap(5);
	assertShown(5, 12, grid);

	// review and SNS open once their flags are kept
	list.getSharedPreferences("himitools_pref", 0).edit().putBoolean("is_reviewd", true).putBoolean("is_shared", true).commit();
	tap(3);
	assertShown(3, 12, grid);
	tap(4);
	assertShown(4, 12, grid);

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

    private static String dialogMessage() {
	AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
	assertTrue(dialog.isShowing());
	return shadowOf(dialog).getMessage().toString();
    }

    /** Only that category's button is checked and the grid holds its stickers. */
    private void assertShown(int category, int count, GridView grid) {
	for (int i = 0; i < 6; i++) {
	    assertEquals("category " + i, i == category, ((RadioButton) list.findViewById(i)).isChecked());
	}
	assertEquals(count, grid.getAdapter().getCount());
	assertEquals(StickerManager.getStamp(category, count - 1), grid.getAdapter().getItem(count - 1));
    }
}
