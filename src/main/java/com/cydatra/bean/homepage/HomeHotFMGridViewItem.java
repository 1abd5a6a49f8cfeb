/*
 * Serializable id, name and picture of one FM, set through setters after an empty construction;
 * each stays null until set.
 */
package com.cydatra.bean.homepage;

import java.io.Serializable;

/**
 * An FM cell of the hot-FM grid (home page and FM page). The list is cached in ACache, so it has
 * to be Serializable.
 */
public class HomeHotFMGridViewItem implements Serializable {

	/**
	 * Kept fixed so cached lists of this class keep deserializing; changing it makes lists that
	 * are already cached unreadable.
	 */
	private static final long serialVersionUID = 8307546212964178539L;

	String id;
	String mName;
	String mPic;

	public HomeHotFMGridViewItem() {

	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}
	public String getmPic() {
		return mPic;
	}
	public void setmPic(String mPic) {
		this.mPic = mPic;
	}

}
