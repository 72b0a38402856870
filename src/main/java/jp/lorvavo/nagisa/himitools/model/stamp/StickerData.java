/*
 * Plain holder for a sticker set's id, names, icon and sample URLs, point value and file URL list,
 * all public fields.
 */
package jp.lorvavo.nagisa.himitools.model.stamp;

import java.util.ArrayList;

public class StickerData {
	public int id;
	public String name;
	public String slug;
	public String iconUrl;
	public int point;
	public String sampleUrl;
	public ArrayList<String> fileUrls;

	public StickerData(int id, String name, String slug, String iconUrl, int point, String sampleImage, ArrayList<String> fileUrls) {
		this.id = id;
		this.name = name;
		this.slug = slug;
		this.iconUrl = iconUrl;
		this.point = point;
		this.sampleUrl = sampleImage;
		this.fileUrls = fileUrls;
	}

	/**
	 * Sets id to -1, point to 0, every string to a new empty string and fileUrls to an empty list,
	 * so no field is null.
	 */
	public StickerData() {
		this.id = -1;
		this.name = new String();
		this.slug = new String();
		this.iconUrl = new String();
		this.point = 0;
		this.sampleUrl = new String();
		this.fileUrls = new ArrayList<String>();
	}
}
