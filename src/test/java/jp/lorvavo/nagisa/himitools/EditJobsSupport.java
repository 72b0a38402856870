package jp.lorvavo.nagisa.himitools;

import android.app.Activity;
import android.view.Menu;
import android.view.Window;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

/** Helpers of the editor, sticker, confirm and share tests. */
public final class EditJobsSupport {

    private EditJobsSupport() {
    }

    /** A real JPEG of that size (the host's encoder), as a photo or a picked image would be. */
    public static File jpeg(File file, int width, int height) throws Exception {
	file.getParentFile().mkdirs();
	ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	return file;
    }

    /** Taps the options item with that title in the framework's own menu (ABS leaves ShadowActivity's empty). */
    public static void tapMenuItem(Activity activity, int titleId) throws Exception {
	Window window = activity.getWindow();
	Method panel = window.getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
	panel.setAccessible(true);
	Object state = panel.invoke(window, Window.FEATURE_OPTIONS_PANEL, false);
	Field field = state.getClass().getDeclaredField("menu");
	field.setAccessible(true);
	Menu menu = (Menu) field.get(state);
	String title = activity.getString(titleId);
	for (int i = 0; i < menu.size(); i++) {
	    if (title.contentEquals(menu.getItem(i).getTitle())) {
		Method invoke = menu.getItem(i).getClass().getDeclaredMethod("invoke");
		invoke.setAccessible(true);
		invoke.invoke(menu.getItem(i));
		return;
	    }
	}
	throw new AssertionError("no menu item " + title);
    }
}
