/*
 * Holds the balloon view and the countdown length in milliseconds that subclasses build and run,
 * and can play the balloon's leave animation.
 */
package jp.lorvavo.nagisa.himitools.ui.camera;

import android.support.v4.app.Fragment;
import android.view.View;

public class CameraTimerBaseFragment extends Fragment {
	View timerView;
	int timer; //ミリ秒
	
	public void setTimer(int time){
		timer = time;
	}
	
	/**
	 * 吹き出しを消す
	 */
	public void bottomDown() {
		timerView.startAnimation(AnimationCreator.shutterTimerCharacterLeaveAnimation(timerView));
	}
}
