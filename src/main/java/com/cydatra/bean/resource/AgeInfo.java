/*
 * Immutable pair of a numeric id and a display name, set in the constructor with no setters.
 */
package com.cydatra.bean.resource;

/**
 * An age filter entry of a category page.
 */
public class AgeInfo {

	private int id;
	private String name;

	public AgeInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
