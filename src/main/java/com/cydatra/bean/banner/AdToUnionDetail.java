/*
 * Mutable holder for an album's id, group name, icon and bid. It is built empty and filled through
 * setters, and every field is null until set.
 */
package com.cydatra.bean.banner;

/**
 * Album details fetched when a banner of type album is tapped.
 */
public class AdToUnionDetail {

	private String id;
	private String groupName;
	private String icon;
	/**
	 * Kept apart from id; both are plain strings with no format checked here.
	 */
	private String bid;

	public AdToUnionDetail() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

}
