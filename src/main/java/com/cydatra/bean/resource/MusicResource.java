/*
 * Describes a music track mapped to the collection_down table by afinal annotations, and is passed
 * between components as a Parcelable or Serializable. Equality rests on article_id alone: equals
 * and hashCode ignore every other field, so two copies of a track with different counts or paths
 * still match in sets and maps. writeToParcel and the Parcel constructor share a fixed order of
 * ten strings followed by two int-encoded flags. Any field added to one side must be added at the
 * same place on the other.
 */
package com.cydatra.bean.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="collection_down")
public class MusicResource implements Serializable, Parcelable{

	private static final long serialVersionUID = 429767077871175225L;
	
	/**
	 * article_id is the only field that equals and hashCode look at.
	 */
	@Id(column="article_id")
	String article_id;
	@Id(column="title")
	String title;
	@Id(column="ftitle")
	String ftitle;
	@Id(column="file_url")
	String file_url;
	@Id(column="file_img")
	String file_img;
	@Id(column="count")
	String count;
	@Id(column="favor")
	String favor;
	@Id(column="down")
	String down;
	@Id(column="currentTime")
	String currentTime;
	@Id(column="downloadPath")
	String downloadPath;
	/**
	 * These two flags carry no column annotation and travel in a parcel as the int 1 or 0.
	 */
	boolean isDownLoad = false;
	boolean isCollect = false;
	
	public String getFtitle() {
		return ftitle;
	}
	public void setFtitle(String ftitle) {
		this.ftitle = ftitle;
	}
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
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getDownloadPath() {
		return downloadPath;
	}
	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
	public String getArticle_id() {
		return article_id;
	}
	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFile_url() {
		return file_url;
	}
	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
	public String getFile_img() {
		return file_img;
	}
	public void setFile_img(String file_img) {
		this.file_img = file_img;
	}
	public String getFavor() {
		return favor;
	}
	public void setFavor(String favor) {
		this.favor = favor;
	}
	public String getDown() {
		return down;
	}
	public void setDown(String down) {
		this.down = down;
	}
	public String getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	/**
	 * Leaves all strings null and both flags false.
	 */
	public MusicResource() {

	}

	/** The same track when the article ids match (cached and parcelled copies included). */
	@Override
	public boolean equals(Object o) {
		// An instance with a null article_id equals only itself; two instances with id "12" are
		// equal even if their titles or download paths differ.
		return o == this || (o instanceof MusicResource && article_id != null && article_id.equals(((MusicResource) o).article_id));
	}
	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes, and every instance with a null id hashes to
		// 0.
		return article_id == null ? 0 : article_id.hashCode();
	}

	
	/**
	 * Must read in writeToParcel's order; for example, currentTime is the ninth string, after
	 * down.
	 */
	public MusicResource(Parcel source) {
		article_id = source.readString();
		title = source.readString();
		ftitle = source.readString();
		file_url = source.readString();
		file_img = source.readString();
		count = source.readString();
		favor = source.readString();
		down = source.readString();
		currentTime = source.readString();
		downloadPath = source.readString();
		int flag = source.readInt();
		isDownLoad = (flag == 1) ? true : false;
		// Any int other than 1 is read as false.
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
		dest.writeString(this.file_url);
		dest.writeString(this.file_img);
		dest.writeString(this.count);
		dest.writeString(this.favor);
		dest.writeString(this.down);
		dest.writeString(this.currentTime);
		dest.writeString(this.downloadPath);
		// A true flag is written as 1 and a false one as 0, matching the readInt checks in the
		// Parcel constructor.
		dest.writeInt(isDownLoad ? 1 : 0);
		dest.writeInt(isCollect ? 1 : 0);
		
	}
	
    /**
     * Android looks up this public static CREATOR field to rebuild MusicResource objects from a
     * parcel.
     */
    public static final Parcelable.Creator<MusicResource> CREATOR = new Parcelable.Creator<MusicResource>() {

        @Override
        public MusicResource createFromParcel(Parcel source) {
            return new MusicResource(source);
        }

        @Override
        public MusicResource[] newArray(int size) {
            // Returns an array of nulls of the requested size for unparcelling arrays.
            return new MusicResource[size];
        }
    };
}
