package jp.lorvavo.nagisa.himitools.ui.passcode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.Screens;
import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.YoshidaFolderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the passcode is set (typed twice), unlocks the screen it guards, and is removed. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("himitools_pref", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
	TestSupport.resetProcessState();
    }

    private PasscodeActivity open(Intent intent) {
	return Robolectric.buildActivity(PasscodeActivity.class, intent).setup().get();
    }

    private PasscodeActivity open(PasscodeActivity.Mode mode) {
	return open(new Intent(app, PasscodeActivity.class).putExtra(PasscodeActivity.EXTRA_MODE, mode.modeInt));
    }

    private static String message(PasscodeActivity passcode) {
	return ((TextView) passcode.findViewById(R.id.passcode_flavor_text)).getText().toString();
    }

    @Test
    public void setUnlockWithExtrasAndUnset() throws Exception {
	PasscodeActivity set = open(PasscodeActivity.Mode.SET);
	Screens.type(set, "1357");
	assertEquals(app.getString(R.string.passcode_msg_again), message(set));
	Screens.type(set, "1358");
	assertEquals(app.getString(R.string.passcode_msg_invalid), message(set));
	assertEquals("", ((TextView) set.findViewById(R.id.passcode_field_3)).getText().toString());
	assertFalse(pref.getBoolean("is_passcode", false));
	Screens.type(set, "1357");
	assertTrue(set.isFinishing());
	assertTrue(pref.getBoolean("is_passcode", false));

	// The app left the foreground: the folder opened in edit mode is sent to the passcode first.
	pref.edit().putBoolean("does_start_lock", true).commit();
	YoshidaFolderActivity guarded = Robolectric.buildActivity(YoshidaFolderActivity.class,
		new Intent(app, YoshidaFolderActivity.class).putExtra("isEditMode", true)).create().get();
	assertTrue(guarded.isFinishing());
	PasscodeActivity unlock = open(shadowOf(guarded).getNextStartedActivity());
	assertEquals(app.getString(R.string.passcode_title_unlock), unlock.getSupportActionBar().getTitle());
	Screens.type(unlock, "7531");
	assertEquals(app.getString(R.string.passcode_msg_invalid), message(unlock));
	assertNull(shadowOf(unlock).getNextStartedActivity());
	unlock.onBackPressed();
	assertTrue(shadowOf(unlock).isTaskMovedToBack());
	assertFalse(unlock.isFinishing());
	Screens.type(unlock, "1357");
	Intent back = shadowOf(unlock).getNextStartedActivity();
	assertEquals(YoshidaFolderActivity.class.getName(), back.getComponent().getClassName());
	assertTrue(back.getBooleanExtra("isEditMode", false));
	assertFalse(back.hasExtra(PasscodeActivity.EXTRA_MODE) || back.hasExtra(PasscodeActivity.EXTRA_CLASSNAME));
	assertFalse(pref.getBoolean("does_start_lock", true));
	assertTrue(unlock.isFinishing());

	PasscodeActivity unset = open(PasscodeActivity.Mode.UNSET);
	Screens.type(unset, "1358");
	assertEquals(app.getString(R.string.passcode_msg_invalid), message(unset));
	assertTrue(pref.getBoolean("is_passcode", false));
	Screens.type(unset, "1357");
	assertTrue(unset.isFinishing());
	assertFalse(pref.getBoolean("is_passcode", true));
	unset.onBackPressed();
	assertFalse(shadowOf(unset).isTaskMovedToBack());
    }

    @Test
    public void deleteKeyTakesBackDigitsAndCodesAreStoredAsSha1HexOfTheirDigits() {
	PasscodeActivity set = open(PasscodeActivity.Mode.SET);
	set.findViewById(R.id.passcode_del).performClick();
	Screens.type(set, "19");
	set.findViewById(R.id.passcode_del).performClick();
	assertEquals("", ((TextView) set.findViewById(R.id.passcode_field_1)).getText().toString());
	Screens.type(set, "357");
	Screens.type(set, "1357");
	assertEquals("69dd0d17085451edc7a356c689407429fc6cea46", pref.getString("passcode", null));
	// leading zero digits count, and each byte keeps two hex digits
	assertEquals("39dfa55283318d31afe5a3ff4a0e3253e2045e43", set.getSHA1Passcode(new int[] {0, 0, 0, 0}));
	assertEquals("000aff", set.toEncryptedString(new byte[] {0, 10, -1}));
	assertNotEquals(set.getSHA1Passcode(new int[] {1, 2, 3, 4}), set.getSHA1Passcode(new int[] {4, 3, 2, 1}));
    }
}
