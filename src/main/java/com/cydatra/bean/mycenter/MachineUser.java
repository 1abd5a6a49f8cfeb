/*
 * Empty Serializable class with a fixed serialVersionUID and a no-argument constructor, holding no
 * data.
 */
package com.cydatra.bean.mycenter;

import java.io.Serializable;

/**
 * User of a bound machine. Only declared as a field in MyBuDingActivity; no member is used yet.
 */
public class MachineUser implements Serializable {

	private static final long serialVersionUID = -3318906152574095361L;

	public MachineUser() {

	}

}
