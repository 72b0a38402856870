package jp.lorvavo.nagisa.himitools.ui.camera;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * カメラ画面のアニメーション生成. Every animation is built in code.
 */
public class AnimationCreator {

	/** ボタン回転の時間 (ms) */
	private static final long ROTATE_DURATION = 300;

	/** シャッターが閉じる時間 (ms) */
	private static final long SHUTTER_CLOSE_DURATION = 200;

	/**
	 * シャッターが開き始めるまでの時間 (ms). CameraActivity runs its work 500 ms after the shutter
	 * starts closing, so the shutter stays closed past that.
	 */
	private static final long SHUTTER_OPEN_OFFSET = 700;

	/** シャッターが開く時間 (ms) */
	private static final long SHUTTER_OPEN_DURATION = 200;

	/** 撮影フラッシュが消える時間 (ms) */
	private static final long SHUTTER_EFFECT_DURATION = 400;

	/** 吹き出しの出入りの時間 (ms) */
	private static final long BALLOON_DURATION = 300;

	/**
	 * Hears the timer balloon's entry animation.
	 */
	public interface Callback {
		/** The balloon starts to come in. */
		void onAnimationStart();

		/** The balloon is in place. */
		void onAnimationFinished();
	}

	/**
	 * チュートリアル吹き出しの登場: the balloon pops up from its centre and fades in.
	 */
	public static Animation tutorialBalloonAnimation(View view) {
		AnimationSet set = new AnimationSet(false);
		ScaleAnimation scale = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setInterpolator(new OvershootInterpolator());
		set.addAnimation(scale);
		set.addAnimation(new AlphaAnimation(0.0f, 1.0f));
		set.setDuration(BALLOON_DURATION);
		return set;
	}

	/**
	 * ボタンの回転: turns the view about its centre from fromDegrees to toDegrees and keeps it
	 * there.
	 */
	public static RotateAnimation shutterButtonAnimation(View view, float fromDegrees, float toDegrees) {
		RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(ROTATE_DURATION);
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * シャッター上半分: comes down from above, stays closed, goes back up, then the view is hidden.
	 */
	public static Animation createShutterTopAnimation(View view) {
		return createShutterAnimation(view, -1.0f);
	}

	/**
	 * シャッター下半分: comes up from below, stays closed, goes back down, then the view is hidden.
	 */
	public static Animation createShutterBottomAnimation(View view) {
		return createShutterAnimation(view, 1.0f);
	}

	/**
	 * 撮影時のフラッシュ: the view shows at full strength and fades out, then it is hidden.
	 */
	public static Animation shutterEffectAnimation(View view) {
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(SHUTTER_EFFECT_DURATION);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setFillAfter(true);
		anim.setAnimationListener(new HideOnEndListener(view));
		return anim;
	}

	/**
	 * タイマー吹き出しの登場: the balloon rises from below into place. callback hears the start and
	 * the end (the countdown begins there).
	 */
	public static Animation shutterTimerCharacterAnimation(View view, final Callback callback) {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(BALLOON_DURATION);
		anim.setInterpolator(new OvershootInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				callback.onAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				callback.onAnimationFinished();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// 繰り返さない
			}
		});
		return anim;
	}

	/**
	 * タイマー吹き出しの退場: the balloon sinks out of sight and is hidden, so playing it again on the
	 * fragment's removal shows nothing.
	 */
	public static Animation shutterTimerCharacterLeaveAnimation(View view) {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		anim.setDuration(BALLOON_DURATION);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setFillAfter(true);
		anim.setAnimationListener(new HideOnEndListener(view));
		return anim;
	}

	/**
	 * One shutter half: direction -1 hides it above its place, 1 below.
	 */
	private static Animation createShutterAnimation(View view, float direction) {
		AnimationSet set = new AnimationSet(false);
		TranslateAnimation close = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, direction, Animation.RELATIVE_TO_SELF, 0.0f);
		close.setDuration(SHUTTER_CLOSE_DURATION);
		close.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(close);
		TranslateAnimation open = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, direction);
		open.setStartOffset(SHUTTER_OPEN_OFFSET);
		open.setDuration(SHUTTER_OPEN_DURATION);
		open.setInterpolator(new DecelerateInterpolator());
		set.addAnimation(open);
		set.setFillAfter(true);
		set.setAnimationListener(new HideOnEndListener(view));
		return set;
	}

	/**
	 * Hides the view once its animation has ended, so it neither shows nor is drawn afterwards.
	 */
	private static class HideOnEndListener implements Animation.AnimationListener {
		private View mView;

		HideOnEndListener(View view) {
			mView = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// 開始時は何もしない
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mView.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// 繰り返さない
		}
	}
}
