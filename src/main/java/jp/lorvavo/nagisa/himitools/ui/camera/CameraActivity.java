/*
 * Runs the camera screen: it opens and closes the preview with the activity lifecycle, rotates the
 * on-screen controls to follow the device's tilt, and takes either one photo or a timed burst. A
 * background thread polls the orientation listener and posts angle changes through the UI-thread
 * handler, and that angle is later used to rotate saved photos. A single shot plays a shutter
 * sound or shows a timer fragment, then has the preview deliver a bitmap that is rotated and
 * saved. A burst writes raw frames to temporary files, converts them in parallel with a progress
 * dialog, and opens a preview of the results. setTakingMode disables the shutter while a capture
 * is running and re-enables it when the capture ends.
 */
package jp.lorvavo.nagisa.himitools.ui.camera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.lorvavo.nagisa.himitools.BaseActivity;
import jp.lorvavo.nagisa.himitools.Extras;
import jp.lorvavo.nagisa.himitools.PreferenceKey;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.Settings;
import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.ui.camera.dialog.OrientationAlertFragment;
import jp.lorvavo.nagisa.himitools.ui.camera.dialog.SelectSoundDialogFragment;
import jp.lorvavo.nagisa.himitools.ui.image.ImageDetailActivity;
import jp.lorvavo.nagisa.himitools.ui.preview.ImagesPreviewActivity;
import jp.lorvavo.nagisa.himitools.util.GoogleAnalyticsManager;
import jp.lorvavo.nagisa.himitools.util.camera.ImageConverter;
import jp.lorvavo.nagisa.himitools.util.common.SharedPreferencesCompat;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.CameraFileUtils;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;
import jp.lorvavo.nagisa.himitools.util.file.PhotoFileUtils;
import jp.lorvavo.nagisa.himitools.view.camera.ResizableCameraPreview;

/**
 * カメラ画面を制御するクラス.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/** カメラプレビュー. */
	private ResizableCameraPreview preview;

	/** 連写時間を設定 */
	private static final int BURST_TIME = 2000;

	/**
	 * Created in onCreate on the UI thread, so every runnable posted here runs on the UI thread,
	 * including those posted from the sensor, conversion and camera callback threads.
	 */
	private Handler handler;
	/** orientationを変更するリスナ */
	private OrientationListener listener;
	/** センサマネージャ */
	private SensorManager sensorManager;
	/** 角度管理変数 */
	private float orientation;
	/**
	 * These two flags record whether onResume registered the listener, so that onPause unregisters
	 * it only when a registration exists and then clears both flags.
	 */
	private boolean isAccSensor;
	private boolean isMagSensor;
	/** センサのスレッド終了のフラグ (a new one for each thread that onResume starts). */
	private AtomicBoolean needSensorFinish = new AtomicBoolean();
	/** 写真を一枚でも撮ったかのフラグ */
	private boolean isTakenPhoto;

	/** カメラプレビュー部分のレイアウト. */
	private RelativeLayout.LayoutParams previewLp;
	/** タイマー部分のFragment */
	private CameraTimerBaseFragment timerFragment;
	/** シャッター音ダイアログ */
	private SelectSoundDialogFragment selectSoundDialog;
	/**
	 * Guards showSelectDialog so the sound dialog cannot be shown twice; it becomes true again
	 * only through setCanShowSelectDialog.
	 */
	private boolean canShowSelectDialog = true;
	/** 連写モードのフラグ */
	public boolean burstMode;

	/**
	 * Holds one stream at a time and is used only for the looping burst shutter sound; soundPoolId
	 * is the id returned by load.
	 */
	private SoundPool soundPool;
	private int soundPoolId;
	/**
	 * Player for single-shot and audition sounds; it is null when nothing is playing and is
	 * replaced on each playSound call.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);

		selectSoundDialog = new SelectSoundDialogFragment();
		// A maximum of one stream means a new burst sound stops any burst sound that is still
		// playing.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolId = soundPool.load(this, R.raw.s000, 1);

		preview = (ResizableCameraPreview) findViewById(R.id.surface_camera_preview);

		handler = new Handler();
		listener = new OrientationListener();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		Button[] buttonArray = { (Button)findViewById(R.id.button_back),
				(Button)findViewById(R.id.button_shutter),
				(Button)findViewById(R.id.button_switch_camera) };
		for (Button button : buttonArray) {
			button.setOnClickListener(this);
		}

		ToggleButton[] toggleArray = { (ToggleButton)findViewById(R.id.toggle_flash_mode),
				(ToggleButton)findViewById(R.id.togglel_camera_mode),
				(ToggleButton) findViewById(R.id.toggle_shutter_sound) };
		for (ToggleButton toggle : toggleArray) {
			toggle.setOnCheckedChangeListener(this);
		}

		// Tapping the preview surface asks the camera to focus.
		preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preview.focus();
			}
		});

		// getLayoutParams returns the layout's own params object, so the edits made later in
		// refreshPreviewLayout change this layout in place.
		RelativeLayout previewLayout = (RelativeLayout)findViewById(R.id.layout_camera_preview);
		previewLp = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopSound();
		// Ends the polling loop in the current sensor thread after its current one-second sleep.
		needSensorFinish.set(true);
		if (isMagSensor || isAccSensor ) {
			sensorManager.unregisterListener(listener);
			isMagSensor = false;
			isAccSensor = false;
		}
		// The preview is released on every pause and reconnected in onResume.
		preview.releaseCameraPreview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool is released only here, so it stays usable across pause and resume cycles.
		soundPool.release();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// setChecked here fires onCheckedChanged, which leads to selectSound, but that method
		// returns without a dialog in both cases: in burst mode because the preview is in burst
		// mode, otherwise because the toggle is set to unchecked.
		initSoundToggle(preview.isBurstMode());

		preview.connectCameraPreview();
		preview.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// チュートリアルの表示
		final SharedPreferences pref =
				SharedPreferencesCompat.getSharedPreferences(this, PreferenceKey.NAME, MODE_PRIVATE);
		boolean isFinishedCameraTutorial =
						pref.getBoolean(PreferenceKey.IS_FINISHED_CAMERA_TUTORIAL, false);
		// After a 1000 ms delay, shows an animated tutorial button until it is tapped; the tap
		// stores the finished flag with a synchronous commit and hides the button.
		if (!isFinishedCameraTutorial) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					final ImageButton tutorial = (ImageButton) findViewById(R.id.ib_tutorial);
					tutorial.requestFocus();
					tutorial.setVisibility(View.VISIBLE);
					Animation anim = AnimationCreator.tutorialBalloonAnimation(tutorial);
					tutorial.startAnimation(anim);
					tutorial.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pref.edit().putBoolean(PreferenceKey.IS_FINISHED_CAMERA_TUTORIAL,
									true).commit();
							tutorial.setVisibility(View.GONE);
						}
					});
				}
			}, 1000);
		}

		// Polls the rounded roll once a second and posts any change to the UI thread. It runs
		// until onPause sets its own needSensorFinish, which a later onResume does not clear.
		final AtomicBoolean finish = needSensorFinish = new AtomicBoolean();
		Thread sensorThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass sleeps first, so a change in angle reaches the UI about one second
				// later at most; an interrupt is only logged and the loop continues.
				while (!finish.get()) {
					try {
						Thread.sleep(1000);
						final float roll = listener.getRoundedRoll();
						if (roll != orientation) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// changeOrientation is called before orientation is updated,
									// so it animates from the old angle to the new one.
									changeOrientation(roll);
									orientation = roll;
								}
							});
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		sensorThread.start();

		// Every sensor is listed and filtered by type.
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		// Each sensor of either type is registered with the same listener at game rate, so a
		// device with two magnetometers gets two registrations.
		for (Sensor sensor : sensors) {
			// 地磁気センサ
			if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
				isMagSensor = true;
			}
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
				isAccSensor = true;
			}
		}
		// The latest photo is shown unless a passcode lock is on; after a photo has been taken in
		// this activity it is shown even when locked.
		updateLatestPhoto(!Settings.isPassCodeLocked(this) || isTakenPhoto);
	}

	/**
	 * ボタンの角度を変える
	 * @param orientation 変更後の角度
	 */
	protected void changeOrientation(float orientation) {
		// Each control animates from the stored previous angle to the new one.
		ImageView cameraImage = (ImageView) findViewById(R.id.button_camera_image);
		RotateAnimation anim =
				AnimationCreator.shutterButtonAnimation(cameraImage, this.orientation, orientation);
		cameraImage.startAnimation(anim);

		ImageView latestPhotoView = (ImageView) findViewById(R.id.imageview_latest_photo);
		anim =
				AnimationCreator.shutterButtonAnimation(latestPhotoView,
														this.orientation, orientation);
		latestPhotoView.startAnimation(anim);

		Button button = (Button) findViewById(R.id.button_back);
		anim = AnimationCreator.shutterButtonAnimation(button, this.orientation, orientation);
		button.startAnimation(anim);

		// The switch-camera button reuses the animation object built for the back button, because
		// both rotate between the same angles.
		button = (Button) findViewById(R.id.button_switch_camera);
		button.startAnimation(anim);

		ToggleButton toggle = (ToggleButton) findViewById(R.id.toggle_flash_mode);
		// The flash toggle is animated only while it is shown, since switchCamera hides it for
		// some cameras.
		if (toggle.isShown()) {
			toggle.startAnimation(anim);
		}
		toggle = (ToggleButton)findViewById(R.id.togglel_camera_mode);
		toggle.startAnimation(anim);
	}

	/****************************
	 * カメラ関係
	 ****************************/
	private void setBurstMode(final boolean isChecked) {
		// The flag changes at once, but the preview, timer fragment and sound toggle change only
		// when the 500 ms hide effect has run.
		burstMode = isChecked;
		startCameraHideEffect(new Runnable() {
			@Override
			public void run() {
				preview.setBurstMode(isChecked);
				// Releasing and reconnecting the preview makes the camera reopen with the new
				// mode.
				preview.releaseCameraPreview();
				preview.connectCameraPreview();
				// Fragmentを変える
				timerFragment =
						isChecked ? new CameraBurstTimerFragment()
									: new CameraTimerFragment();
				refreshPreviewLayout();
				initSoundToggle(isChecked);
			}
		});
	}

	/**
	 * 連写モードに変更する際にシャッター音の設定を変更する
	 * @param isBurstMode 連写モードかのフラグ
	 */
	private void initSoundToggle(boolean isBurstMode) {
		// Burst mode turns shutter sound on, with burst labels, and single mode turns it off, with
		// normal labels.
		ToggleButton soundTgl = (ToggleButton) findViewById(R.id.toggle_shutter_sound);
		if (isBurstMode) {
			soundTgl.setTextOn(getString(R.string.camera_burst_shutter_sound_on));
			soundTgl.setTextOff(getString(R.string.camera_burst_shutter_sound_off));
			soundTgl.setChecked(true);
		} else {
			soundTgl.setTextOn(getString(R.string.camera_shutter_sound_on));
			soundTgl.setTextOff(getString(R.string.camera_shutter_sound_off));
			soundTgl.setChecked(false);
		}
	}

	private void setFlashMode(boolean isChecked) {
		preview.setFlashMode(isChecked);
	}

	/**
	 * カメラ画面エフェクト
	 * @param runnable 画面エフェクト終了後実行される
	 */
	private void startCameraHideEffect(final Runnable runnable) {
		// Both shutter halves are made visible and animated, and the runnable is posted after a
		// fixed 500 ms that does not wait for the animations to end.
		ImageView shutterTop = (ImageView)findViewById(R.id.camera_shutter_top);
		ImageView shutterBottom = (ImageView)findViewById(R.id.camera_shutter_bottom);
		Animation shutterTopAnimation = AnimationCreator.createShutterTopAnimation(shutterTop);
		shutterTop.startAnimation(shutterTopAnimation);
		shutterTop.setVisibility(View.VISIBLE);
		Animation shutterBottomAnimation =
								AnimationCreator.createShutterBottomAnimation(shutterBottom);
		shutterBottom.startAnimation(shutterBottomAnimation);
		shutterBottom.setVisibility(View.VISIBLE);
		handler.postDelayed(runnable, 500);
	}

	/**
	 * カメラプレビュー部分のレイアウト位置調整
	 */
	private void refreshPreviewLayout() {
		// In normal mode the preview sits above the bottom bar and overlaps it by 16 dp. For
		// example, a density of 2.0 gives -16 * 2.0 - 0.5 = -32.5, which the int cast truncates to
		// -32 px. Wide mode clears the ABOVE rule by writing 0 into the rules array and removes
		// the margin.
		float scale = getResources().getDisplayMetrics().density;
		if (!preview.isWideMode()) {
			previewLp.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
			previewLp.setMargins(0, 0, 0, (int)(-16 * scale - 0.5));
		} else {
			previewLp.getRules()[RelativeLayout.ABOVE] = 0;
			previewLp.setMargins(0, 0, 0, 0);
		}
	}

	private void switchCamera() {
		startCameraHideEffect(new Runnable() {
			@Override
			public void run() {
				ToggleButton flashTgl = (ToggleButton) findViewById(R.id.toggle_flash_mode);
				// When switchCamera returns true, the flash toggle is unchecked and hidden, so
				// flash stays off.
				if (preview.switchCamera()) {
					// Unchecking the toggle fires onCheckedChanged, which turns flash off in the
					// preview before the toggle is hidden.
					flashTgl.setChecked(false);
					flashTgl.setVisibility(View.INVISIBLE);
				} else {
					flashTgl.setVisibility(View.VISIBLE);
				}
				refreshPreviewLayout();
				// The layout is requested again so that the visibility change and the new preview
				// params take effect.
				flashTgl.requestLayout();
				flashTgl.invalidate();
			}
		});
	}

	private void startConvert() {
		// The latch counts one per temporary frame file; the progress dialog has the same maximum.
		File[] tmpDatFiles = CameraFileUtils.listTemporaryFiles(this);
		final CountDownLatch latch = new CountDownLatch(tmpDatFiles.length);
		FragmentManager fm = getSupportFragmentManager();
		final ProgressDialogFragment dialog = new ProgressDialogFragment();
		dialog.setMax(tmpDatFiles.length);
		// Also while the screen is stopped (a burst left with the home button), like the dismissal.
		fm.beginTransaction().add(dialog, "progress_dialog").commitAllowingStateLoss();
		// The camera side and the current orientation are read once, so every task in this burst
		// converts with the same values.
		boolean isFrontCamera = preview.isFrontCamera();
		// Each file gets its own task on the shared thread pool executor, so conversions run in
		// parallel.
		for (File f : tmpDatFiles) {
			// 全部並列処理
			new ImageConvertTask(this, orientation, isFrontCamera, latch, dialog).
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File[] { f });
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// await returns after 10 seconds at most, whether or not the latch reached zero,
				// and the preview then opens with whatever files are in the burst folder by then.
				try {
					// 最大10秒待つ
					latch.await(10, TimeUnit.SECONDS);
					// Setting this flag lets the next onResume show the latest photo even under a
					// passcode lock.
					isTakenPhoto = true;
					Intent i = new Intent(CameraActivity.this, ImagesPreviewActivity.class);
					i.putExtra("path",
								CameraFileUtils.getBurstFolderPath(CameraActivity.this));
					startActivity(i);
				} catch (InterruptedException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CameraActivity.this,
									R.string.camera_failed_burst, Toast.LENGTH_LONG).show();
						}
					});
					// On interrupt the preview is not opened, but the finally block still removes
					// the dialog and re-enables the shutter.
					return;
				} finally {
					// The dialog is removed with commitAllowingStateLoss, so removal also works
					// after the activity has saved its state.
					if (dialog != null) {
						getSupportFragmentManager().beginTransaction().remove(dialog)
								.commitAllowingStateLoss();
					}
					setTakingMode(false);
				}
			}
		});
		thread.start();
	}

	private void takePicture() {
		setTakingMode(true);
		SharedPreferences pref =
				SharedPreferencesCompat.getSharedPreferences(this, PreferenceKey.NAME, MODE_PRIVATE);
		// The stored shutter-sound index defaults to 1; it selects entries from both the
		// delay-time array and the sound resource array.
		final int soundType =
				pref.getInt(PreferenceKey.CAMERA_SHUTTER_SOUND, 1);
		int y = listener.getY();
		// With sound type 0, a shot is refused and an alert is shown when the rear camera's tilt y
		// is between -45 and -90 exclusive, or the front camera's is between 45 and 90. For
		// example, y = -60 on the rear camera shows the alert and re-enables the shutter.
		if (soundType == 0
				&& ((preview.isRearCamera() && y > -90 && y < -45)
				|| (preview.isFrontCamera() && y > 45 && y < 90))) {
			OrientationAlertFragment dialog = new OrientationAlertFragment();
			FragmentManager fm = getSupportFragmentManager();
			dialog.show(fm, "alert_dialog");
			setTakingMode(false);
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tran = fm.beginTransaction();
		tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (burstMode) {
			setTakingMode(true);
			final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			final int befVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			int vol;
			// A muted stream is raised to 80% of its maximum, rounded. For example, a maximum of
			// 15 gives 15 * 0.8 + 0.5 = 12.5, and the cast makes it 12.
			if (befVol == 0) {
				vol = (int)(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.8 + 0.5);
			} else {
				vol = befVol;
			}
			ToggleButton soundTgl = (ToggleButton) findViewById(R.id.toggle_shutter_sound);
			if (soundTgl.isChecked()) {
				am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
				// At a volume of 0.8 on each side, the sound loops 16 times after the first play
				// (17 plays in all) at 1.8 times normal speed.
				soundPool.play(soundPoolId, 0.8f, 0.8f, 0, 16, 1.8f);
			}
			// The burst timer fragment runs for BURST_TIME, which is 2000 ms, and is added to the
			// footer area.
			timerFragment.setTimer(BURST_TIME);
			tran.add(R.id.lo_camera_footer_area, timerFragment);
			tran.commit();
			final int releaseVol = vol;
			// Files left from the last burst are deleted first, so the temporary file count in
			// onFinished covers only this burst.
			CameraFileUtils.deleteTemporaryFiles(this);
			CameraFileUtils.deleteResultFiles(this);
			preview.setBurstModeCallback(new ResizableCameraPreview.BurstModeCallback() {
				boolean isFinished = false;

				@Override
				public void onPhotoTaken(byte[] data, int width, int height) {
					// Each frame arrives as raw YUV data with its size and is written as its own
					// temporary file, and startConvert later lists these files.
					CameraFileUtils.saveYuvBinaryFile(CameraActivity.this, width, height, data);
				}
				@Override
				public void onFinished() {
					isFinished = true;
					int num = CameraFileUtils.getTemporaryFileNum(CameraActivity.this);
					GoogleAnalyticsManager.sendTakingPictureEvent(CameraActivity.this, true,
							preview.isFrontCamera(), num);
					// The original volume is restored only if the stream is still at the level
					// this method chose; if the user changed it during the burst, their change is
					// kept. If sound was off and the stream was muted, the current 0 does not
					// match the computed level, so nothing changes.
					if (releaseVol == am.getStreamVolume(AudioManager.STREAM_MUSIC)) {
						am.setStreamVolume(AudioManager.STREAM_MUSIC, befVol, 0);
					}
					// When no frame was saved, a failure toast is shown and the shutter is
					// re-enabled; otherwise old result files are cleared before conversion begins.
					if (num == 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CameraActivity.this, R.string.camera_failed_burst,
										Toast.LENGTH_LONG).show();
								setTakingMode(false);
							}
						});
					} else {
						CameraFileUtils.deleteResultFiles(CameraActivity.this);
						startConvert();
					}
				}
				@Override
				public boolean isFinished() {
					return isFinished;
				}
			});
		} else {
			// In single mode the timer fragment is created here if setBurstMode never made one.
			if (timerFragment == null)
				timerFragment = new CameraTimerFragment();
			setTakingMode(true);
			// A positive delay for the chosen sound index shows the countdown fragment; zero or
			// less plays the sound and saves at once.
			int sound = getResources().getIntArray(R.array.array_sound_delay_time)[
					pref.getInt(PreferenceKey.CAMERA_SHUTTER_SOUND, 1)];
			if (sound > 0) {
				timerFragment.setTimer(sound);
				tran.add(R.id.lo_camera_footer_area, timerFragment);
				tran.commit();
			} else {
				TypedArray array = getResources().obtainTypedArray(R.array.array_sound_res_id);
				// The sound resource is looked up with the same index as soundType, with 1 as the
				// fallback id, and the TypedArray is recycled right after the read.
				int res = array.getResourceId(soundType, 1);
				array.recycle();
				playSound(res);
				savePhoto();
			}
			// The analytics event for a single shot carries the sound index in the slot where the
			// burst event passes its frame count.
			GoogleAnalyticsManager.sendTakingPictureEvent(this, false, preview.isFrontCamera(),
					pref.getInt(PreferenceKey.CAMERA_SHUTTER_SOUND, 1));
		}
	}

	/**
	 * カメラ画像の保存
	 */
	public void savePhoto() {
		// The release flash animation starts before the photo arrives, as visual feedback.
		ImageView v = (ImageView) findViewById(R.id.camera_release);
		v.startAnimation(AnimationCreator.shutterEffectAnimation(v));
		v.setVisibility(View.VISIBLE);
		preview.setPhotoTakenCallback(new ResizableCameraPreview.CameraPreviewCallback() {
			@Override
			public void onPhotoTaken(Bitmap bitmap) {
				try {
					// The bitmap is rotated with the camera side and the angle at the moment the
					// callback runs, then saved to the YOSHIDA folder.
					byte[] data = ImageConverter.rotatePhoto(bitmap, preview.isFrontCamera(),
																orientation);
					// 保存
					PhotoFileUtils.save(CameraActivity.this, FolderType.YOSHIDA, data);
				} catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CameraActivity.this, R.string.msg_save_photo_failed,
									Toast.LENGTH_LONG).show();
						}
					});
				}
				// The thumbnail is refreshed even when saving failed; updateLatestPhoto posts to
				// the UI thread, so calling it from this callback is allowed.
				updateLatestPhoto(true);
			}
		});
		SharedPreferences pref =
				SharedPreferencesCompat.getSharedPreferences(this, PreferenceKey.NAME, MODE_PRIVATE);
		int soundArrayIndex = pref.getInt(PreferenceKey.CAMERA_SHUTTER_SOUND, 1);
		int sound = getResources().getIntArray(R.array.array_sound_delay_time)[soundArrayIndex];
		// With a timed sound, the timer slides down after 300 ms and is removed 400 ms after that;
		// if the state was already saved, commit throws and the fragment is left in place.
		if (sound > 0) {
			// 時間設定時のタイマーを消す
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					timerFragment.bottomDown();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							FragmentManager fm = getSupportFragmentManager();
							FragmentTransaction tran = fm.beginTransaction();
							tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
							tran.remove(timerFragment);
							try {
								tran.commit();
							} catch (IllegalStateException e) {
								// Can not perform this action after onSaveInstanceState対策
							}
						}
					}, 400);
				}
			}, 300);
		}
		// The shutter is re-enabled as soon as the callback is registered, without waiting for the
		// photo to be delivered or saved.
		setTakingMode(false);
	}

	/**
	 * シャッター音の選択画面のトグル時の処理
	 */
	private void selectSound() {
		ToggleButton tgl = (ToggleButton) findViewById(R.id.toggle_shutter_sound);
		// Any use of the sound toggle also ends the tutorial, by hiding the balloon and storing
		// the finished flag.
		ImageButton tutorial = (ImageButton) findViewById(R.id.ib_tutorial);
		tutorial.setVisibility(View.INVISIBLE);
		SharedPreferences pref =
				SharedPreferencesCompat.getSharedPreferences(this, PreferenceKey.NAME, MODE_PRIVATE);
		pref.edit().putBoolean(PreferenceKey.IS_FINISHED_CAMERA_TUTORIAL, true).commit();
		// The dialog opens only when the toggle is turned on in single mode; burst mode and
		// switching off return early.
		if (preview.isBurstMode() || !tgl.isChecked()) {
			return;
		}
		showSelectDialog();
	}

	public void showSelectDialog() {
		if (selectSoundDialog == null) {
			selectSoundDialog = new SelectSoundDialogFragment();
		}
		if (canShowSelectDialog) {
			canShowSelectDialog = false;
			FragmentManager fm = getSupportFragmentManager();
			selectSoundDialog.show(fm, "select_sound_dialog");
		}
	}

	public void setCanShowSelectDialog(boolean canShowSelectDialog) {
		this.canShowSelectDialog = canShowSelectDialog;
	}

	public SelectSoundDialogFragment.Callback getOnDialogFinishListener() {
		return new SelectSoundDialogFragment.Callback() {
			@Override
			public void onFinish() {
				ToggleButton tgl = (ToggleButton) findViewById(R.id.toggle_shutter_sound);
				// Flipping the toggle fires onCheckedChanged again, which leads back into
				// selectSound.
				tgl.setChecked(!tgl.isChecked());
			}
		};
	}

	/**
	 * 最新画像の更新
	 * @param visible 最新画像が表示されるかのフラグ
	 */
	private void updateLatestPhoto(final boolean visible) {
		// Posting lets callers on any thread update the view. When visible, the thumbnail is built
		// from the newest stored photo, and a tap opens the newest YOSHIDA photo from the
		// database, or does nothing if there is none.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ImageView iv = (ImageView) findViewById(R.id.imageview_latest_photo);
				if (visible) {
					byte[] image = CameraFileUtils.loadLatestPhoto(CameraActivity.this);
					iv.setImageBitmap(ImageConverter.createMediaBubble(CameraActivity.this, image));
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent =
									new Intent(CameraActivity.this, ImageDetailActivity.class);
							DatabaseManager databaseManager =
									DatabaseManager.getInstance(CameraActivity.this);
							Photo photo = databaseManager.findLatestByFolder(FolderType.YOSHIDA);
							if (photo != null) {
								intent.putExtra(Extras.PHOTO, photo);
								intent.putExtra(Extras.IS_FROM_CAMERA, true);
								startActivity(intent);
							}
						}
					});
				} else {
					iv.setImageBitmap(null);
					iv.setOnClickListener(null);
				}
			}
		});
	}

	/**
	 * サウンドの停止
	 */
	private void stopSound() {
		// Only a player that is still playing is stopped here; one that finished was already
		// released by its completion listener.
		if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.stop();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
	}

	public void playSound(int resId) {
		playSound(resId, false);
	}

	/**
	 * サウンドの再生
	 * @param resId 再生するサウンドのresId
	 * @param isAudition 試聴か否か
	 */
	public void playSound(int resId, boolean isAudition) {
		final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		final int befVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int vol;
		// Same volume rule as a burst: a muted stream is raised to 80% of its maximum, rounded,
		// and a non-zero volume is kept as it is.
		if (befVol == 0) {
			vol = (int)(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.8 + 0.5);
		} else {
			vol = befVol;
		}
		am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
		// Any earlier sound is stopped first, so only one player exists at a time.
		stopSound();
		this.mediaPlayer = new MediaPlayer();
		try {
			// The sound is played from the app's own raw resource through an android.resource URI
			// built from the package name and resource id.
			this.mediaPlayer.setDataSource(this,
					Uri.parse("android.resource://" + getPackageName() + "/" + resId));
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.prepare();
			this.mediaPlayer.start();
			final int playVolume = vol;
			// 再生が終わったかを監視する
			this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				// When playback ends the player is released and the field cleared, and the old
				// volume is restored only if the user has not changed it in the meantime.
				@Override
				public void onCompletion(MediaPlayer mp) {
					// リソースを解放し、変更した音量を元に戻す
					CameraActivity.this.mediaPlayer.release();
					CameraActivity.this.mediaPlayer = null;
					if (playVolume == am.getStreamVolume(AudioManager.STREAM_MUSIC)) {
						am.setStreamVolume(AudioManager.STREAM_MUSIC, befVol, 0);
					}
				}
			});
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e2) {
			e2.printStackTrace();
		} catch (IllegalStateException e3) {
			e3.printStackTrace();
		} catch (IOException e4) {
			e4.printStackTrace();
		}
	}

	/**
	 * 連写終了時の処理
	 */
	public void burstFinished() {
		// Posted to the UI thread, so it may be called from a camera thread. It slides the timer
		// down right away and removes it 400 ms later, ignoring a commit that fails after the
		// state is saved.
		handler.post(new Runnable() {
			@Override
			public void run() {
				timerFragment.bottomDown();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction tran = fm.beginTransaction();
						tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
						tran.remove(timerFragment);
						try {
							tran.commit();
						} catch (IllegalStateException e) {
							// Can not perform this action after onSaveInstanceState対策
						}
					}
				}, 400);
			}
		});
	}

	/**
	 * 撮影中のフラグ
	 * @param isTaking 写真の撮影中かのフラグ
	 */
	private void setTakingMode(final boolean isTaking) {
		// Posted to the UI thread so capture callbacks on other threads can toggle the shutter
		// button and sound toggle.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Button b = (Button) findViewById(R.id.button_shutter);
				ToggleButton tb = (ToggleButton) findViewById(R.id.toggle_shutter_sound);
				b.setEnabled(!isTaking);
				tb.setEnabled(!isTaking);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Back closes the activity, and the other two buttons start a camera switch or a capture.
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_switch_camera:
			switchCamera();
			break;
		case R.id.button_shutter:
			takePicture();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The flash toggle changes the flash mode, the mode toggle switches between burst and
		// single, and the sound toggle goes through selectSound.
		switch (buttonView.getId()) {
		case R.id.toggle_flash_mode:
			setFlashMode(isChecked);
			break;
		case R.id.togglel_camera_mode:
			setBurstMode(isChecked);
			break;
		case R.id.toggle_shutter_sound:
			selectSound();
			break;
		default:
			break;
		}
	}
}
