/*
 * Starts the Robolectric application and checks what it set up, then opens the top screen. The
 * process singletons are reset before and after the test, so the database and lock state seen here
 * are the ones the application made while starting.
 */
package jp.lorvavo.nagisa.himitools;

import android.app.Application;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

import jp.lorvavo.nagisa.himitools.ui.top.TopActivity;
import jp.lorvavo.nagisa.himitools.util.LockManager;
import jp.lorvavo.nagisa.himitools.util.lifecycle.LifecycleCallbacksSupportApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The process starts through AppBase and the launcher shows the top screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    @After
    public void resetProcessState() throws Exception {
	TestSupport.resetProcessState();
    }

    @Test
    public void appBaseSetsUpAndTopShowsItsButtons() throws Exception {
	Application app = RuntimeEnvironment.getApplication();
	assertTrue(app instanceof AppBase);
	// The database file must already exist, so the application has to open its database during its
	// own start-up.
	assertTrue(app.getDatabasePath("secretools.db").exists());
	// mCallbacks is read by reflection to check that the LockManager singleton is among the
	// application's registered lifecycle callbacks.
	Field callbacks = LifecycleCallbacksSupportApplication.class.getDeclaredField("mCallbacks");
	callbacks.setAccessible(true);
	assertTrue(((List<?>) callbacks.get(app)).contains(LockManager.getInstance()));

	// setup() runs create, start and resume, so the buttons are checked as a user first sees them.
	TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
	assertEquals(View.VISIBLE, top.findViewById(R.id.top_button_camera).getVisibility());
	assertEquals(View.VISIBLE, top.findViewById(R.id.top_button_folder).getVisibility());
	assertEquals(View.VISIBLE, top.findViewById(R.id.top_button_stamp).getVisibility());
    }
}
