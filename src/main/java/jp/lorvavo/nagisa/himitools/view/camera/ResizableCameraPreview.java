package jp.lorvavo.nagisa.himitools.view.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import jp.lorvavo.nagisa.himitools.util.camera.ImageConverter;

/**
 * This SurfaceView can be used to maintain any aspect ratio (even one which is
 * different from the default aspect ratio of the mobile device display) and to
 * take full advantage of Camera preview, even if the chosen aspect ratio is
 * smaller than the screen size. Therefore, there may be blank space around the
 * view.
 * 
 */
public class ResizableCameraPreview extends CameraPreviewSurfaceView {

	static private final String LOG_TAG = "ResizableCameraPreviewSample";
	private static boolean DEBUGGING = true;

	private BurstModeCallback burstModeCallback;
	private CameraPreviewCallback takePhotoCallback;

	private boolean shutter = false;
	private boolean buffered = false;

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
			// While a burst callback exists and is not finished, every frame goes to it.
			// Otherwise, only one frame is converted when shutter is set.
			public synchronized void onPreviewFrame(final byte[] data, Camera camera) {
				// The size is read per frame, so it matches the data even after a preview size
				// change.
				final int previewWidth = camera.getParameters().getPreviewSize().width;
				final int previewHeight = camera.getParameters()
						.getPreviewSize().height;

				if (burstModeCallback != null
						&& !burstModeCallback.isFinished()) {
					burstModeCallback.onPhotoTaken(data, previewWidth,
							previewHeight);
				} else if (shutter && takePhotoCallback != null) {
					// Shutter is cleared before the thread starts, so later frames do not start a
					// second conversion.
					shutter = false;
					final CameraPreviewCallback callback = takePhotoCallback;

					// YUV conversion runs off the preview callback thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							Bitmap bmp = ImageConverter.getBitmapImageFromYUV(data, previewWidth, previewHeight);

							try {
								callback.onPhotoTaken(bmp);
							} catch (NullPointerException e) {

							} finally {
								// Afterwards the callback and frame delivery are removed, so each
								// setPhotoTakenCallback yields at most one photo. A callback set for
								// the next photo meanwhile keeps both.
								synchronized (ResizableCameraPreview.this) {
									if (takePhotoCallback == callback) {
										takePhotoCallback = null;
										if (mCamera != null) {
											mCamera.setPreviewCallback(null);
										}
									}
								}
							}
						}

					}).start();
				}
			}
		};

	private long lastFocusedTime;

	private Context context;
	private long lastTakedTime;
	
	public ResizableCameraPreview(Activity activity, int cameraId,
			LayoutMode mode, boolean addReversedSizes) {
		super(activity);

		initCameraPreview(activity);

		if (addReversedSizes) {
			// The loop length is fixed before adding, so the appended sizes are not reversed
			// again. For example, [1280x720, 640x480] becomes [1280x720, 640x480, 720x1280,
			// 480x640].
			List<Camera.Size> tmpReversedSizeList = mPreviewSizeList;
			int tmpSizeListLength = tmpReversedSizeList.size();
			for (int i = 0; i < tmpSizeListLength; i++) {
				Camera.Size size = tmpReversedSizeList.get(i);
				Camera.Size revSize = mCamera.new Size(size.height, size.width);
				tmpReversedSizeList.add(revSize);
			}
		}

	}

	public ResizableCameraPreview(Context context) {
		super(context);
		this.context = context;
	}

	public ResizableCameraPreview(Context context, AttributeSet attr) {
		super(context, attr);
		
		this.context = context;
	}

	public void onResume() {
		// This reuses surfaceChanged with the stored screen size to reconnect and restart the
		// preview.
		surfaceChanged(null, 0, width, height);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if(!isCameraConnected){
			// The release clears leftover state so connectCameraPreview does not return early.
			releaseCameraPreview();
			connectCameraPreview();
			// No camera when attaching the display failed again; the next call tries again.
			if(!isCameraConnected){
				return;
			}
		}else{
			// The preview is stopped before parameters such as the preview size are changed.
			mCamera.stopPreview();
		}

		Camera.Parameters cameraParams = mCamera.getParameters();
		boolean isPortrait = this.isPortrait();

		if (!mSurfaceConfiguring) {// Preview size has not been determined yet 
			Camera.Size bestPreviewSize = determinePreviewSize(
					isPortrait, width, height);
			if(DEBUGGING) {
				Log.v(LOG_TAG, "ResizableCameraPreview.surfaceChanged Surface Size - w: " + width + ", h: " + height);
			}
			boolean isHardwareRequestedSizeChanged = false;
			if (mPreviewSize != null) { // Compare new preview size with old preview size. 
				// A size counts as changed only when both sides differ by more than 3 px. 1280x720
				// to 1280x960 does not count.
				if (Math.abs(mPreviewSize.width - bestPreviewSize.width) > 3
						&& Math.abs(mPreviewSize.height - bestPreviewSize.height) > 3) {
					isHardwareRequestedSizeChanged = true;
				}
			}
			mPreviewSize = bestPreviewSize;
			if (isHardwareRequestedSizeChanged) {
				mSurfaceConfiguring = adjustSurfaceLayoutSize(bestPreviewSize,
						isPortrait, width, height);
			}

			if (mSurfaceConfiguring) {
				return;
			}
		}

		configureCameraParameters(cameraParams, isPortrait);

		mSurfaceConfiguring = false;

		try {
			mCamera.startPreview();

		} catch (Exception e) {
			Toast.makeText(mActivity,
					"Failed to start preview: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
			Log.w(LOG_TAG, "Failed to start preview: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Change preview size to the given one
	 * 
	 * @param width
	 *            width of the requested preview size
	 * @param height
	 *            height of the requested preview size
	 */
	public void setPreviewSize(int index, int width, int height) {
		// The index must be valid for mPreviewSizeList. The width and height are passed on but not
		// read by the layout step.
		mCamera.stopPreview();

		Camera.Parameters cameraParams = mCamera.getParameters();
		boolean isPortrait = this.isPortrait();

		Camera.Size bestPreviewSize = mPreviewSizeList.get(index);
		if (DEBUGGING) {
			Log.v(LOG_TAG, "Requested Preview Size - w: " + bestPreviewSize.width + ", h: "
					+ bestPreviewSize.height);
		}

		mPreviewSize = bestPreviewSize;

		boolean layoutChanged = adjustSurfaceLayoutSize(bestPreviewSize,
				isPortrait, width, height);

		if (layoutChanged) {
			mSurfaceConfiguring = true;
			return;
		}

		configureCameraParameters(cameraParams, isPortrait);

		try {
			mCamera.startPreview();
		} catch (Exception e) {
			Toast.makeText(mActivity,
					"Failed to satart preview: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		mSurfaceConfiguring = false;
	}

	public List<Camera.Size> getSupportedPreviewSizes() {
		return mPreviewSizeList;
	}
	
	public void setBurstMode(boolean isChecked){
		isBurstMode = isChecked;
		
		if(isChecked){
			setPreviewSize(getPreviewSizeIndex(), width, height);
		}else{
			// Index 0 is the first supported size, which is not necessarily the largest.
			setPreviewSize(0, width, height);
		}
	}
	
	public synchronized void setPhotoTakenCallback(CameraPreviewCallback callback) {
		// If a frame arrives before takePhotoCallback is assigned, it is skipped and shutter stays
		// set, so the next frame takes the shot.
		shutter = true;
		try {
			mCamera.setPreviewCallback(previewCallback);
		} catch (NullPointerException e) {
		}

		takePhotoCallback = callback;
	}

	public void focus() {
			try {
				mCamera.autoFocus(null);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			
			// The time is recorded even when autoFocus threw.
			lastFocusedTime = new Date().getTime(); 
	}

	public interface BurstModeCallback {
		/**
		 * 写真が取れた時のコールバック
		 */
		public void onPhotoTaken(byte[] preview, int width, int height);

		/**
		 * 終了コールバック
		 */
		public void onFinished();
		public boolean isFinished();
	}

	public interface CameraPreviewCallback {
		public void onPhotoTaken(Bitmap bmp);
	}

	/**
	 * Frames go to the burst callback for 2000 ms. Then delivery stops and onFinished is called.
	 */
	public void setBurstModeCallback(BurstModeCallback callback) {
		burstModeCallback = callback;
		mCamera.setPreviewCallback(previewCallback);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (mCamera != null) {
						mCamera.setPreviewCallback(null);
					}
					burstModeCallback.onFinished();
				}
			}

		}).start();
	}

	public boolean switchCamera() {
		boolean retBool;
		
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

		// When both slots hold the same id, this branch always runs and returns true.
		if (mCameraId == cameras[CAMERA_BACK]) {
			mCameraId = cameras[CAMERA_FRONT];
			
			retBool = true;
		} else {
			mCameraId = cameras[CAMERA_BACK];
			
			retBool = false;
		}

		// The camera is already null here. This call only clears the connected flag so the
		// reconnect proceeds.
		this.releaseCameraPreview();
		this.connectCameraPreview();
		// No camera when attaching the display failed; surfaceChanged connects again.
		if (!isCameraConnected) {
			return retBool;
		}

		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		mSurfaceConfiguring = false;
		
		// The new camera has its own supported sizes, so the lists are re-read before a size is
		// picked.
		initPictureSize();
		
		setPreviewSize(getPreviewSizeIndex(), width, height);
		
		return retBool;
	}
}
