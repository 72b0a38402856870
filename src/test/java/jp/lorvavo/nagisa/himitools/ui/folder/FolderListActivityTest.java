/*
 * Checks the folder list reached from the top screen. Each of its three rows opens its folder in
 * normal mode, and the options menu sets a passcode and then offers to remove it. The passcode
 * screen is built from the intent the list started, and the list is paused and resumed before the
 * menu is read again.
 */
package jp.lorvavo.nagisa.himitools.ui.folder;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.*;

import jp.lorvavo.nagisa.himitools.*;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.*;
import jp.lorvavo.nagisa.himitools.ui.passcode.PasscodeActivity;
import jp.lorvavo.nagisa.himitools.ui.top.TopActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static jp.lorvavo.nagisa.himitools.Screens.*;
import static org.junit.Assert.*;

/** Top's folder button opens the list; rows open the folders, the menu sets or removes the passcode. */
@RunWith(RobolectricTestRunner.class)
public class FolderListActivityTest {

    @Before
    @After
    public void freshProcess() throws Exception {
	TestSupport.resetProcessState();
    }

    @Test
    public void rowsOpenTheThreeFoldersAndMenuSetsThenRemovesThePasscode() throws Exception {
	TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
	click(top, R.id.top_button_folder);
	// The intent fired by the top screen's folder button is the one used to build the list, so the
	// button's target is checked too.
	var controller = Robolectric.buildActivity(FolderListActivity.class, next(top)).setup();
	FolderListActivity list = controller.get();

	// The list view is the first child of the content view.
	ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
	int[] names = {R.string.folder_name_yoshida, R.string.folder_name_soutou, R.string.folder_name_leonardo};
	Class<?>[] folders = {YoshidaFolderActivity.class, ChancellorFolderActivity.class, LeonardFolderActivity.class};
	for (int i = 0; i < 3; i++) {
	    assertEquals(list.getString(names[i]), ((TextView) rows.getChildAt(i)).getText().toString());
	    // Position and id are both the row index.
	    rows.performItemClick(rows.getChildAt(i), i, i);
	    Intent folder = next(list);
	    assertEquals(folders[i], opened(folder));
	    // Rows open folders for viewing, never in edit mode.
	    assertFalse(folder.getBooleanExtra("isEditMode", false));
	}

	tapMenu(list, R.string.passcode_title_set);
	Intent set = next(list);
	assertEquals(PasscodeActivity.Mode.SET.modeInt, set.getIntExtra(PasscodeActivity.EXTRA_MODE, 0));
	PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, set).setup().get();
	// The same four digits go in twice, as entry and confirmation; the screen finishes only once
	// they match.
	type(passcode, "2468");
	type(passcode, "2468");
	assertTrue(passcode.isFinishing());

	// Pausing and resuming mirrors coming back from the passcode screen; after that the menu
	// offers to remove the passcode instead of setting it.
	controller.pause().resume();
	tapMenu(list, R.string.passcode_title_unset);
	Intent unset = next(list);
	assertEquals(PasscodeActivity.class, opened(unset));
	assertEquals(PasscodeActivity.Mode.UNSET.modeInt, unset.getIntExtra(PasscodeActivity.EXTRA_MODE, 0));
    }
}
