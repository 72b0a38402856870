package jp.lorvavo.nagisa.himitools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the folder, detail and passcode tests: the real options menu, the keypad, seeded photos. */
public final class Screens {

    private Screens() {
    }

    /** The framework's options menu of the activity (ActionBarSherlock leaves ShadowActivity's empty). */
    public static Menu optionsMenu(Activity activity) throws Exception {
	shadowOf(Looper.getMainLooper()).idle();
	Window window = activity.getWindow();
	Method getPanelState = null;
	for (Class<?> type = window.getClass(); getPanelState == null; type = type.getSuperclass()) {
	    for (Method method : type.getDeclaredMethods()) {
		if (method.getName().equals("getPanelState") && method.getParameterCount() == 2) {
		    getPanelState = method;
		}
	    }
	}
	getPanelState.setAccessible(true);
	Object state = getPanelState.invoke(window, Window.FEATURE_OPTIONS_PANEL, false);
	Field menu = state.getClass().getDeclaredField("menu");
	menu.setAccessible(true);
	return (Menu) menu.get(state);
    }

    public static List<String> menuTitles(Activity activity) throws Exception {
	Menu menu = optionsMenu(activity);
	List<String> titles = new ArrayList<String>();
	for (int i = 0; menu != null && i < menu.size(); i++) {
	    titles.add(menu.getItem(i).getTitle().toString());
	}
	return titles;
    }

    /** Taps the item with that title as the action bar does (its click listener, then onOptionsItemSelected). */
    public static void tapMenu(Activity activity, int titleId) throws Exception {
	Menu menu = optionsMenu(activity);
	for (int i = 0; i < menu.size(); i++) {
	    MenuItem item = menu.getItem(i);
	    if (item.getTitle().toString().equals(activity.getString(titleId))) {
		Method invoke = item.getClass().getMethod("invoke");
		invoke.setAccessible(true);
		invoke.invoke(item);
		shadowOf(Looper.getMainLooper()).idle();
		return;
	    }
	}
	throw new AssertionError("no menu item " + activity.getString(titleId));
    }

    /** Taps the digits on the passcode keypad. */
    public static void type(Activity passcode, String digits) {
	for (char digit : digits.toCharArray()) {
	    int id = passcode.getResources().getIdentifier("passcode_num" + digit, "id", passcode.getPackageName());
	    passcode.findViewById(id).performClick();
	}
    }

    /** A photo as the camera leaves it: body and thumb files under its day and a database row. */
    public static Photo seedPhoto(FolderType type, long created) throws Exception {
	Context context = RuntimeEnvironment.getApplication();
	Photo photo = new Photo(type.folderName, created + ".jpg", created);
	FileUtils.writeByteArrayToFile(new File(photo.getBodyFilePath(context)), ("body " + created).getBytes());
	FileUtils.writeByteArrayToFile(new File(photo.getThumbFilePath(context)), ("thumb " + created).getBytes());
	DatabaseManager.getInstance(context).save(photo);
	return photo;
    }

    public static String alertMessage() {
	AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
	return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }
}
