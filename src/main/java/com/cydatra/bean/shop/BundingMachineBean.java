/*
 * Holds one device binding record: the machine's numeric id and code, its verify code, the album
 * set for it, the current album and a linked Baby. It is a plain Serializable holder with no
 * logic, so it can be passed whole between components, and every field starts null or 0 until a
 * setter or the three-argument constructor fills it.
 */
package com.cydatra.bean.shop;

import com.cydatra.bean.Baby;

import java.io.Serializable;

public class BundingMachineBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after members are
	 * added, as long as the field types stay compatible.
	 */
	private static final long serialVersionUID = 179549994730169661L;

	private String currentAlbum;
	private int machineId;
	private String machineCode;
	private String verifyCode;
	/**每个机器的adblum*/
	private String albumId;
	/**baby*/
	private Baby baby;

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public Baby getBaby() {
		return baby;
	}

	public void setBaby(Baby baby) {
		this.baby = baby;
	}

	public BundingMachineBean() {

	}

	public String getMachineCode() {
		return machineCode;
	}

	public void setMachineCode(String machineCode) {
		this.machineCode = machineCode;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	/**
	 * Fills only machineId, machineCode and currentAlbum; verifyCode, albumId and baby remain null
	 * until their setters are called.
	 */
	public BundingMachineBean(int id, String machineCode, String currentAlbum) {
		this.machineId = id;
		this.machineCode = machineCode;
		this.currentAlbum = currentAlbum;
	}

	public int getMachineId() {
		return machineId;
	}

	public void setMachineId(int machineId) {
		this.machineId = machineId;
	}

	public String getCurrentAlbum() {
		return currentAlbum;
	}

	public void setCurrentAlbum(String currentAlbum) {
		this.currentAlbum = currentAlbum;
	}

}
