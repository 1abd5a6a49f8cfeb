/*
 * Serializable bean for one entry in the Me messages list: time, title and content strings plus an
 * unread flag.
 */
package com.cydatra.bean.mycenter;

import java.io.Serializable;

/**
 * 我－消息栏目项
 *
 */
public class MyCenterNotificationItem implements Serializable{

	private static final long serialVersionUID = 2984370267097717091L;
	
	String mTime;
	String mTitle;
	String mContent;
	/**
	 * Each new item starts unread until setUnread(false) is called.
	 */
	private boolean unread = true;

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public String getmTime() {
		return mTime;
	}
	public void setmTime(String time) {
		this.mTime = time;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String title) {
		this.mTitle = title;
	}
	public String getmContent() {
		return mContent;
	}
	public void setmContent(String content) {
		this.mContent = content;
	}
	
	
}
