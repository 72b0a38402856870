/*
 * Builds an image ad from a JSON object whose custom_fields hold arrays, keeping the first element
 * of image_url, redirect_url and display_time as strings.
 */
package jp.lorvavo.nagisa.himitools.model.advertise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageAd {
	private String imageUrl;
	private String redirectUrl;
	private String displayTime;

	public ImageAd(final JSONObject jsonObject) throws JSONException {
		final JSONObject fieldsObject = jsonObject.getJSONObject("custom_fields");
		imageUrl = getFirstString(fieldsObject, "image_url");
		redirectUrl = getFirstString(fieldsObject, "redirect_url");
		displayTime = getFirstString(fieldsObject, "display_time");
	}

	private String getFirstString(final JSONObject jsonObject, final String key) throws JSONException {
		final JSONArray array = jsonObject.getJSONArray(key);
		// An empty array yields null, while a missing key or a non-array value makes getJSONArray
		// throw, so the constructor fails.
		return (array != null && array.length() != 0 ? array.getString(0): null);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public int getDisplayTime() {
		// The value is parsed on each call, so a null or non-numeric display_time throws
		// NumberFormatException here rather than in the constructor.
		return Integer.parseInt(displayTime);
	}
}
