/*
 * Plain holder for a baby's profile: account name, nickname, sex code, display age, birthday and
 * an introduction, each with a getter and a setter.
 */
package com.cydatra.bean;

import java.io.Serializable;

/**
 * Baby profile. Kept in ACache "baby" and carried inside BundingMachineBean, so it has to be
 * Serializable.
 */
public class Baby implements Serializable {

	/**
	 * Kept fixed so that copies serialized earlier still read back after fields are added;
	 * changing it makes those stored copies unreadable.
	 */
	private static final long serialVersionUID = 5216437703825519214L;

	private String uname;
	private String nickname;
	/** 1 = boy, 0 = girl */
	private int sex;
	/** display text such as "2岁3月" */
	private String age;
	/**
	 * Stored as given; no date format is enforced here.
	 */
	private String birthday;
	private String intro;

	/**
	 * All strings start null and sex starts at 0, which reads as girl until it is set.
	 */
	public Baby() {

	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

}
