/*
 * Stand-in for the adcrops ad SDK (net.adcrops.sdk), written for this project from its callers.
 * It is not the maker's code.
 */
package net.adcrops.sdk.data;

/**
 * One ad of the belt: its title, icon image URL and link.
 */
public class AdcAdData {

	private final String title;
	private final String imageIcon;
	private final String linkUrl;

	public AdcAdData(String title, String imageIcon, String linkUrl) {
		this.title = title;
		this.imageIcon = imageIcon;
		this.linkUrl = linkUrl;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * URL of the icon image.
	 */
	public String getImageIcon() {
		return imageIcon;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
