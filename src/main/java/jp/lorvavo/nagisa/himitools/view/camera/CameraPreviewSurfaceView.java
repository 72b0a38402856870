/*
 * Abstract SurfaceView that owns an android.hardware.Camera and shows its preview, leaving
 * surfaceChanged to subclasses. initCameraPreview must run before connecting, because it sets
 * mActivity and mHolder, registers this view as the holder callback and fills cameras with an id
 * per facing. connectCameraPreview opens the camera chosen by mCameraId and attaches the holder.
 * It then calls initPictureSize, which picks a preview size through getPreviewSizeIndex and
 * resizes the view's RelativeLayout params to fit the display size held in width and height.
 * configureCameraParameters applies orientation and preview size before a preview starts, and
 * surfaceDestroyed releases the camera.
 */
package jp.lorvavo.nagisa.himitools.view.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.util.List;

import jp.lorvavo.nagisa.himitools.PreferenceKey;
import jp.lorvavo.nagisa.himitools.util.common.SharedPreferencesCompat;

/**
 * This class is implements SurfaceView for Andorid Camera.
 */
@SuppressLint("NewApi")
abstract public class CameraPreviewSurfaceView extends SurfaceView
		implements SurfaceHolder.Callback {

	static private final String LOG_TAG = "CameraPreviewSample";
	/**
	 * Gates the verbose size logs in adjustSurfaceLayoutSize and configureCameraParameters; the
	 * angle log is written either way.
	 */
	private static boolean DEBUGGING = true;

	/**
	 * Indexes into cameras, not camera ids; the id for each facing is cameras[CAMERA_BACK] or
	 * cameras[CAMERA_FRONT].
	 */
	public static final int CAMERA_BACK = 0;
	public static final int CAMERA_FRONT = 1;

	/**
	 * The available portion of the screen area (i.e. excluding notification
	 * system etc.)
	 */
	protected int height;
	/**
	 * Filled by initDisplaySize and used for sizing in place of the surface size passed to
	 * surfaceChanged.
	 */
	protected int width;

	protected Context context;

	/** Sufrace size callback */
	public interface PreviewReadyCallback {
		public void onPreviewReady();
	}

	PreviewReadyCallback mPreviewReadyCallback = null;

	/** The Surface view for the camera data */
	protected Camera mCamera;

	protected Activity mActivity;

	/** The Surface View holder */
	protected SurfaceHolder mHolder;

	private static final String CAMERA_PARAM_ORIENTATION = "orientation";
	private static final String CAMERA_PARAM_LANDSCAPE = "landscape";
	private static final String CAMERA_PARAM_PORTRAIT = "portrait";

	protected boolean mSurfaceConfiguring = false;

	/** Desired camera preview size - ideally the same as the video size */
	protected List<Camera.Size> mPreviewSizeList;

	protected Camera.Size mPreviewSize;

	protected boolean isBurstMode;

	/** Desired picture size */
	protected List<Camera.Size> mPictureSizeList;

	protected Camera.Size mPictureSize;

	private int mSurfaceChangedCallDepth = 0;
	/**
	 * While this stays negative, adjustSurfaceLayoutSize leaves the layout margins untouched.
	 */
	private int mCenterPosX = -1;
	private int mCenterPosY;

	private LayoutMode mLayoutMode;

	public enum LayoutMode {
		FitToParent, // Scale to the size that no side is not larger than the
						// parent
		NoBlank // Scale to the size that no side is not smaller than the parent
	};

	/**
	 * Both slots start at 0 and stay so until getCameraIds fills them, so isRearCamera returns
	 * true until then.
	 */
	int[] cameras = new int[2];
	protected int mCameraId = cameras[CAMERA_BACK];
	protected boolean isCameraConnected = false;
	private boolean isWide;

	public CameraPreviewSurfaceView(Context context) {
		super(context);

		this.context = context;

		// cameras is still all zeros here, so mCameraId starts as 0 whatever getCameraIds later
		// finds.
		mCameraId = cameras[CAMERA_BACK];

		// Casts context to Activity, so a non-Activity context throws ClassCastException.
		initDisplaySize();
	}

	public CameraPreviewSurfaceView(Context context, AttributeSet attr) {
		super(context, attr);

		mCameraId = cameras[CAMERA_BACK];

		this.context = context;
		initCameraPreview(context);

		initDisplaySize();
	}

	public void initDisplaySize() {
		WindowManager wm = ((Activity) context).getWindowManager();
		Display display = wm.getDefaultDisplay();

		Point p = new Point();
		display.getSize(p);
		width = p.x;
		height = p.y;
	}

	public void initCameraPreview(Context context) {

		mActivity = (Activity) context;
		mLayoutMode = LayoutMode.FitToParent;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		setZOrderOnTop(true);
		setZOrderOnTop(false);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Replaces the array, so isRearCamera compares against the real back-camera id from here
		// on, while mCameraId keeps the value set earlier.
		cameras = getCameraIds();
	}

	public void releaseCameraPreview() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		isCameraConnected = false;
	}

	public void connectCameraPreview() {
		if (isCameraConnected) {
			return;
		}

		// Camera.open(int) exists from API 9; older devices open the default camera, so mCameraId
		// is ignored there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mCamera = Camera.open(mCameraId);
		} else {
			mCamera = Camera.open();
		}

		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
			// Left released and unconnected, so the next connect (as in surfaceChanged) tries again.
			releaseCameraPreview();
			return;
		}
			
		// Set only after the holder is attached, so a failed attach leaves the guard above open
		// for a retry.
		isCameraConnected = true;

		initPictureSize();
	}

	public void initPictureSize() {
		Camera.Parameters cameraParams = mCamera.getParameters();
		mPreviewSizeList = cameraParams.getSupportedPreviewSizes();
		mPictureSizeList = cameraParams.getSupportedPictureSizes();
		
		SharedPreferences pref = SharedPreferencesCompat.getSharedPreferences(context, PreferenceKey.NAME, Context.MODE_PRIVATE);
		
		// The size list is reported once per facing, and the flag is committed before sending. For
		// sizes 1920x1080 and 1280x720 the label becomes "1920x1080,1280x720" after the trailing
		// comma is cut.
		if((isFrontCamera() && !pref.getBoolean(PreferenceKey.IS_SEND_FRONT_PREVIEW_SIZE_LIST, false))
				|| (!isFrontCamera() && !pref.getBoolean(PreferenceKey.IS_SEND_REAR_PREVIEW_SIZE_LIST, false))){
			StringBuilder sb = new StringBuilder();
			for(Camera.Size size : mPreviewSizeList){
				sb.append(size.width).append("x").append(size.height).append(",");
			}
			String prefKey = isFrontCamera()? PreferenceKey.IS_SEND_FRONT_PREVIEW_SIZE_LIST : PreferenceKey.IS_SEND_REAR_PREVIEW_SIZE_LIST;
			pref.edit().putBoolean(prefKey, true).commit();
			EasyTracker tracker = EasyTracker.getInstance(context);
			tracker.send(
					MapBuilder.createEvent("SCREEN_SIZE",
							Build.MANUFACTURER + ":" + Build.MODEL + ":" + (isFrontCamera() ? "FRONT" : "REAR"),
							sb.toString().substring(0, sb.length() - 1),
							0L)
							.build());
		}

		// リサイズ対応
		mPreviewSize = determinePreviewSize(true, width, height);

		// Passes true for portrait whatever the real orientation, and the sizing uses the display
		// size, not these arguments.
		adjustSurfaceLayoutSize(mPreviewSize, true, width, height);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		setWillNotDraw(false);
		try {

			connectCameraPreview();
			if (isCameraConnected) {
				mCamera.setPreviewDisplay(mHolder);
			}
		} catch (IOException e) {
			releaseCameraPreview();
		}
	}

	/**
	 * Camera sizes are width-major, so portrait swaps them. For example, on a 1080x1920 display a
	 * 640x480 preview gives factH 3.0 and factW 2.25. FitToParent takes 2.25, giving a 1080x1440
	 * layout with isWide false.
	 */
	protected boolean adjustSurfaceLayoutSize(Camera.Size bestPreviewSize,
			boolean isPortrait, int availableWidth, int availableHeight) {
		int height = this.height;
		int width = this.width;

		float tmpLayoutHeight, tmpLayoutWidth;
		if (isPortrait) {
			tmpLayoutHeight = bestPreviewSize.width;
			tmpLayoutWidth = bestPreviewSize.height;
		} else {
			tmpLayoutHeight = bestPreviewSize.height;
			tmpLayoutWidth = bestPreviewSize.width;
		}

		float factH, factW, fact;
		factH = height / tmpLayoutHeight;
		factW = width / tmpLayoutWidth;

		if (mLayoutMode == LayoutMode.FitToParent) {
			// Select smaller factor, because the surface cannot be set to the
			// size larger than display metrics.
			if (factH < factW) {
				fact = factH;
				// For example, a 1920x1080 preview on a 1080x1800 display gives factH 0.9375 and
				// factW 1.0, so the layout is 1012x1800 and the height is what limits it.
				isWide = true;
			} else {
				fact = factW;
				isWide = false;
			}
		} else {
			// NoBlank takes the larger factor so the preview covers the display, and it leaves
			// isWide unchanged.
			if (factH < factW) {
				fact = factW;
			} else {
				fact = factH;
			}
		}

		// Requires the parent to be a RelativeLayout; any other parent throws ClassCastException.
		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) this
				.getLayoutParams();

		int layoutHeight = (int) (tmpLayoutHeight * fact);
		int layoutWidth = (int) (tmpLayoutWidth * fact);
		if (DEBUGGING) {
			Log.v(LOG_TAG, "Preview Layout Size - w: " + layoutWidth + ", h: "
					+ layoutHeight + "this.width :" + this.getWidth()
					+ " / this.height:" + this.getHeight());
			Log.v(LOG_TAG, "Scale factor: " + fact);
		}

		// Skipping unchanged sizes stops setLayoutParams from re-firing surfaceChanged forever.
		if ((layoutWidth != this.getWidth()) || (layoutHeight != this.getHeight())) {
			layoutParams.height = layoutHeight;
			layoutParams.width = layoutWidth;
			if (mCenterPosX >= 0) {
				layoutParams.topMargin = mCenterPosY - (layoutHeight / 2);
				layoutParams.leftMargin = mCenterPosX - (layoutWidth / 2);
			}

			this.setLayoutParams(layoutParams); // this will trigger another
												// surfaceChanged invocation.
		}

		// Returns false on every path, so callers go on to configure and start the preview in the
		// same call.
		return false;
	}

	/**
	 * Needs an open mCamera and a non-null mPreviewSize; both orientation and size reach the
	 * camera only through the final setParameters.
	 */
	@SuppressLint("NewApi")
	protected void configureCameraParameters(Camera.Parameters cameraParams, boolean isPortrait) {
		// 向きを設定してからサイズを設定
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) { // as of ver 2.2
			if (isPortrait) {
				cameraParams.set(CAMERA_PARAM_ORIENTATION,
						CAMERA_PARAM_PORTRAIT);
			} else {
				cameraParams.set(CAMERA_PARAM_ORIENTATION,
						CAMERA_PARAM_LANDSCAPE);
			}
		} else { // 2.2 or later
			int angle;
			Display display = mActivity.getWindowManager()
					.getDefaultDisplay();

			// The angle depends only on screen rotation: ROTATION_0 gives 90, ROTATION_90 gives 0,
			// ROTATION_180 gives 270 and ROTATION_270 gives 180.
			switch (display.getRotation()) {
			case Surface.ROTATION_0: {
				angle = 90;
				break;
			}
			case Surface.ROTATION_90: {
				angle = 0;
				break;
			}
			case Surface.ROTATION_180: {
				angle = 270;
				break;
			}
			case Surface.ROTATION_270: {
				angle = 180;
				break;
			}

			default: {
				angle = 90;
				break;
			}
			}

			Log.v(LOG_TAG, "angle: " + angle);
			mCamera.setDisplayOrientation(angle);
		}

		// perform postponed preview size setup if possible.
		cameraParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
		if (DEBUGGING) {
			Log.v(LOG_TAG,
					"CameraPreviewSurfaceView カメラにリクエストする画像サイズ - w: "
							+ mPreviewSize.width + ", h: "
							+ mPreviewSize.height);
		}

		mCamera.setParameters(cameraParams);
	}

	/**
	 * When this function returns, mCamera will be null.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCameraPreview();
	}

	public boolean isPortrait() {
		return (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	/**
	 * A later camera of the same facing overwrites an earlier one, and a missing facing keeps id
	 * 0. With a single back camera at id 0 the result is {0, 0}.
	 */
	public int[] getCameraIds() {

		int numberOfCameras = Camera.getNumberOfCameras();
		int[] cameras = new int[2];

		/*
		 * カメラの情報を列挙する
		 */
		for (int i = 0; i < numberOfCameras; i++) {
			CameraInfo caminfo = new CameraInfo();
			Camera.getCameraInfo(i, caminfo);

			int facing = caminfo.facing;

			if (facing == CameraInfo.CAMERA_FACING_BACK) {
				cameras[CAMERA_BACK] = i;
			} else if (facing == CameraInfo.CAMERA_FACING_FRONT) {
				cameras[CAMERA_FRONT] = i;
			}
		}

		return cameras;
	}

	/**
	 * カメラのフラッシュ on or off
	 * 
	 * @param mode
	 */
	public void setFlashMode(boolean mode) {
		// Needs an open camera; true turns on torch mode, not flash-on-capture.
		Camera.Parameters params = mCamera.getParameters();

		String flashMode;
		if (mode) {
			flashMode = Camera.Parameters.FLASH_MODE_TORCH;
		} else {
			flashMode = Camera.Parameters.FLASH_MODE_OFF;
		}

		params.setFlashMode(flashMode);
		mCamera.setParameters(params);
	}

	/**
	 * モードにあったサイズを取得する
	 */
	protected Camera.Size determinePreviewSize(
			boolean portrait, int reqWidth, int reqHeight) {
		// Ignores its arguments; the choice rests entirely on getPreviewSizeIndex and isBurstMode.
		Camera.Size retSize = mPreviewSizeList.get(getPreviewSizeIndex());

		return retSize;
	}

	/**
	 * プレビューサイズのindexを取得します
	 */
	protected int getPreviewSizeIndex() {
		// Burst mode picks the area closest to a third of the screen. Otherwise it picks the
		// largest area. Strict comparisons keep the first index on ties, and an empty list yields
		// 0.
		int delta = Integer.MAX_VALUE;
		int retRawSize = 0;
		int retIndex = 0;

		int screenSize = width * height;

		// 連写モードの場合は画面の1/3にできるだけ近いものを、それ以外は、大きいものを選択する
		for (int i = 0; i < mPreviewSizeList.size(); i++) {
			Camera.Size size = mPreviewSizeList.get(i);
			int w = size.height;
			int h = size.width;
			int rawPreviewSize = w * h;

			if (isBurstMode) {
				// For example, a 1080x1920 screen gives a target of 691,200, so 960x720 (delta 0)
				// beats 1280x720 (delta 230,400).
				int tmpDelta = Math.abs(screenSize / 3 - rawPreviewSize);

				if (delta > tmpDelta) {
					delta = tmpDelta;
					retIndex = i;
				}
			} else {
				if (rawPreviewSize > retRawSize) {
					retRawSize = rawPreviewSize;
					retIndex = i;
				}
			}
		}

		return retIndex;
	}

	// /////////////////////////////////
	// Getter / Setter
	// /////////////////////////////////
	public boolean isFrontCamera() {
		// Read from the camera itself: a missing front camera leaves its slot at the back's id.
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		return info.facing == CameraInfo.CAMERA_FACING_FRONT;
	}
	
	/**
	 * Compares ids only, so when both slots of cameras are equal this is true for either camera.
	 */
	public boolean isRearCamera(){
		return mCameraId == cameras[CAMERA_BACK];
	}

	public boolean isBurstMode() {
		return isBurstMode;
	}

	/**
	 * Reflects the last FitToParent calculation: true when the height factor was the smaller one.
	 */
	public boolean isWideMode() {
		return isWide;
	}
}
