/*
 * Tests the camera's file helpers against the app's real files directory. Burst frames are raw
 * bytes saved under names that carry the frame size, and they are counted, listed and deleted as a
 * group. Burst results pair a JPEG body with a 200 by 200 thumb under one returned name, including
 * when eight saves run at once. The latest YOSHIDA photo is found by time among dated folders,
 * both as thumb bytes and as a folder path plus a body file name. resetProcessState runs around
 * every test, so each one starts with empty folders.
 */
package jp.lorvavo.nagisa.himitools.util.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;

import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The camera's files: burst frames, burst results, the latest YOSHIDA thumb. */
@RunWith(RobolectricTestRunner.class)
public class CameraFileUtilsTest {

    /**
     * The test application's context; every helper under test is given it to find its folders.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    @After // the next test's application opens its own database
    public void reset() throws Exception {
	TestSupport.resetProcessState();
    }

    @Test
    public void burstFramesAreKeptOnlyInTheirFolderWithTheFrameSizeInTheName() throws Exception {
	byte[] frame = {1, 2, 3, 4, 5, 6};
	CameraFileUtils.saveYuvBinaryFile(app, 2, 2, frame);
	// Before deleteTemporaryFiles has ever run, a saved frame shows in no listing:
	// listTemporaryFiles returns null, not an empty array.
	assertNull(CameraFileUtils.listTemporaryFiles(app));

	CameraFileUtils.deleteTemporaryFiles(app);
	assertEquals(0, CameraFileUtils.getTemporaryFileNum(app));
	CameraFileUtils.saveYuvBinaryFile(app, 2, 2, frame);
	// Puts a few milliseconds between the two saves so their numeric name prefixes do not collide.
	Thread.sleep(5);
	CameraFileUtils.saveYuvBinaryFile(app, 640, 480, frame);
	assertEquals(2, CameraFileUtils.getTemporaryFileNum(app));
	for (File file : CameraFileUtils.listTemporaryFiles(app)) {
	    // Digits, then width and height joined by underscores: a 640 by 480 frame ends in
	    // "_640_480.bin".
	    assertTrue(file.getName(), file.getName().matches("\\d+_(2_2|640_480)\\.bin"));
	    assertArrayEquals(frame, FileUtils.readFileToByteArray(file));
	}
	CameraFileUtils.deleteTemporaryFiles(app);
	assertEquals(0, CameraFileUtils.getTemporaryFileNum(app));
    }

    @Test
    public void burstResultsPairABodyWithA200PixelThumbUnderOneName() throws Exception {
	byte[] jpeg = jpeg(640, 480);
	String name = CameraFileUtils.savePhoto(app, jpeg);
	File burst = new File(CameraFileUtils.getBurstFolderPath(app));
	assertArrayEquals(jpeg, FileUtils.readFileToByteArray(new File(burst, "body/" + name)));
	Bitmap thumb = BitmapFactory.decodeFile(new File(burst, "thumb/" + name).getPath());
	// A 640 by 480 body still gets a square 200 by 200 thumb.
	assertEquals(200, thumb.getWidth());
	assertEquals(200, thumb.getHeight());

	CameraFileUtils.deleteResultFiles(app);
	// Nothing at all is left in the burst folder, not even the body and thumb subfolders.
	assertEquals(0, burst.list().length);
    }

    @Test
    public void burstResultsSavedAtOnceEachKeepTheirOwnFiles() throws Exception {
	int count = 8;
	// The barrier releases all eight saves together, so they really overlap.
	CyclicBarrier start = new CyclicBarrier(count);
	ExecutorService pool = Executors.newFixedThreadPool(count);
	List<Future<String>> names = new ArrayList<>();
	for (int i = 0; i < count; i++) {
	    // Each width differs, so every body's bytes are distinct and show which save wrote which
	    // file.
	    byte[] jpeg = jpeg(40 + i, 30);
	    names.add(pool.submit(() -> {
		start.await();
		return CameraFileUtils.savePhoto(app, jpeg);
	    }));
	}
	File burst = new File(CameraFileUtils.getBurstFolderPath(app));
	for (int i = 0; i < count; i++) {
	    String name = names.get(i).get();
	    // Each returned name must lead to its own save's bytes, not another thread's.
	    assertArrayEquals(jpeg(40 + i, 30), FileUtils.readFileToByteArray(new File(burst, "body/" + name)));
	    assertTrue(new File(burst, "thumb/" + name).length() > 0);
	}
	pool.shutdown();
	// Eight files in each folder means no two saves shared a name.
	assertEquals(count, new File(burst, "body").list().length);
	assertEquals(count, new File(burst, "thumb").list().length);
    }

    @Test
    public void latestPhotoIsTheThumbOfTheLatestYoshidaPhoto() throws Exception {
	assertNull(CameraFileUtils.loadLatestPhoto(app));
	PhotoFileUtils.save(app, FolderType.LEONARD, jpeg(64, 48));
	// Photos in another folder, here LEONARD, do not count.
	assertNull(CameraFileUtils.loadLatestPhoto(app));

	Photo photo = PhotoFileUtils.save(app, FolderType.YOSHIDA, jpeg(640, 480));
	// The thumb's bytes are returned, not the body's.
	assertArrayEquals(FileUtils.readFileToByteArray(new File(photo.getThumbFilePath(app))),
		CameraFileUtils.loadLatestPhoto(app));

	// thumbs of later days and times written out of order: the newest is read, whatever the listing's order
	long day = 86_400_000L, later = System.currentTimeMillis() + day, newest = 0;
	// Each thumb file holds its own time as text, so the bytes read back tell which file was
	// picked. Starting a day ahead puts every one after the photo saved above, and the mixed
	// offsets make later files arrive both before and after earlier ones; after day + 5 and 3, for
	// example, the answer stays at later + day + 5.
	for (long offset : new long[] {day + 5, 3, day + 9, 2 * day, 7, 2 * day + 2, 4, 2 * day + 1, day}) {
	    long created = later + offset;
	    newest = Math.max(newest, created);
	    // Built from the photo's own thumb path, so each file lands where a saved photo's thumb
	    // would.
	    File thumb = new File(new Photo(FolderType.YOSHIDA.folderName, created + ".jpg", created).getThumbFilePath(app));
	    FileUtils.writeStringToFile(thumb, String.valueOf(created), "UTF-8");
	    assertEquals(String.valueOf(newest), new String(CameraFileUtils.loadLatestPhoto(app), "UTF-8"));
	}
    }

    @Test
    public void latestImagePathIsTheNewestBodyAndNoneWhileAFolderIsEmpty() throws Exception {
	File yoshida = new File(app.getFilesDir(), FolderType.YOSHIDA.folderName);
	// No answer while the folder is missing, while it is empty and while a day folder's body
	// folder is empty.
	assertNull(CameraFileUtils.getLatestImageFilePath(app));
	yoshida.mkdirs();
	assertNull(CameraFileUtils.loadLatestPhoto(app));
	assertNull(CameraFileUtils.getLatestImageFilePath(app));
	new File(yoshida, "20240102/body").mkdirs();
	assertNull(CameraFileUtils.getLatestImageFilePath(app));
	// The later-named day folder wins even though "900.jpg" in the other is larger; within it,
	// "300.jpg" wins over "200.jpg", which was written first.
	for (String body : new String[] {"20240102/body/200.jpg", "20240101/body/900.jpg", "20240102/body/300.jpg", "20240102/body/100.jpg"}) {
	    FileUtils.writeStringToFile(new File(yoshida, body), body, "UTF-8");
	}
	// The answer is two parts: the day folder's path and the body's file name.
	assertArrayEquals(new String[] {new File(yoshida, "20240102").getPath(), "300.jpg"},
		CameraFileUtils.getLatestImageFilePath(app));
    }

    private static byte[] jpeg(int width, int height) {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	// Pixels of a single colour are enough, since only sizes and bytes are compared.
	Bitmap.createBitmap(new int[width * height], width, height, Bitmap.Config.ARGB_8888)
		.compress(Bitmap.CompressFormat.JPEG, 90, out);
	return out.toByteArray();
    }
}
