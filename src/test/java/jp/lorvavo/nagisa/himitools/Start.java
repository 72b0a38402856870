/*
 * Resolves the launcher activity through the package manager and launches it with a matching
 * intent. It then prints the visible view tree to standard output and draws the decor view into a
 * PNG. print walks the tree depth-first, indenting two spaces per level.
 */
package jp.lorvavo.nagisa.himitools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would: the manifest's application, then the launcher
 * activity. Prints what the screen shows and saves it as target/start.png. Run it with the README's
 * start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
	Context app = RuntimeEnvironment.getApplication();
	Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setPackage(app.getPackageName());
	// Restricting the intent to this package makes resolveActivity return the manifest's launcher
	// entry, whose class is then loaded by name.
	ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
	launcher.setClassName(app, info.activityInfo.name);
	@SuppressWarnings("unchecked")
	Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
	// setup runs create through resume, and idling the looper runs posted work, so the screen is
	// complete before it is printed and drawn.
	Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
	shadowOf(android.os.Looper.getMainLooper()).idle();

	System.out.println("application: " + app.getClass().getName());
	System.out.println("activity: " + activity.getClass().getName());
	View root = activity.getWindow().getDecorView();
	print(root, "");
	// The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw produce
	// real pixels.
	Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
	root.draw(new Canvas(bitmap));
	File png = new File("target/start.png");
	try (FileOutputStream out = new FileOutputStream(png)) {
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	}
	System.out.println("screen saved: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
	// A view that is not VISIBLE is skipped together with all its children.
	if (view.getVisibility() != View.VISIBLE) {
	    return;
	}
	// Only ids above 0x7f000000, the range of the app's own resources, get a name; every other
	// view prints no name.
	String name = view.getId() != View.NO_ID && view.getId() > 0x7f000000
		? view.getResources().getResourceEntryName(view.getId()) : "";
	String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
	// A view with neither a name nor text prints nothing, but its children are still visited.
	if (!name.isEmpty() || !text.isEmpty()) {
	    System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
	}
	if (view instanceof ViewGroup) {
	    ViewGroup group = (ViewGroup) view;
	    for (int i = 0; i < group.getChildCount(); i++) {
		print(group.getChildAt(i), indent + "  ");
	    }
	}
    }
}
