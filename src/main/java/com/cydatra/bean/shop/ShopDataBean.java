/*
 * Mutable product record filled through setters after an empty construction; every field is a
 * string that stays null until its setter runs.
 */
package com.cydatra.bean.shop;

/**
 * A product of the shop list.
 */
public class ShopDataBean {

	private String id;
	private String name;
	private String price;
	/**
	 * A string, so comparing two values orders them as text unless the caller parses them.
	 */
	private String hot;
	/** first picture of the product */
	private String images;
	/**
	 * The two purchase links are stored exactly as given; no URL check happens here.
	 */
	private String buy_jingdong;
	private String buy_taobao;

	public ShopDataBean() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setBuy_jingdong(String buy_jingdong) {
		this.buy_jingdong = buy_jingdong;
	}

	public void setBuy_taobao(String buy_taobao) {
		this.buy_taobao = buy_taobao;
	}

}
