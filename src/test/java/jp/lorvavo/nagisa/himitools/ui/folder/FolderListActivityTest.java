package jp.lorvavo.nagisa.himitools.ui.folder;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.Screens;
import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.ChancellorFolderActivity;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.LeonardFolderActivity;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.YoshidaFolderActivity;
import jp.lorvavo.nagisa.himitools.ui.passcode.PasscodeActivity;
import jp.lorvavo.nagisa.himitools.ui.top.TopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: Top's folder button opens the folder list; its rows open the folders, its menu sets or removes the passcode. */
@RunWith(RobolectricTestRunner.class)
public class FolderListActivityTest {

    @Before
    public void setUp() throws Exception {
	TestSupport.resetProcessState();
    }

    @Test
    public void rowsOpenTheThreeFoldersAndMenuSetsThenRemovesThePasscode() throws Exception {
	TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
	top.findViewById(R.id.top_button_folder).performClick();
	Intent toList = shadowOf(top).getNextStartedActivity();
	ActivityController<FolderListActivity> controller = Robolectric.buildActivity(FolderListActivity.class, toList).setup();
	FolderListActivity list = controller.get();

	ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
	int[] names = {R.string.folder_name_yoshida, R.string.folder_name_soutou, R.string.folder_name_leonardo};
	Class<?>[] folders = {YoshidaFolderActivity.class, ChancellorFolderActivity.class, LeonardFolderActivity.class};
	for (int i = 0; i < 3; i++) {
	    assertEquals(list.getString(names[i]), ((TextView) rows.getChildAt(i)).getText().toString());
	    rows.performItemClick(rows.getChildAt(i), i, i);
	    Intent opened = shadowOf(list).getNextStartedActivity();
	    assertEquals(folders[i].getName(), opened.getComponent().getClassName());
	    assertFalse(opened.getBooleanExtra("isEditMode", false));
	}

	Screens.tapMenu(list, R.string.passcode_title_set);
	Intent set = shadowOf(list).getNextStartedActivity();
	assertEquals(PasscodeActivity.Mode.SET.modeInt, set.getIntExtra(PasscodeActivity.EXTRA_MODE, 0));
	PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, set).setup().get();
	Screens.type(passcode, "2468");
	Screens.type(passcode, "2468");
	assertTrue(passcode.isFinishing());

	controller.pause().resume();
	Screens.tapMenu(list, R.string.passcode_title_unset);
	Intent unset = shadowOf(list).getNextStartedActivity();
	assertEquals(PasscodeActivity.class.getName(), unset.getComponent().getClassName());
	assertEquals(PasscodeActivity.Mode.UNSET.modeInt, unset.getIntExtra(PasscodeActivity.EXTRA_MODE, 0));
    }
}
