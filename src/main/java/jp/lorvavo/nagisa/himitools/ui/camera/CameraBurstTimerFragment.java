/*
 * Shows a balloon view with the burst digit area and a fixed character image, plays an entry
 * animation when the fragment opens, then waits the configured number of milliseconds on a worker
 * thread and tells CameraActivity the burst has finished. The view is built once in onCreate and
 * handed back unchanged by onCreateView. Closing the fragment plays the leave animation.
 */
package jp.lorvavo.nagisa.himitools.ui.camera;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.Date;

import jp.lorvavo.nagisa.himitools.R;

public class CameraBurstTimerFragment extends CameraTimerBaseFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent, so the same view instance is returned by onCreateView, and the
		// container's layout params are not applied to it.
		timerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.camera_timer_balloon, null, false);
		
		timerView.findViewById(R.id.lo_timer_burst_digit_area).setVisibility(View.VISIBLE);
		((ImageView)timerView.findViewById(R.id.iv_camera_timer_character)).
			setImageResource(R.drawable.camera_shutterbox_base_yoshida);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return timerView;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		Animation anim = null;
		if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN){
			anim = AnimationCreator.shutterTimerCharacterAnimation(timerView, new AnimationCreator.Callback() {
				@Override
				public void onAnimationStart() {
				}
				
				@Override
				public void onAnimationFinished() {
					// The countdown only begins once the entry animation has ended.
					startTimer();
				}
			});
		}else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE){
			anim = AnimationCreator.shutterTimerCharacterLeaveAnimation(timerView);
		}
		return anim;
	}
	
	/**
	 * タイマー作動
	 */
	public void startTimer(){
		// Absolute deadline on the wall clock, e.g. timer 3000 started at t gives t+3000.
		final long shutterTime = new Date().getTime() + timer;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					while(new Date().getTime() < shutterTime){
						// Polls every 43 ms, so burstFinished can come up to about one interval
						// after the deadline.
						Thread.sleep(43);
					}
					// The fragment may have left its activity while waiting; burstFinished runs on
					// this worker thread.
					if(getActivity() == null) return;
					//バーストモード撮影終了
					((CameraActivity)getActivity()).burstFinished();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
