/*
 * A list row that inflates camera_select_sound_row and reports its radio button as this view's
 * Checkable state, so checking the row checks the button.
 */
package jp.lorvavo.nagisa.himitools.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import jp.lorvavo.nagisa.himitools.R;

public class CameraSelectSoundRowView extends FrameLayout implements Checkable{

	RadioButton radio;
	
	public CameraSelectSoundRowView(Context context) {
		super(context);
		init();
	}
	
	public CameraSelectSoundRowView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CameraSelectSoundRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		// Runs from every constructor, so radio is set before any Checkable method can be called.
		addView(inflate(getContext(), R.layout.camera_select_sound_row, null));
		radio = (RadioButton) findViewById(R.id.rd_camera_selected_sound);
	
	}

	@Override
	public boolean isChecked() {
		return radio.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		radio.setChecked(checked);
	}
	
	@Override
	public void toggle() {
	}

}
