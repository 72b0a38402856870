package jp.lorvavo.nagisa.himitools.model.camera;

/**
 * One shutter sound of the sound list: its name, icon, raw sound and the delay before the shot.
 */
public class SoundData {
	private String name;
	private int drawableId;
	private int soundId;
	/** Milliseconds before the shot; 0 shoots at once. */
	private int delayTime;
	private boolean isSelected;

	public SoundData(String name, int drawableId, int soundId, int delayTime) {
		this.name = name;
		this.drawableId = drawableId;
		this.soundId = soundId;
		this.delayTime = delayTime;
	}

	public String getName() {
		return name;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public int getSoundId() {
		return soundId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
