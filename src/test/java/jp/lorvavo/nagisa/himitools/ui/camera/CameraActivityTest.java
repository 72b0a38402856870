/*
 * Drives the camera screen under Robolectric. Each test opens it through Top's camera button,
 * feeds grey NV21 frames to the shadow camera's preview callback, and waits on the main looper
 * while the app's threads save photos, count down or convert bursts. ShadowNv21Image encodes
 * frames to JPEG for every test, and ShadowFailingCamera makes preview attachment fail in one
 * test. Shutter sounds are recorded through ShadowMediaPlayer's info provider, preferences are
 * written to himitools_pref before the screen opens, and the database is read to see what was
 * saved. The controller, when set, is paused, stopped and destroyed afterwards.
 */
package jp.lorvavo.nagisa.himitools.ui.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.ui.image.ImageDetailActivity;
import jp.lorvavo.nagisa.himitools.ui.preview.ImagesPreviewActivity;
import jp.lorvavo.nagisa.himitools.ui.top.TopActivity;
import jp.lorvavo.nagisa.himitools.util.camera.ImageConverter;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.CameraFileUtils;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;
import jp.lorvavo.nagisa.himitools.util.file.PhotoFileUtils;
import jp.lorvavo.nagisa.himitools.view.camera.ResizableCameraPreview;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen opened from Top's camera button, on Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.ShadowNv21Image.class)
public class CameraActivityTest {

    /** The host's part of YuvImage that Robolectric lacks: NV21 to pixels to JPEG through a Bitmap. */
    @Implements(YuvImage.class)
    public static class ShadowNv21Image {
	@RealObject
	private YuvImage real;

	@Implementation
	public boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
	    // The Y plane takes the first w * h bytes. A half-resolution VU plane follows it, with one
	    // V, U pair for each 2 x 2 block and V first.
	    int w = real.getWidth(), h = real.getHeight();
	    byte[] d = real.getYuvData();
	    int[] pixels = new int[w * h];
	    for (int y = 0; y < h; y++) {
		for (int x = 0; x < w; x++) {
		    // Reads chroma row y / 2 at even column x & ~1. For w = 4 and h = 2, pixel (3, 1)
		    // reads V at 8 + 0 + 2 = 10 and U at 11.
		    int uv = w * h + (y / 2) * w + (x & ~1);
		    float lum = d[y * w + x] & 0xff;
		    float v = (d[uv] & 0xff) - 128f;
		    float u = (d[uv + 1] & 0xff) - 128f;
		    // Chroma is signed around 128 before the colour terms are applied, so a frame of all
		    // 128s gives v = u = 0 and pixel (128, 128, 128).
		    pixels[y * w + x] = 0xff000000 | clamp(lum + 1.402f * v) << 16
			    | clamp(lum - 0.344f * u - 0.714f * v) << 8 | clamp(lum + 1.772f * u);
		}
	    }
	    Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	    // The full bitmap is cropped to rect before it is compressed at the requested quality.
	    bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
	    return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(float value) {
	    // Rounds the value and bounds it to 0..255. Lum 250 with v = 100 gives 390.2, which is
	    // stored as 255.
	    return Math.max(0, Math.min(255, Math.round(value)));
	}
    }

    /** Robolectric's camera, whose preview display fails to attach while failing is set. */
    @Implements(Camera.class)
    public static class ShadowFailingCamera extends ShadowCamera {
	/**
	 * Static, so it is shared by every shadowed camera. The test sets it only around the calls
	 * that must fail and clears it in finally.
	 */
	static boolean failing;

	@Implementation
	protected void setPreviewDisplay(SurfaceHolder holder) {
	    if (failing) {
		// The checked IOException leaves a method that declares none: T is inferred as
		// RuntimeException, and the cast is unchecked at run time.
		ShadowFailingCamera.<RuntimeException>fail(new IOException("no surface"));
	    }
	    super.setPreviewDisplay(holder);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void fail(Throwable e) throws T {
	    throw (T) e;
	}
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds every data source the media player was asked about, in order, so a test can tell which
     * shutter sound played. The list is safe to add to from another thread while a test reads it.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    /**
     * Set by openCamera and used in tearDown. A test that destroys the screen itself sets it to
     * null so that teardown skips it.
     */
    private ActivityController<CameraActivity> controller;

    @Before
    public void setUp() throws Exception {
	TestSupport.resetProcessState();
	// Every source reports a 100 ms duration and no preparation delay.
	ShadowMediaPlayer.setMediaInfoProvider(source -> {
	    played.add(source);
	    return new ShadowMediaPlayer.MediaInfo(100, 0);
	});
	for (int id = 0; id < 2; id++) { // 0 faces back, 1 front
	    Camera.CameraInfo info = new Camera.CameraInfo();
	    info.facing = id;
	    ShadowCamera.addCameraInfo(id, info);
	}
    }

    @After
    public void tearDown() throws Exception {
	if (controller != null) {
	    controller.pause().stop().destroy();
	}
	TestSupport.resetProcessState(); // the next test's application opens its own database
    }

    /** A shot with the chosen sound goes to YOSHIDA and the bubble, whose tap opens it. */
    @Test
    public void singleShotPlaysSoundSavesToYoshidaAndBubbleOpensIt() throws Exception {
	prefs().edit().putInt("camera_shutter_sound", 3).commit();
	CameraActivity camera = openCamera();
	ImageView bubble = (ImageView) camera.findViewById(R.id.imageview_latest_photo);
	assertNull(shown(bubble));

	camera.findViewById(R.id.button_shutter).performClick();
	// The sound has already played on the click alone, while the bubble fills only after a frame
	// has been sent.
	assertEquals(List.of(sound(3)), played);
	sendFrame(camera);
	assertTrue(waitFor(() -> shown(bubble) != null));

	List<Photo> photos = DatabaseManager.getInstance(app).findListByFolder(FolderType.YOSHIDA);
	assertEquals(1, photos.size());
	// Both the body and the thumb of the single YOSHIDA row are written and non-empty.
	assertTrue(new File(photos.get(0).getBodyFilePath(app)).length() > 0);
	assertTrue(new File(photos.get(0).getThumbFilePath(app)).length() > 0);

	bubble.performClick();
	Intent detail = shadowOf(camera).getNextStartedActivity();
	assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
	// The tap opens the detail screen with that photo and flags it as coming from the camera.
	assertEquals(photos.get(0), detail.getParcelableExtra("photo"));
	assertTrue(detail.getBooleanExtra("isFromCameraActivity", false));

	// later shots: the bubble shows the newest (a thumb is told by its length under Robolectric's
	// graphics, so each older one is padded past its JPEG's end)
	for (int shot = 1; shot <= 3; shot++) {
	    // Appending shot * 100 bytes (100, 200 or 300) to the current newest thumb makes its
	    // length differ from the thumb the next shot writes. The length in the bubble's bitmap
	    // description then names the new file.
	    FileUtils.writeByteArrayToFile(newestThumb(), new byte[shot * 100], true);
	    Bitmap before = shown(bubble);
	    camera.findViewById(R.id.button_shutter).performClick();
	    sendFrame(camera);
	    // Compared by identity: the bubble must hold a new bitmap object.
	    assertTrue(waitFor(() -> shown(bubble) != before));
	    assertTrue(shadowOf(shown(bubble)).getDescription().contains(" " + newestThumb().length() + " bytes"));
	}
    }

    /** A shot asked for while the one before is still being saved is taken too. */
    @Test
    public void shotAskedForWhileTheLastIsSavedIsTakenToo() throws Exception {
	CameraActivity camera = openCamera();
	camera.findViewById(R.id.button_shutter).performClick();
	sendFrame(camera);
	// The second tap comes right after the first frame, before that shot has been saved. Frames
	// are then sent every round until two rows exist.
	camera.findViewById(R.id.button_shutter).performClick();
	assertTrue(waitFor(() -> yoshida() == 1));
	assertTrue(waitFor(() -> {
	    sendFrame(camera);
	    return yoshida() == 2;
	}));
    }

    /** A preview that fails to attach on resume and at its surface's creation is back once the surface has changed. */
    @Test
    @Config(shadows = ShadowFailingCamera.class)
    public void previewThatFailsToAttachIsBackAfterTheSurfaceChanges() throws Exception {
	CameraActivity camera = openCamera();
	ResizableCameraPreview preview = (ResizableCameraPreview) camera.findViewById(R.id.surface_camera_preview);
	// With failing set, both the resume and the surface creation fail to attach the preview. Only
	// the later surfaceChanged, made with failing cleared, attaches it, and the shot that follows
	// must be saved.
	controller.pause();
	ShadowFailingCamera.failing = true;
	try {
	    controller.resume();
	    preview.surfaceCreated(preview.getHolder());
	} finally {
	    ShadowFailingCamera.failing = false;
	}
	preview.surfaceChanged(preview.getHolder(), 0, 480, 800);
	camera.findViewById(R.id.button_shutter).performClick();
	sendFrame(camera);
	assertTrue(waitFor(() -> yoshida() == 1));
    }

    /** Delayed sound (after burst mode went on and off): the balloon counts down, the sound plays, the shot is saved. */
    @Test
    public void delayedSoundCountsDownInTheBalloonThenShoots() throws Exception {
	prefs().edit().putInt("camera_shutter_sound", 2).commit();
	CameraActivity camera = openCamera();
	ImageView bubble = (ImageView) camera.findViewById(R.id.imageview_latest_photo);
	ViewGroup footer = (ViewGroup) camera.findViewById(R.id.lo_camera_footer_area);
	ToggleButton sound = (ToggleButton) camera.findViewById(R.id.toggle_shutter_sound);
	// Turning burst mode on checks the sound toggle and turning it off unchecks it, which leaves
	// single-shot mode with stored sound 2.
	camera.findViewById(R.id.togglel_camera_mode).performClick();
	assertTrue(waitFor(() -> sound.isChecked()));
	camera.findViewById(R.id.togglel_camera_mode).performClick();
	assertTrue(waitFor(() -> !sound.isChecked()));

	camera.findViewById(R.id.button_shutter).performClick();
	assertTrue(waitFor(() -> footer.getChildCount() == 1));
	assertEquals(R.drawable.camera_shutterbox_base_soutou,
		shadowOf(((ImageView) footer.findViewById(R.id.iv_camera_timer_character)).getDrawable()).getCreatedFromResId());
	ImageView firstDigit = (ImageView) footer.findViewById(R.id.iv_timer_digit1);
	List<Integer> seconds = new ArrayList<>();
	assertTrue(waitFor(() -> {
	    if (firstDigit.getDrawable() != null) {
		// A digit is its drawable's id minus camera_shutterbox_0, so the digit ids are taken to
		// run in order. Only changes are recorded, giving one entry per second shown.
		int digit = shadowOf(firstDigit.getDrawable()).getCreatedFromResId() - R.drawable.camera_shutterbox_0;
		if (seconds.isEmpty() || seconds.get(seconds.size() - 1) != digit) {
		    seconds.add(digit);
		}
	    }
	    // A frame is sent every round so the shot can be taken whenever the countdown ends.
	    sendFrame(camera);
	    return shown(bubble) != null;
	}));
	assertEquals(List.of(2, 1, 0), seconds);
	assertEquals(List.of(sound(2)), played);
	assertEquals(1, DatabaseManager.getInstance(app).findListByFolder(FolderType.YOSHIDA).size());
	assertTrue(waitFor(() -> footer.getChildCount() == 0));
    }

    /** Leaving the camera while the balloon counts down takes no shot. */
    @Test
    public void leavingDuringTheCountdownTakesNoShot() throws Exception {
	prefs().edit().putInt("camera_shutter_sound", 4).commit();
	CameraActivity camera = openCamera();
	camera.findViewById(R.id.button_shutter).performClick();
	// Waits until the countdown shows its first digit, so the screen is left partway through the
	// count.
	assertTrue(waitFor(() -> camera.findViewById(R.id.iv_timer_digit1) != null
		&& ((ImageView) camera.findViewById(R.id.iv_timer_digit1)).getDrawable() != null));
	camera.findViewById(R.id.button_back).performClick();
	// The screen is destroyed here and controller is cleared so tearDown does not destroy it a
	// second time. The 3.5 s of real sleep lets any timer thread run past its count before the
	// looper runs what that thread posted.
	controller.pause().stop().destroy();
	controller = null;
	Thread.sleep(3500);
	shadowOf(Looper.getMainLooper()).idle();
	assertEquals(0, yoshida());
    }

    /** The toggle opens the list; a choice is kept and checked; the icon plays a sample; closing flips the toggle. */
    @Test
    public void soundToggleOpensTheListWhoseChoiceIsKept() throws Exception {
	CameraActivity camera = openCamera();
	ToggleButton toggle = (ToggleButton) camera.findViewById(R.id.toggle_shutter_sound);
	toggle.performClick();
	shadowOf(Looper.getMainLooper()).idle();
	Dialog dialog = ShadowDialog.getLatestDialog();
	ListView list = (ListView) dialog.findViewById(R.id.lv_sound_list);
	// With nothing stored yet, row 1 is the checked choice.
	assertTrue(((RadioButton) row(list, 1).findViewById(R.id.rd_camera_selected_sound)).isChecked());

	// Picking row 4 stores it at once and moves the check there. The character button on row 3
	// plays that sound as a sample without changing the stored choice.
	row(list, 4).findViewById(R.id.rd_camera_selected_sound).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	assertEquals(4, prefs().getInt("camera_shutter_sound", -1));
	assertTrue(((RadioButton) row(list, 4).findViewById(R.id.rd_camera_selected_sound)).isChecked());
	assertFalse(((RadioButton) row(list, 1).findViewById(R.id.rd_camera_selected_sound)).isChecked());
	row(list, 3).findViewById(R.id.bt_camera_sound_chara).performClick();
	assertEquals(List.of(sound(3)), played);

	dialog.findViewById(R.id.bt_close).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	assertFalse(dialog.isShowing());
	// Closing the list unchecks the toggle, and tapping the toggle again reopens the list with
	// choice 4 still stored.
	assertFalse(toggle.isChecked());
	toggle.performClick();
	shadowOf(Looper.getMainLooper()).idle();
	assertTrue(ShadowDialog.getLatestDialog().isShowing());
	assertEquals(4, prefs().getInt("camera_shutter_sound", -1));
    }

    /** Burst frames converted under a progress dialog open the preview; with a passcode the bubble waits for it. */
    @Test
    public void burstConvertsTwoSecondsOfFramesAndOpensThePreview() throws Exception {
	prefs().edit().putBoolean("is_passcode", true).commit();
	// A photo already exists before the screen opens, yet with the passcode on, the bubble stays
	// empty until a pause and resume.
	PhotoFileUtils.save(app, FolderType.YOSHIDA, ImageConverter.rotatePhoto(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), false, 90));
	CameraActivity camera = openCamera();
	ImageView bubble = (ImageView) camera.findViewById(R.id.imageview_latest_photo);
	ToggleButton sound = (ToggleButton) camera.findViewById(R.id.toggle_shutter_sound);
	assertNull(shown(bubble));

	camera.findViewById(R.id.togglel_camera_mode).performClick();
	assertTrue(waitFor(() -> sound.isChecked()));
	camera.findViewById(R.id.button_shutter).performClick();
	SoundPool pool = ReflectionHelpers.getField(camera, "soundPool");
	// Burst mode plays R.raw.s000 through the screen's SoundPool, not through the media player.
	assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.s000));
	ProgressDialog[] progress = new ProgressDialog[1];
	long start = System.currentTimeMillis();
	assertTrue(waitFor(() -> {
	    // Frames are paced by real time: one is sent only when the elapsed tenths of a second
	    // exceed the number of temporary files so far. After 0.45 s with three files, 4 > 3, so
	    // one more frame is sent.
	    if ((System.currentTimeMillis() - start) / 100 > CameraFileUtils.getTemporaryFileNum(app)) {
		sendFrame(camera); // about one frame in 100 ms
	    }
	    // The progress dialog is caught while it is the latest dialog, because by the time the
	    // preview starts it may already be gone.
	    if (ShadowDialog.getLatestDialog() instanceof ProgressDialog) {
		progress[0] = (ProgressDialog) ShadowDialog.getLatestDialog();
	    }
	    return shadowOf(camera).peekNextStartedActivity() != null;
	}));
	Intent preview = shadowOf(camera).getNextStartedActivity();
	assertEquals(ImagesPreviewActivity.class.getName(), preview.getComponent().getClassName());
	assertEquals(app.getString(R.string.msg_now_saving), shadowOf(progress[0]).getMessage().toString());
	// The checks are that more than two frames were converted and progress reached its maximum.
	// The preview grid must hold one image per converted frame, and no temporary file may remain.
	assertTrue(progress[0].getMax() > 2);
	assertEquals(progress[0].getMax(), progress[0].getProgress());
	ImagesPreviewActivity shown = Robolectric.buildActivity(ImagesPreviewActivity.class, preview).setup().get();
	assertEquals(progress[0].getMax(), ((GridView) shown.findViewById(R.id.images_preview_grid)).getAdapter().getCount());
	assertEquals(0, CameraFileUtils.listTemporaryFiles(app).length);

	// The shutter comes back once the dialog is gone, and after a pause and resume the bubble is
	// filled.
	assertTrue(waitFor(() -> !progress[0].isShowing() && camera.findViewById(R.id.button_shutter).isEnabled()));
	controller.pause().resume();
	assertTrue(waitFor(() -> shown(bubble) != null));
    }

    /** A burst that got no frame says so and gives the shutter back. */
    @Test
    public void burstWithoutFramesToastsTheFailure() throws Exception {
	CameraActivity camera = openCamera();
	camera.findViewById(R.id.togglel_camera_mode).performClick();
	assertTrue(waitFor(() -> ((ToggleButton) camera.findViewById(R.id.toggle_shutter_sound)).isChecked()));
	camera.findViewById(R.id.button_shutter).performClick();
	// With no frame sent, the burst ends with the failure toast, the shutter enabled again, and no
	// screen started.
	assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
	assertEquals(app.getString(R.string.camera_failed_burst), ShadowToast.getTextOfLatestToast());
	assertTrue(waitFor(() -> camera.findViewById(R.id.button_shutter).isEnabled()));
	assertNull(shadowOf(camera).getNextStartedActivity());
    }

    /** A burst left with the home button is still converted and opens the preview; the shutter is back on return. */
    @Test
    public void burstLeftHalfwayIsStillConvertedAndPreviewed() throws Exception {
	CameraActivity camera = openCamera();
	camera.findViewById(R.id.togglel_camera_mode).performClick();
	assertTrue(waitFor(() -> ((ToggleButton) camera.findViewById(R.id.toggle_shutter_sound)).isChecked()));
	camera.findViewById(R.id.button_shutter).performClick();
	sendFrame(camera);
	// One frame is sent, then the screen is paused and stopped mid-burst. Conversion still
	// finishes by starting the preview, and the shutter is enabled after start and resume.
	controller.pause().stop();
	assertTrue(waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null));
	controller.start().resume();
	assertTrue(waitFor(() -> camera.findViewById(R.id.button_shutter).isEnabled()));
    }

    /** Tutorial balloon, flash, front camera (no flash), buttons turning with the roll, tilt alert with sound 0. */
    @Test
    public void controlsSwitchFlashTurnWithTheDeviceAndAlertWhenTilted() throws Exception {
	// The sensors are added before the screen opens so that its sensor manager already lists them.
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
	sensors.addSensor(accelerometer);
	sensors.addSensor(magnetic);
	CameraActivity camera = openCamera();
	View tutorial = camera.findViewById(R.id.ib_tutorial);
	assertTrue(waitFor(() -> tutorial.getVisibility() == View.VISIBLE));
	tutorial.performClick();
	assertEquals(View.GONE, tutorial.getVisibility());
	assertTrue(prefs().getBoolean("is_finished_camera_tutorial", false));

	ToggleButton flash = (ToggleButton) camera.findViewById(R.id.toggle_flash_mode);
	flash.performClick();
	// Checking the flash sets the device parameters to torch mode. The front camera, id 1, hides
	// the flash toggle and unchecks it.
	assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device(camera).getParameters().getFlashMode());
	camera.findViewById(R.id.button_switch_camera).performClick();
	assertTrue(waitFor(() -> flash.getVisibility() == View.INVISIBLE));
	assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	assertFalse(flash.isChecked());

	sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] {0, 20, -40}).build());
	// A magnetic reading followed by gravity of 9.8 along x starts the buttons' turn animation.
	sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
	View back = camera.findViewById(R.id.button_back);
	assertTrue(waitFor(() -> back.getAnimation() != null));
	for (int id : new int[] {R.id.button_back, R.id.togglel_camera_mode, R.id.button_camera_image}) {
	    // For each button, (100, 50) maps to (50, 100), a quarter turn about the centre (50, 50).
	    // The hidden flash toggle gets no animation.
	    assertArrayEquals(new float[] {50, 100}, turned(camera.findViewById(id)), 0.01f);
	}
	assertNull(flash.getAnimation());

	prefs().edit().putInt("camera_shutter_sound", 0).commit();
	// Gravity split between y and z reads as a tilt. With sound 0, the shutter then raises the
	// alert instead of shooting and stays enabled.
	sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 5, 8.5f}).build());
	camera.findViewById(R.id.button_shutter).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
	assertEquals(app.getString(R.string.camera_paparazzi_alert_title), shadowOf(alert).getTitle().toString());
	assertTrue(camera.findViewById(R.id.button_shutter).isEnabled());
	sendFrame(camera);
	// Declining the alert leaves no sound played and no photo saved, even though a frame was sent
	// in the meantime.
	alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	assertFalse(alert.isShowing());
	assertTrue(played.isEmpty());
	assertTrue(DatabaseManager.getInstance(app).findListByFolder(FolderType.YOSHIDA).isEmpty());
    }

    /** The timer's digits: remaining ms padded to four, the first three shown. */
    @Test
    public void timerShowsSecondsTenthsAndHundredths() throws Exception {
	CameraActivity camera = openCamera();
	CameraTimerFragment timer = new CameraTimerFragment();
	camera.getSupportFragmentManager().beginTransaction().add(R.id.lo_camera_footer_area, timer).commit();
	shadowOf(Looper.getMainLooper()).idle();
	int[] ids = {R.id.iv_timer_digit1, R.id.iv_timer_digit2, R.id.iv_timer_digit3};
	// Each case gives the remaining ms and the first three digits of its four-digit pad. 2567
	// gives 2, 5, 6; 999 pads to 0999 and gives 0, 9, 9; 45 pads to 0045 and gives 0, 0, 4.
	for (int[] c : new int[][] {{2567, 2, 5, 6}, {999, 0, 9, 9}, {45, 0, 0, 4}}) {
	    timer.drawRemain(c[0]);
	    for (int i = 0; i < 3; i++) {
		Drawable digit = ((ImageView) timer.getView().findViewById(ids[i])).getDrawable();
		assertEquals(R.drawable.camera_shutterbox_0 + c[i + 1], shadowOf(digit).getCreatedFromResId());
	    }
	}
    }

    /** Where a view's turn takes the point (100, 50) of a 100 x 100 view. */
    private static float[] turned(View view) {
	Animation animation = view.getAnimation();
	// Initialising with 100 x 100 sizes for both view and parent fixes the pivot, and the
	// transformation is taken at a time one minute from now.
	animation.initialize(100, 100, 100, 100);
	Transformation transformation = new Transformation();
	animation.getTransformation(SystemClock.uptimeMillis() + 60_000, transformation);
	float[] point = {100, 50};
	transformation.getMatrix().mapPoints(point);
	return point;
    }

    private int yoshida() {
	return DatabaseManager.getInstance(app).findListByFolder(FolderType.YOSHIDA).size();
    }

    private File newestThumb() {
	return new File(DatabaseManager.getInstance(app).findLatestByFolder(FolderType.YOSHIDA).getThumbFilePath(app));
    }

    private static Camera device(CameraActivity camera) {
	// The preview view's mCamera field holds the opened device.
	return ReflectionHelpers.getField(camera.findViewById(R.id.surface_camera_preview), "mCamera");
    }

    /** The list's row at a position, laid out as the screen shows it. */
    private static View row(ListView list, int position) {
	list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
		View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
	list.layout(0, 0, 480, 2000);
	// Measuring at 480 x 2000 and laying out makes the list create its rows. A position is mapped
	// to a child by subtracting the first visible position.
	return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private CameraActivity openCamera() {
	// The camera screen is built from the intent that Top sends, as a user's tap would, and the
	// looper is idled so posted start-up work has run.
	TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
	top.findViewById(R.id.top_button_camera).performClick();
	Intent intent = shadowOf(top).getNextStartedActivity();
	controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
	shadowOf(Looper.getMainLooper()).idle();
	return controller.get();
    }

    /** The bitmap an image view shows, or null. */
    private static Bitmap shown(ImageView view) {
	// Any drawable that is shown must be a BitmapDrawable.
	return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private android.content.SharedPreferences prefs() {
	return app.getSharedPreferences("himitools_pref", Context.MODE_PRIVATE);
    }

    private DataSource sound(int index) {
	// Maps the sound index to its raw resource through array_sound_res_id, then builds an
	// android.resource URI data source of the same form the player is given, so that equals can
	// match them.
	int resId = app.getResources().obtainTypedArray(R.array.array_sound_res_id).getResourceId(index, 0);
	return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + resId));
    }

    /** One grey NV21 frame of the preview size to the preview callback. */
    private static void sendFrame(CameraActivity camera) {
	Camera device = device(camera);
	Camera.Size size = device.getParameters().getPreviewSize();
	// NV21 holds w * h luma bytes plus half as many chroma bytes, so 640 x 480 gives 460800. A
	// frame of all 128s decodes as mid grey.
	byte[] frame = new byte[size.width * size.height * 3 / 2];
	java.util.Arrays.fill(frame, (byte) 128);
	shadowOf(device).invokePreviewCallback(frame);
    }

    /** Runs the main looper (and its clock) while the app's threads work, for at most about ten seconds. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
	for (int i = 0; i < 500; i++) {
	    // idleFor advances the looper clock by 50 ms so delayed posts fire, and the 20 ms real
	    // sleep lets the app's threads run. 500 rounds give about ten seconds of sleep.
	    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	    if (condition.getAsBoolean()) {
		return true;
	    }
	    Thread.sleep(20);
	}
	return false;
    }
}
