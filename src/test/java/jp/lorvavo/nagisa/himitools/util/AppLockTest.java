package jp.lorvavo.nagisa.himitools.util;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.Screens;
import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.ui.folder.FolderListActivity;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.YoshidaFolderActivity;
import jp.lorvavo.nagisa.himitools.ui.passcode.PasscodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: with a passcode, leaving the app and coming back asks for it before the screen that was left. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Before
    public void setUp() throws Exception {
	TestSupport.resetProcessState();
    }

    @Test
    public void comingBackAsksThePasscodeFirstOnlyWhenOneIsSet() throws Exception {
	ActivityController<FolderListActivity> list = Robolectric.buildActivity(FolderListActivity.class).setup();
	list.pause().stop();
	list.restart().resume();
	assertNull(shadowOf(list.get()).getNextStartedActivity());

	Screens.tapMenu(list.get(), R.string.passcode_title_set);
	ActivityController<PasscodeActivity> set = Robolectric.buildActivity(PasscodeActivity.class,
		shadowOf(list.get()).getNextStartedActivity()).setup();
	list.pause().stop();
	Screens.type(set.get(), "4242");
	Screens.type(set.get(), "4242");
	list.restart();
	set.pause().stop().destroy();
	list.resume();
	assertNull(shadowOf(list.get()).getNextStartedActivity());

	// Going from screen to screen inside the app is not leaving it.
	ListView rows = (ListView) ((ViewGroup) list.get().findViewById(android.R.id.content)).getChildAt(0);
	rows.performItemClick(rows.getChildAt(0), 0, 0);
	list.pause();
	ActivityController<YoshidaFolderActivity> folder = Robolectric.buildActivity(YoshidaFolderActivity.class,
		shadowOf(list.get()).getNextStartedActivity()).setup();
	list.stop();
	assertNull(shadowOf(folder.get()).getNextStartedActivity());

	folder.pause().stop();
	folder.restart().resume();
	assertTrue(folder.get().isFinishing());
	Intent ask = shadowOf(folder.get()).getNextStartedActivity();
	assertEquals(PasscodeActivity.class.getName(), ask.getComponent().getClassName());
	assertEquals(YoshidaFolderActivity.class.getName(), ask.getStringExtra(PasscodeActivity.EXTRA_CLASSNAME));
	ActivityController<PasscodeActivity> unlock = Robolectric.buildActivity(PasscodeActivity.class, ask).setup();
	folder.pause().stop().destroy();
	Screens.type(unlock.get(), "4242");
	Intent again = shadowOf(unlock.get()).getNextStartedActivity();
	assertEquals(YoshidaFolderActivity.class.getName(), again.getComponent().getClassName());
	ActivityController<YoshidaFolderActivity> shown = Robolectric.buildActivity(YoshidaFolderActivity.class, again).setup();
	unlock.pause().stop().destroy();
	assertFalse(shown.get().isFinishing());
	assertNull(shadowOf(shown.get()).getNextStartedActivity());
    }
}
