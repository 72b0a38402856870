/*
 * Holds a preview's file path and body path, both fixed at construction, plus a selection flag
 * that setSelected can change afterwards.
 */
package jp.lorvavo.nagisa.himitools.model.preview;

public class PreviewImage {
	private String filePath;
	private String bodyPath;
	private boolean isSelected;

	public PreviewImage(final String filePath, final String bodyPath, final boolean isSelected) {
		this.filePath = filePath;
		this.bodyPath = bodyPath;
		this.isSelected = isSelected;
	}

	public String getFilePath(){
		return this.filePath;
	}

	public String getBodyPath(){
		return this.bodyPath;
	}

	public boolean isSelected() {
		return this.isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
