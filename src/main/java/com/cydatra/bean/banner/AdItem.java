/*
 * Immutable banner entry. The four values are set once in the constructor and there are no
 * setters, so they are only read afterwards.
 */
package com.cydatra.bean.banner;

/**
 * A home page banner ad. type decides what data means when the ad is tapped.
 */
public class AdItem {

	private String title;
	private String image;
	private String type;
	/**
	 * Held as a plain string; this class does not interpret it by type.
	 */
	private String data;

	public AdItem(String title, String image, String type, String data) {
		this.title = title;
		this.image = image;
		this.type = type;
		this.data = data;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}

}
