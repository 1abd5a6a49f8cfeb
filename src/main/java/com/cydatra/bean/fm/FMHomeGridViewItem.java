/*
 * Plain bean with the cover URL and the name of a first-level FM grid column, both null until set.
 */
package com.cydatra.bean.fm;

/**
 * FM的GridView栏目项
 *
 */
public class FMHomeGridViewItem {

	String fmCover;//一级页面栏目图片网址
	String fmName;//一级页面栏目名字
	
	public String getFmCover() {
		return fmCover;
	}
	public void setFmCover(String fmCover) {
		this.fmCover = fmCover;
	}
	public String getFmName() {
		return fmName;
	}
	public void setFmName(String fmName) {
		this.fmName = fmName;
	}
	
	
}
