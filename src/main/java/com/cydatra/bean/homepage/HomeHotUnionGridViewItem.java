/*
 * Mutable album cell data: id, name, picture and bid, each a string that stays null until its
 * setter runs. Unlike the FM and category cells it is not Serializable, so it cannot be written
 * with Java serialization as it stands.
 */
package com.cydatra.bean.homepage;

/**
 * An album cell of the hot-album grid on the home page.
 */
public class HomeHotUnionGridViewItem {

	String id;
	String mName;
	String mPic;
	String bid;

	public HomeHotUnionGridViewItem() {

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
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}

}
