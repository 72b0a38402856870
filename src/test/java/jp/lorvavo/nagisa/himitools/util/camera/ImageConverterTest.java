/*
 * Checks how a shot's turn is derived in two steps. A fresh OrientationListener receives a fixed
 * magnetic reading and then a gravity vector, and its rounded roll is read back. ImageConverter
 * then turns a 40 by 30 frame by each such roll, and the JPEG it returns is decoded to learn its
 * width and height. The NV21 shadow from the camera tests lets the YUV path run under Robolectric.
 */
package jp.lorvavo.nagisa.himitools.util.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;

import jp.lorvavo.nagisa.himitools.TestSupport;
import jp.lorvavo.nagisa.himitools.ui.camera.CameraActivityTest;
import jp.lorvavo.nagisa.himitools.ui.camera.OrientationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;

/** A shot's turn: the roll rounded to quarter turns, and the turn each rounded roll gives. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.ShadowNv21Image.class)
public class ImageConverterTest {

    @After // the next test's application opens its own database
    public void reset() throws Exception {
	TestSupport.resetProcessState();
    }

    /** Gravity along the device's axes, and the rounded roll (sign flipped) the listener reports. */
    @Test
    public void rollIsRoundedToTheNearestQuarterTurnWithItsSignFlipped() {
	// Upright, gravity lies along y and the roll is 0; full gravity along x gives 90, and along -x
	// gives -90.
	assertEquals(0f, roundedRoll(0, 9.8f, 0), 0);
	assertEquals(90f, roundedRoll(9.8f, 0, 0), 0);
	assertEquals(-90f, roundedRoll(-9.8f, 0, 0), 0);
	// Equal x and y mean a 45 degree tilt, and the test expects it to round up to 90.
	assertEquals(90f, roundedRoll(7f, 7f, 0), 0);
	// About 39 degrees of tilt is nearer 0 than 90 and rounds to 0.
	assertEquals(0f, roundedRoll(6f, 7.5f, 0), 0);
	assertEquals(180f, roundedRoll(0, -9.8f, 0), 0);
	// Upside down, the side of the small x component picks between 180 and -180.
	assertEquals(-180f, roundedRoll(-0.5f, -9.8f, 0), 0);
    }

    /** Each rounded roll turns the landscape frame upright; upside down (180 or -180) gives portrait too. */
    @Test
    public void photosTurnByTheRoundedRoll() {
	// A 40 wide, 30 high frame; "30x40" below means it was turned a quarter turn, "40x30" that it
	// was not.
	Bitmap landscape = Bitmap.createBitmap(new int[40 * 30], 40, 30, Bitmap.Config.ARGB_8888);
	assertEquals("30x40", size(ImageConverter.rotatePhoto(landscape, false, 0)));
	assertEquals("40x30", size(ImageConverter.rotatePhoto(landscape, false, 90)));
	assertEquals("40x30", size(ImageConverter.rotatePhoto(landscape, false, -90)));
	assertEquals("30x40", size(ImageConverter.rotatePhoto(landscape, false, -180)));
	assertEquals("30x40", size(ImageConverter.rotatePhoto(landscape, false, 180)));
	assertEquals("30x40", size(ImageConverter.rotatePhoto(landscape, true, 0)));
	assertEquals("40x30", size(ImageConverter.rotatePhoto(landscape, true, 90)));
	// 40 * 30 * 3 / 2 is 1800 bytes, the size of an NV21 frame: a full-size Y plane and a
	// half-size chroma plane.
	assertEquals("30x40", size(ImageConverter.getJpegImageFromYUV(new byte[40 * 30 * 3 / 2], 40, 30, false, 0)));
    }

    private static float roundedRoll(float x, float y, float z) {
	OrientationListener listener = new OrientationListener();
	// A fresh listener for each case, so no earlier reading carries over; the magnetic reading is
	// the same every time.
	listener.onSensorChanged(SensorEventBuilder.newBuilder(
		ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), new float[] {0, 20, -40}).build());
	listener.onSensorChanged(SensorEventBuilder.newBuilder(
		ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {x, y, z}).build());
	// Read after the gravity event, so the roll reflects it.
	return listener.getRoundedRoll();
    }

    private static String size(byte[] jpeg) {
	Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	return bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
