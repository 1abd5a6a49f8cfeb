/*
 * Serializable category id, name and image, set one at a time after an empty construction.
 */
package com.cydatra.bean.homepage;

import java.io.Serializable;

/**
 * A category cell of the hot-sort grid (home page and resource page). The list is cached in
 * ACache, so it has to be Serializable.
 */
public class HomeHotSortGridViewItem implements Serializable {

	/**
	 * Kept fixed so cached lists written earlier still read back; a new value makes them
	 * unreadable.
	 */
	private static final long serialVersionUID = -6061352780153457727L;

	/**
	 * Held as a string, so a numeric category id is kept as its text.
	 */
	String cat_id;
	String cat_name;
	String file_img;

	public HomeHotSortGridViewItem() {

	}

	public String getCat_id() {
		return cat_id;
	}
	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getFile_img() {
		return file_img;
	}
	public void setFile_img(String file_img) {
		this.file_img = file_img;
	}

}
