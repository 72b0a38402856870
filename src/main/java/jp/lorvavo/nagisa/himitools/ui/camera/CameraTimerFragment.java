/*
 * Countdown fragment for timed shots: it builds a balloon view with three digit images and a
 * character chosen by the shutter-sound preference, and plays an entry animation on open. When the
 * entry animation starts, the chosen shutter sound is played after a short pause. When it ends,
 * startTimer polls the clock on a worker thread and posts each remaining time to drawRemain
 * through a Handler, then posts a request to CameraActivity to save the photo. The digit drawables
 * loaded in onActivityCreated and the image views found in onCreate are shared state that
 * drawRemain relies on.
 */
package jp.lorvavo.nagisa.himitools.ui.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.Date;

import jp.lorvavo.nagisa.himitools.PreferenceKey;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.util.common.SharedPreferencesCompat;

public class CameraTimerFragment extends CameraTimerBaseFragment {
	/**
	 * Indexed by digit value, so sevenSeg[d] is the image for digit d; drawRemain needs all ten
	 * filled before its first redraw.
	 */
	Drawable [] sevenSeg = new Drawable[10];
	ImageView ivDigit1, ivDigit2, ivDigit3;
	
	public CameraTimerFragment() {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sevenSeg[0] = getActivity().getResources().getDrawable(R.drawable.camera_shutterbox_0);
		sevenSeg[1] = getActivity().getResources().getDrawable(R.drawable.camera_shutterbox_1);
		sevenSeg[2] = getActivity().getResources().getDrawable(R.drawable.camera_shutterbox_2);
		sevenSeg[3] = getActivity().getResources().getDrawable(R.drawable.camera_shutterbox_3);
		sevenSeg[4] = getActivity().getResources().getDrawable(R.drawable.camera_shutterbox_4);
		sevenSeg[5] = getActivity().getResources().getDrawable(R.drawable.camera_shutterbox_5);
		sevenSeg[6] = getActivity().getResources().getDrawable(R.drawable.camera_shutterbox_6);
		sevenSeg[7] = getActivity().getResources().getDrawable(R.drawable.camera_shutterbox_7);
		sevenSeg[8] = getActivity().getResources().getDrawable(R.drawable.camera_shutterbox_8);
		sevenSeg[9] = getActivity().getResources().getDrawable(R.drawable.camera_shutterbox_9);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.camera_timer_balloon, null, false);
		
		timerView.findViewById(R.id.lo_timer_digit_area).setVisibility(View.VISIBLE);
		// The three digit views are kept so drawRemain can update them without another lookup.
		ivDigit1 = (ImageView)timerView.findViewById(R.id.iv_timer_digit1);
		ivDigit2 = (ImageView)timerView.findViewById(R.id.iv_timer_digit2);
		ivDigit3 = (ImageView)timerView.findViewById(R.id.iv_timer_digit3);
		
		//タイマー撮影時のキャラクタ変更
		SharedPreferences prefs = SharedPreferencesCompat.getSharedPreferences(getActivity(), PreferenceKey.NAME, Context.MODE_PRIVATE);
		// The stored category, defaulting to 1, is used as an index into the drawable array; if
		// that index has no resource, getResourceId returns 0.
		int soundCategory = prefs.getInt(PreferenceKey.CAMERA_SHUTTER_SOUND, 1);
		
		TypedArray bitmapTypedArray = getActivity().getResources()
				.obtainTypedArray(R.array.array_shutterbox_base_drawable);
		int drawableId = bitmapTypedArray.getResourceId(soundCategory, 0);
		// The TypedArray is released right after reading the one id it is needed for.
		bitmapTypedArray.recycle();
		ImageView iv = (ImageView)timerView.findViewById(R.id.iv_camera_timer_character);
		iv.setImageResource(drawableId);
	}

	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return timerView;
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		/* タイマー設定アニメーション再生 */
		Animation anim = null;
		if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN){
			anim = AnimationCreator.shutterTimerCharacterAnimation(timerView, new AnimationCreator.Callback() {
				@Override
				public void onAnimationStart() {
					//フラッシュタイム用の小休憩
					int soundCategory = SharedPreferencesCompat.getSharedPreferences(getActivity(), 
							PreferenceKey.NAME, Context.MODE_PRIVATE)
							.getInt(PreferenceKey.CAMERA_SHUTTER_SOUND, 1);
					
					TypedArray soundTypedArray = getActivity().getResources()
							.obtainTypedArray(R.array.array_sound_res_id);
					// Falls back to 1 if the array has no resource at the category index.
					final int soundResId = soundTypedArray.getResourceId(soundCategory, 1);
					soundTypedArray.recycle();
					// The sound plays on its own thread, 150 ms after the animation starts, unless the
					// fragment has left its activity by then.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(150);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							CameraActivity activity = (CameraActivity)getActivity();
							if (activity != null) {
								activity.playSound(soundResId);
							}
						}
					}).start();
				}
				
				@Override
				public void onAnimationFinished() {
					startTimer();
				}
			});
		}else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE){
			anim = AnimationCreator.shutterTimerCharacterLeaveAnimation(timerView);
		}
		return anim;
	}
	
	/* ++++++++++ その他メソッド ++++++++++++*/
	
	/**
	 *	タイマー作動
	 */
	public void startTimer(){
		// Absolute deadline, e.g. a 5000 ms timer started at t ends at t+5000.
		final long shutterTime = new Date().getTime() + timer;
		// The Handler binds to the looper of the thread calling startTimer, so drawRemain and
		// savePhoto run on that thread, not on the worker.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					while(new Date().getTime() < shutterTime){
						Thread.sleep(43);
						// Remaining time clamped at 0 in case the deadline passed during the
						// sleep; e.g. 43 ms into a 3000 ms timer this is about 2957.
						final long drawTime = shutterTime > new Date().getTime() ?
								shutterTime - new Date().getTime() : 0;
						// One redraw is posted per 43 ms poll.
						handler.post(new Runnable() {
							@Override
							public void run() {
								drawRemain(drawTime);
							}
						});
					}
					// Posted after the last redraw, so the photo is saved once the display has
					// reached zero, unless the fragment has left its activity by then.
					handler.post(new Runnable() {
						@Override
						public void run() {
							CameraActivity activity = (CameraActivity)getActivity();
							if (activity != null) {
								activity.savePhoto();
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 残り時間の描写
	 * @param time
	 */
	public void drawRemain(long time){
		// Zero-padded to four digits, and only the first three are shown, so the images read as
		// seconds, tenths and hundredths: 2957 gives 2, 9, 5, and 850 gives "0850", so 0, 8, 5.
		String msStr = String.format("%04d", time);
		ivDigit1.setImageDrawable(sevenSeg[Integer.parseInt(msStr.substring(0, 1))]);
		ivDigit2.setImageDrawable(sevenSeg[Integer.parseInt(msStr.substring(1, 2))]);
		ivDigit3.setImageDrawable(sevenSeg[Integer.parseInt(msStr.substring(2, 3))]);
	}
}
