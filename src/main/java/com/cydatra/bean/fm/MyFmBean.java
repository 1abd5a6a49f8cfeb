/*
 * Holds one recording's title, details, file path, creation time and duration, all as strings, and
 * moves them through a Parcel. writeToParcel writes the five fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. Adding a field
 * means adding it at the same position in both.
 */
package com.cydatra.bean.fm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of my FM recordings, a row of the local table fm_details. Sent as the Parcelable list
 * extra "fmList".
 */
public class MyFmBean implements Parcelable {

	String title;
	String details;
	/** local file path (column file_url) */
	String local_path;
	String createTime;
	String duration;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	public String getLocal_path() {
		return local_path;
	}
	public void setLocal_path(String local_path) {
		this.local_path = local_path;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}

	public MyFmBean() {

	}

	/**
	 * Read order must match writeToParcel: title, details, local_path, createTime, duration.
	 */
	public MyFmBean(Parcel source) {
		title = source.readString();
		details = source.readString();
		local_path = source.readString();
		createTime = source.readString();
		duration = source.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString returns it as null, so fields that were never
		// set survive the round trip.
		dest.writeString(this.title);
		dest.writeString(this.details);
		dest.writeString(this.local_path);
		dest.writeString(this.createTime);
		dest.writeString(this.duration);
	}

	/**
	 * Android finds this public static field by name to rebuild instances; newArray serves when an
	 * array or list of beans is read back.
	 */
	public static final Parcelable.Creator<MyFmBean> CREATOR = new Parcelable.Creator<MyFmBean>() {

		@Override
		public MyFmBean createFromParcel(Parcel source) {
			return new MyFmBean(source);
		}

		@Override
		public MyFmBean[] newArray(int size) {
			return new MyFmBean[size];
		}
	};

}
