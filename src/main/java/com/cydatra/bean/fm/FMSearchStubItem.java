/*
 * Serializable pair of a story title and its text, filled through setters after an empty
 * construction.
 */
package com.cydatra.bean.fm;

import java.io.Serializable;

/**
 * A story picked for an FM recording (title + text). Travels as the Serializable extra "stubItem".
 */
public class FMSearchStubItem implements Serializable {

	/**
	 * Kept fixed so a serialized copy keeps reading back as the class changes.
	 */
	private static final long serialVersionUID = 2740861936214183052L;

	String title;
	String content;

	public FMSearchStubItem() {

	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

}
