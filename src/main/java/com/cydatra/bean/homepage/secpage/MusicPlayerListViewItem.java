/*
 * Carries one track of the second-level music player list and can be passed as a Parcelable
 * through CREATOR or by Java serialization. writeToParcel and the Parcel constructor must handle
 * fields in the same order: ten strings, then two flags encoded as ints. Changing one side without
 * the other shifts every later field. Serialization, by contrast, covers all fields.
 */
package com.cydatra.bean.homepage.secpage;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 二级页面音乐播放ListView栏目项
 *
 */
public class MusicPlayerListViewItem implements Parcelable, Serializable{

	private static final long serialVersionUID = -4406873880624244437L;
	
	String article_id;
	String title;
	String ftitle;
	String timelen;
	String mp3word;
	String background;
	/**
	 * Not written to the parcel, so a copy made by createFromParcel has playState 0.
	 */
	int playState;
	String file_url;
	String bid;
	String author;
	String file_img;
	/**
	 * Both flags default to false and travel in a parcel as the int 1 or 0.
	 */
	boolean isDownLoad = false;
	boolean isCollect = false;
	
	public boolean isDownLoad() {
		return isDownLoad;
	}
	public void setDownLoad(boolean isDownLoad) {
		this.isDownLoad = isDownLoad;
	}
	public boolean isCollect() {
		return isCollect;
	}
	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}
	public int getPlayState() {
		return playState;
	}
	public void setPlayState(int playState) {
		this.playState = playState;
	}
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getTitle() {
		return title;
	}
	public String getArticle_id() {
		return article_id;
	}
	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFtitle() {
		return ftitle;
	}
	public void setFtitle(String ftitle) {
		this.ftitle = ftitle;
	}
	public String getTimelen() {
		return timelen;
	}
	public void setTimelen(String timelen) {
		this.timelen = timelen;
	}
	public String getMp3word() {
		return mp3word;
	}
	public void setMp3word(String mp3word) {
		this.mp3word = mp3word;
	}
	public String getFile_url() {
		return file_url;
	}
	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getFile_img() {
		return file_img;
	}
	public void setFile_img(String file_img) {
		this.file_img = file_img;
	}
	
	/**
	 * Leaves every string null, playState 0 and both flags false.
	 */
	public MusicPlayerListViewItem() {
		
	}
	
	/**
	 * Reads the parcel in exactly the order writeToParcel wrote it; for example, bid is the eighth
	 * string, after file_img.
	 */
	public MusicPlayerListViewItem(Parcel source) {
		article_id = source.readString();
		title = source.readString();
		ftitle = source.readString();
		timelen = source.readString();
		mp3word = source.readString();
		file_url = source.readString();
		file_img = source.readString();
		bid = source.readString();
		author = source.readString();
		background = source.readString();
		int flag = source.readInt();
		// Only the value 1 counts as true, so the 1 or 0 written by writeToParcel round-trips
		// unchanged.
		isDownLoad = (flag == 1) ? true : false;
		isCollect = source.readInt() == 1 ? true : false;
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.article_id);
		dest.writeString(this.title);
		dest.writeString(this.ftitle);
		dest.writeString(this.timelen);
		dest.writeString(this.mp3word);
		dest.writeString(this.file_url);
		dest.writeString(this.file_img);
		dest.writeString(this.bid);
		dest.writeString(this.author);
		dest.writeString(this.background);
		// A true isDownLoad is written as 1 and a false one as 0, which the Parcel constructor
		// reads back as true and false.
		dest.writeInt(isDownLoad ? 1 : 0);
		dest.writeInt(isCollect ? 1 : 0);
	}
	
    /**
     * Android looks up this public static field named CREATOR to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<MusicPlayerListViewItem> CREATOR = new Parcelable.Creator<MusicPlayerListViewItem>() {

        @Override
        public MusicPlayerListViewItem createFromParcel(Parcel source) {
            return new MusicPlayerListViewItem(source);
        }

        @Override
        public MusicPlayerListViewItem[] newArray(int size) {
            // Returns an array of nulls of the requested size for unparcelling arrays.
            return new MusicPlayerListViewItem[size];
        }
    }; 
    
}
