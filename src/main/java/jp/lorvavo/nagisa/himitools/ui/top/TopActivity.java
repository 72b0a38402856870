package jp.lorvavo.nagisa.himitools.ui.top;

import android.content.Intent;
import android.os.Bundle;

import jp.lorvavo.nagisa.himitools.BaseActivity;
import jp.lorvavo.nagisa.himitools.R;

/**
 * TOP画面 (ランチャー)<br>
 * 処理はすべてTopActivityImplに任せる。
 */
public class TopActivity extends BaseActivity {

	/** TOP画面のロジック */
	private TopActivityImpl impl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top);

		// The impl looks up the views of activity_top, so it starts after setContentView.
		impl = new TopActivityImpl(this);
		impl.onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		impl.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		impl.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		impl.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		impl.onNewIntent(intent);
	}
}
