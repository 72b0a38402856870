package jp.lorvavo.nagisa.himitools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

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

    /** Taps OK on the alert shown. */
    public static void pressOk() {
	ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	shadowOf(Looper.getMainLooper()).idle();
    }

    public static String alertMessage() {
	AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
	return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** What the grid shows: "MM.dd yyyy count" for a header, the file name for a photo ("*" when marked), "-" for a blank. */
    public static List<String> cells(GridView grid) {
	shadowOf(Looper.getMainLooper()).idle();
	grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
	grid.layout(0, 0, 480, 4000);
	List<String> cells = new ArrayList<String>();
	for (int i = 0; i < grid.getChildCount(); i++) {
	    View cell = grid.getChildAt(i);
	    if (cell.findViewById(R.id.folder_grid_header_month) != null) {
		cells.add(text(cell, R.id.folder_grid_header_month) + " " + text(cell, R.id.folder_grid_header_year) + " " + text(cell, R.id.folder_grid_header_num));
	    } else if (cell.getTag() instanceof Photo) {
		boolean marked = cell.findViewById(R.id.folder_grid_mark).getVisibility() == View.VISIBLE;
		cells.add(((Photo) cell.getTag()).getFileName() + (marked ? "*" : ""));
	    } else {
		cells.add("-");
	    }
	}
	return cells;
    }

    public static String text(View view, int id) {
	return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void tap(GridView grid, Photo photo) {
	cells(grid);
	for (int i = 0; i < grid.getChildCount(); i++) {
	    if (photo.equals(grid.getChildAt(i).getTag())) {
		grid.getChildAt(i).performClick();
		return;
	    }
	}
	throw new AssertionError("not shown: " + photo.getFileName());
    }

    public static List<String> photos(List<String> cells) {
	List<String> photos = new ArrayList<String>();
	for (String cell : cells) {
	    if (cell.contains(".jpg")) {
		photos.add(cell);
	    }
	}
	return photos;
    }
}
