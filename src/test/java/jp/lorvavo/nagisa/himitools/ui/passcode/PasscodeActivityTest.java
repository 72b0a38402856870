/*
 * Drives the passcode screen through setting a code, unlocking with it and removing it, using the
 * Screens helpers to type digits and follow started intents. All state passes through
 * "himitools_pref": is_passcode, the stored passcode string and does_start_lock. The steps of the
 * first test depend on each other, because the unlock and the removal both need the code set at
 * its start.
 */
package jp.lorvavo.nagisa.himitools.ui.passcode;

import android.content.*;
import android.widget.TextView;

import jp.lorvavo.nagisa.himitools.*;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.YoshidaFolderActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static jp.lorvavo.nagisa.himitools.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The passcode is set (typed twice), unlocks the screen it guards, and is removed. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences are read after the activities write them, so each assertion sees the current
     * value.
     */
    private final SharedPreferences pref = app.getSharedPreferences("himitools_pref", Context.MODE_PRIVATE);

    @Before
    @After
    public void freshProcess() throws Exception {
	TestSupport.resetProcessState();
    }

    private PasscodeActivity open(Intent intent) {
	return Robolectric.buildActivity(PasscodeActivity.class, intent).setup().get();
    }

    private PasscodeActivity open(PasscodeActivity.Mode mode) {
	// The mode is passed as its modeInt extra.
	return open(new Intent(app, PasscodeActivity.class).putExtra(PasscodeActivity.EXTRA_MODE, mode.modeInt));
    }

    private static String message(PasscodeActivity passcode) {
	return ((TextView) passcode.findViewById(R.id.passcode_flavor_text)).getText().toString();
    }

    @Test
    public void setUnlockWithExtrasAndUnset() throws Exception {
	PasscodeActivity set = open(PasscodeActivity.Mode.SET);
	// The first four digits ask for the code again. A different second entry shows the invalid
	// message, clears the fields and stores nothing. The first entry is kept, so typing 1357 once
	// more completes the setting.
	type(set, "1357");
	assertEquals(app.getString(R.string.passcode_msg_again), message(set));
	type(set, "1358");
	assertEquals(app.getString(R.string.passcode_msg_invalid), message(set));
	assertEquals("", ((TextView) set.findViewById(R.id.passcode_field_3)).getText().toString());
	assertFalse(pref.getBoolean("is_passcode", false));
	type(set, "1357");
	assertTrue(set.isFinishing());
	assertTrue(pref.getBoolean("is_passcode", false));

	// The app left the foreground: the folder opened in edit mode is sent to the passcode first.
	pref.edit().putBoolean("does_start_lock", true).commit();
	YoshidaFolderActivity guarded = Robolectric.buildActivity(YoshidaFolderActivity.class,
		new Intent(app, YoshidaFolderActivity.class).putExtra("isEditMode", true)).create().get();
	assertTrue(guarded.isFinishing());
	PasscodeActivity unlock = open(next(guarded));
	type(unlock, "7531");
	assertEquals(app.getString(R.string.passcode_msg_invalid), message(unlock));
	// A wrong code starts no activity.
	assertNull(next(unlock));
	// Back moves the task to the background instead of finishing, so the lock screen cannot be
	// left that way.
	unlock.onBackPressed();
	assertTrue(shadowOf(unlock).isTaskMovedToBack());
	assertFalse(unlock.isFinishing());
	type(unlock, "1357");
	// The right code reopens the folder with its own extras but without the passcode screen's
	// extras, clears does_start_lock and finishes.
	Intent back = next(unlock);
	assertEquals(YoshidaFolderActivity.class, opened(back));
	assertTrue(back.getBooleanExtra("isEditMode", false));
	assertFalse(back.hasExtra(PasscodeActivity.EXTRA_MODE) || back.hasExtra(PasscodeActivity.EXTRA_CLASSNAME));
	assertFalse(pref.getBoolean("does_start_lock", true));
	assertTrue(unlock.isFinishing());

	// Removing the code requires the current one; a wrong code leaves is_passcode set.
	PasscodeActivity unset = open(PasscodeActivity.Mode.UNSET);
	type(unset, "1358");
	assertEquals(app.getString(R.string.passcode_msg_invalid), message(unset));
	assertTrue(pref.getBoolean("is_passcode", false));
	type(unset, "1357");
	assertTrue(unset.isFinishing());
	assertFalse(pref.getBoolean("is_passcode", true));
    }

    @Test
    public void deleteKeyTakesBackDigitsAndCodesAreStoredAsSha1HexOfTheirDigits() {
	PasscodeActivity set = open(PasscodeActivity.Mode.SET);
	// A delete on empty fields changes nothing, and after "19" a delete takes back the 9. The
	// "357" that follows then completes 1357 as the first entry, and the second "1357" confirms
	// it.
	click(set, R.id.passcode_del);
	type(set, "19");
	click(set, R.id.passcode_del);
	assertEquals("", ((TextView) set.findViewById(R.id.passcode_field_1)).getText().toString());
	type(set, "357");
	type(set, "1357");
	// The stored value is the hex string of the code's digest, not the digits themselves.
	assertEquals("69dd0d17085451edc7a356c689407429fc6cea46", pref.getString("passcode", null));
	// Each byte becomes two lowercase hex digits read as unsigned, so {0, 10, -1} gives "000aff".
	assertEquals("000aff", set.toHexString(new byte[] {0, 10, -1}));
    }
}
