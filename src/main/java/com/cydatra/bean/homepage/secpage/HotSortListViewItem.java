/*
 * Album row data with id, name, icon, description, count and bid, all strings. It can be built
 * empty and filled by setters, or filled at once through the six-argument constructor.
 */
package com.cydatra.bean.homepage.secpage;

/**
 * An album row of a category page (and of the fault-album picker).
 */
public class HotSortListViewItem {

	String id;
	String name;
	String icon;
	String description;
	/**
	 * A string, so any arithmetic on it needs the caller to parse it first.
	 */
	String count;
	String bid;

	public HotSortListViewItem() {

	}

	/**
	 * Every argument is a String, so swapping two of them still compiles and shows up only on
	 * screen; keep the order id, name, icon, description, count, bid.
	 */
	public HotSortListViewItem(String id, String name, String icon,
			String description, String count, String bid) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.description = description;
		this.count = count;
		this.bid = bid;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}

}
