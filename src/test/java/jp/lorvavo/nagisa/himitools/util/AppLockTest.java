/*
 * Walks the app lock through activity lifecycles driven by Robolectric controllers, in the order a
 * device uses: the next screen is set up before the one it covers is stopped. Coming back to a
 * screen asks for nothing until a passcode has been typed twice on the passcode screen. With one
 * set, moving from the list into a folder still asks nothing. Only after the folder is stopped and
 * restarted does it finish itself and open the passcode screen, and the right code reopens that
 * same folder.
 */
package jp.lorvavo.nagisa.himitools.util;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.lorvavo.nagisa.himitools.*;
import jp.lorvavo.nagisa.himitools.ui.folder.FolderListActivity;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.YoshidaFolderActivity;
import jp.lorvavo.nagisa.himitools.ui.passcode.PasscodeActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static jp.lorvavo.nagisa.himitools.Screens.*;
import static org.junit.Assert.*;

/** With a passcode, leaving the app and coming back asks for it before the screen that was left. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Before
    @After
    public void freshProcess() throws Exception {
	// Runs both before and after each test, so a passcode set here cannot leak into another test.
	TestSupport.resetProcessState();
    }

    @Test
    public void comingBackAsksThePasscodeFirstOnlyWhenOneIsSet() throws Exception {
	var list = Robolectric.buildActivity(FolderListActivity.class).setup();
	list.pause().stop();
	list.restart().resume();
	assertNull(next(list.get()));

	tapMenu(list.get(), R.string.passcode_title_set);
	var set = Robolectric.buildActivity(PasscodeActivity.class,
		next(list.get())).setup();
	list.pause().stop();
	type(set.get(), "4242");
	type(set.get(), "4242");
	// The list restarts before the passcode screen is destroyed, as when a screen closes over the
	// one below it.
	list.restart();
	set.pause().stop().destroy();
	list.resume();
	assertNull(next(list.get()));

	// Going from screen to screen inside the app is not leaving it.
	ListView rows = (ListView) ((ViewGroup) list.get().findViewById(android.R.id.content)).getChildAt(0);
	// Row 0 opens the YOSHIDA folder screen.
	rows.performItemClick(rows.getChildAt(0), 0, 0);
	list.pause();
	var folder = Robolectric.buildActivity(YoshidaFolderActivity.class,
		next(list.get())).setup();
	list.stop();
	assertNull(next(folder.get()));

	folder.pause().stop();
	folder.restart().resume();
	// The folder finishes itself so the passcode screen can come first.
	assertTrue(folder.get().isFinishing());
	Intent ask = next(folder.get());
	assertEquals(PasscodeActivity.class, opened(ask));
	var unlock = Robolectric.buildActivity(PasscodeActivity.class, ask).setup();
	folder.pause().stop().destroy();
	type(unlock.get(), "4242");
	Intent again = next(unlock.get());
	assertEquals(YoshidaFolderActivity.class, opened(again));
	var shown = Robolectric.buildActivity(YoshidaFolderActivity.class, again).setup();
	unlock.pause().stop().destroy();
	// Reopened after the unlock, the folder stays open and asks nothing more.
	assertFalse(shown.get().isFinishing());
	assertNull(next(shown.get()));
    }
}
