/*
 * Callback pair delivering either a received string or an error message.
 */
package com.cydatra.common.jsondemo;

public interface StringDataListener {
	public void OnReceive(String message);
	public void OnError(String message);
}
