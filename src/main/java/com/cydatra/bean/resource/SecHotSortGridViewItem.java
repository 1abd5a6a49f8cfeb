/*
 * Mutable album cell with id, picture, name and bid, all strings that stay null until their
 * setters run; it is not Serializable.
 */
package com.cydatra.bean.resource;

/**
 * An album cell of the horizontal hot list on a category page.
 */
public class SecHotSortGridViewItem {

	String id;
	String pic;
	String name;
	String bid;

	public SecHotSortGridViewItem() {

	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}

}
