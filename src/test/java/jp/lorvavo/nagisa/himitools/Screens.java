/*
 * Drives the folder, detail and passcode screens from tests: it reads and taps the framework
 * options menu, clicks views, types passcode digits, seeds photos on disk and in the database,
 * answers alerts and reads grid cells. Most helpers idle the main looper before or after they act,
 * so posted work such as menu building, adapter updates and dialog callbacks has run before any
 * state is read.
 */
package jp.lorvavo.nagisa.himitools;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import java.io.File;
import java.lang.reflect.*;
import java.util.*;

import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

import org.apache.commons.io.FileUtils;
import org.junit.rules.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the folder, detail and passcode tests. */
public final class Screens {

    /** The framework's options menu (ABS leaves ShadowActivity's empty). */
    static Menu menu(Activity activity) throws Exception {
	// The looper runs first so the menu has been prepared. The panel's menu field is then read by
	// reflection from the window's hidden panel state.
	shadowOf(Looper.getMainLooper()).idle();
	Method panel = activity.getWindow().getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
	panel.setAccessible(true);
	Object state = panel.invoke(activity.getWindow(), Window.FEATURE_OPTIONS_PANEL, false);
	Field menu = state.getClass().getDeclaredField("menu");
	menu.setAccessible(true);
	return (Menu) menu.get(state);
    }

    public static List<String> menuTitles(Activity activity) throws Exception {
	List<String> titles = new ArrayList<String>();
	Menu menu = menu(activity);
	// A null menu gives an empty list.
	for (int i = 0; menu != null && i < menu.size(); i++) {
	    titles.add(menu.getItem(i).getTitle().toString());
	}
	return titles;
    }

    /** Taps the item as the action bar does: its click listener, then onOptionsItemSelected. */
    public static void tapMenu(Activity activity, int titleId) throws Exception {
	// The item is found at its title's index in menuTitles, so it is matched on the resolved
	// string.
	MenuItem item = menu(activity).getItem(menuTitles(activity).indexOf(activity.getString(titleId)));
	item.getClass().getMethod("invoke").invoke(item);
	shadowOf(Looper.getMainLooper()).idle();
    }

    public static TestRule utc() {
	return new ExternalResource() {
	    // The default zone is captured when the rule is built, and after() puts it back whatever
	    // before() set.
	    final TimeZone zone = TimeZone.getDefault();

	    protected void before() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	    }

	    protected void after() {
		TimeZone.setDefault(zone);
	    }
	};
    }

    public static Intent next(Activity activity) {
	return shadowOf(activity).getNextStartedActivity();
    }

    public static Class<?> opened(Intent intent) throws ClassNotFoundException {
	return Class.forName(intent.getComponent().getClassName());
    }

    public static void click(Activity activity, int id) {
	activity.findViewById(id).performClick();
    }

    public static void type(Activity passcode, String digits) {
	for (char digit : digits.toCharArray()) {
	    // Each button is found by its resource name, passcode_num followed by the digit, so the
	    // string may hold only characters that have such a button.
	    passcode.findViewById(passcode.getResources().getIdentifier("passcode_num" + digit, "id", passcode.getPackageName())).performClick();
	}
    }

    /** A photo as the camera leaves it: body and thumb under its day, and its row. */
    public static Photo seedPhoto(FolderType type, long created) throws Exception {
	Context context = RuntimeEnvironment.getApplication();
	// The file name is the created time plus .jpg, so two seeds with the same time share a name
	// and therefore compare equal.
	Photo photo = new Photo(type.folderName, created + ".jpg", created);
	for (String path : new String[] {photo.getBodyFilePath(context), photo.getThumbFilePath(context)}) {
	    // Each file holds its own path as text, which is enough for it to exist and to differ from
	    // the other file.
	    FileUtils.writeStringToFile(new File(path), path, "UTF-8");
	}
	DatabaseManager.getInstance(context).save(photo);
	return photo;
    }

    public static void pressOk() {
	ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	shadowOf(Looper.getMainLooper()).idle();
    }

    public static String alertMessage() {
	AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
	// Gives null when no alert was shown or the latest one has been dismissed.
	return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Grid cells: "MM.dd yyyy count" (header), file name ("*" if marked), "-" (blank). */
    public static List<String> cells(GridView grid) {
	shadowOf(Looper.getMainLooper()).idle();
	// 480 | EXACTLY equals the exact measure spec for 480. The 4000-pixel height lets the grid lay
	// out many rows, and only laid-out children are read.
	grid.measure(480 | View.MeasureSpec.EXACTLY, 4000 | View.MeasureSpec.EXACTLY);
	grid.layout(0, 0, 480, 4000);
	List<String> cells = new ArrayList<String>();
	for (int i = 0; i < grid.getChildCount(); i++) {
	    View cell = grid.getChildAt(i);
	    // A cell that contains a month view is a header, and a cell tagged with a Photo is a
	    // photo.
	    if (cell.findViewById(R.id.folder_grid_header_month) != null) {
		cells.add(text(cell, R.id.folder_grid_header_month) + " " + text(cell, R.id.folder_grid_header_year) + " " + text(cell, R.id.folder_grid_header_num));
	    } else if (cell.getTag() instanceof Photo) {
		cells.add(((Photo) cell.getTag()).getFileName() + (cell.findViewById(R.id.folder_grid_mark).getVisibility() == View.VISIBLE ? "*" : ""));
	    } else {
		cells.add("-");
	    }
	}
	return cells;
    }

    private static String text(View view, int id) {
	return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static List<String> photos(GridView grid) {
	List<String> photos = new ArrayList<String>();
	for (String cell : cells(grid)) {
	    if (cell.contains(".jpg")) {
		photos.add(cell);
	    }
	}
	return photos;
    }

    public static void tap(GridView grid, Photo photo) {
	// cells lays the grid out so that its children exist. A child matches when its tag equals the
	// photo, which for photos means the same file name.
	cells(grid);
	for (int i = 0; i < grid.getChildCount(); i++) {
	    if (photo.equals(grid.getChildAt(i).getTag())) {
		grid.getChildAt(i).performClick();
		return;
	    }
	}
	throw new AssertionError("not shown: " + photo.getFileName());
    }
}
