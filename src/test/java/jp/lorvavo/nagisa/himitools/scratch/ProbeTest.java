package jp.lorvavo.nagisa.himitools.scratch;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import java.lang.reflect.*;
import java.time.Duration;
import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.ui.folder.FolderListActivity;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
  @Test public void probe() throws Exception {
    TestSupport.resetProcessState();
    Context c = RuntimeEnvironment.getApplication();
    System.out.println("PROBE time " + System.currentTimeMillis());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    System.out.println("PROBE time " + System.currentTimeMillis());
    System.out.println("PROBE ext " + Environment.getExternalStorageState() + " " + Environment.getExternalStorageDirectory());
    System.out.println("PROBE dataDir " + c.getApplicationInfo().dataDir + " files " + c.getFilesDir());
    Photo p = PhotoFileUtils.save(c, FolderType.YOSHIDA, new byte[]{1,2,3});
    System.out.println("PROBE saved " + p.getBodyFilePath(c) + " thumb exists " + new java.io.File(p.getThumbFilePath(c)).exists());
    System.out.println("PROBE map " + DatabaseManager.getInstance(c).findMapByFolder(FolderType.YOSHIDA));
    Activity a = Robolectric.buildActivity(FolderListActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    Window w = a.getWindow();
    Method m = null;
    for (Class<?> k = w.getClass(); k != null && m == null; k = k.getSuperclass())
      for (Method mm : k.getDeclaredMethods()) if (mm.getName().equals("getPanelState") && mm.getParameterCount()==2) m = mm;
    m.setAccessible(true);
    Object st = m.invoke(w, Window.FEATURE_OPTIONS_PANEL, false);
    System.out.println("PROBE st " + st);
    Field f = st.getClass().getDeclaredField("menu"); f.setAccessible(true);
    Menu menu = (Menu) f.get(st);
    System.out.println("PROBE menu " + menu + " size " + (menu==null? -1: menu.size()));
    if (menu != null) for (int i=0;i<menu.size();i++) System.out.println("PROBE item " + menu.getItem(i).getTitle() + " " + menu.getItem(i).getClass());
  }
}
