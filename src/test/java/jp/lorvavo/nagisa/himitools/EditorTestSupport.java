/*
 * Builds inputs for the editor-side tests: real JPEG files on disk, taps on options items reached
 * through the window's own panel state, and synthetic touch events passed straight to a view. No
 * helper keeps state between calls.
 */
package jp.lorvavo.nagisa.himitools;

import android.app.Activity;
import android.os.SystemClock;
import android.view.*;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.*;

import javax.imageio.ImageIO;

/** Helpers of the editor, sticker, confirm and share tests. */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** A real JPEG of that size (the host's encoder), as a photo or a picked image would be. */
    public static File jpeg(File file, int width, int height) throws Exception {
	file.getParentFile().mkdirs();
	// The parent directories are made first because ImageIO does not create them. A fresh
	// BufferedImage is all black, so only the size varies from file to file.
	ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	return file;
    }

    /** Taps the options item with that title in the framework's own menu (ABS leaves ShadowActivity's empty). */
    public static void tapMenuItem(Activity activity, int titleId) throws Exception {
	Window window = activity.getWindow();
	// getPanelState is not public API, so it is looked up on the window's runtime class and opened
	// by reflection.
	Method panel = window.getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
	panel.setAccessible(true);
	Object state = panel.invoke(window, Window.FEATURE_OPTIONS_PANEL, false);
	Field field = state.getClass().getDeclaredField("menu");
	field.setAccessible(true);
	Menu menu = (Menu) field.get(state);
	for (int i = 0; i < menu.size(); i++) {
	    // Titles are compared by content because a menu title is a CharSequence and not always a
	    // String. The first match is invoked and the search stops.
	    if (activity.getString(titleId).contentEquals(menu.getItem(i).getTitle())) {
		Method invoke = menu.getItem(i).getClass().getDeclaredMethod("invoke");
		invoke.setAccessible(true);
		invoke.invoke(menu.getItem(i));
		return;
	    }
	}
	throw new AssertionError("no menu item");
    }

    /** A touch on the view with one or two fingers at (x, y) pairs. */
    public static void touch(View view, int action, float... xy) {
	// Pointer i takes xy[2i] and xy[2i + 1]. An odd trailing value is dropped by the integer
	// division.
	int count = xy.length / 2;
	MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
	MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
	for (int i = 0; i < count; i++) {
	    props[i] = new MotionEvent.PointerProperties();
	    props[i].id = i;
	    coords[i] = new MotionEvent.PointerCoords();
	    coords[i].x = xy[2 * i];
	    coords[i].y = xy[2 * i + 1];
	}
	long now = SystemClock.uptimeMillis();
	// Down time and event time are both now. The remaining arguments are meta and button state 0,
	// x and y precision 1, then device, edge flags, source and flags 0.
	MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	view.onTouchEvent(event);
	event.recycle();
    }
}
