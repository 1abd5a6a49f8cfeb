/*
 * Serializable holder for an app key, an app id and an open flag.
 */
package com.cydatra.bean;

import java.io.Serializable;

public class LoginAccount implements Serializable {

	private static final long serialVersionUID = -4181089112020708319L;

	/**
	 * A null or empty key or id is skipped and the field stays null, while the setters store any
	 * value, including empty strings.
	 */
	public LoginAccount(String appKey, String appId, boolean open ) {
		if (appKey != null && !appKey.isEmpty()) {
			this.appKey = appKey;
		}
		if (appId != null && !appId.isEmpty()) {
			this.appId = appId;
		}
		this.open = open;
	}

	private String appKey = null;

	private String appId = null;

	private boolean open = false;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

}
