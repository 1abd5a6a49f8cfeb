/*
 * Callback pair delivering either a parsed JSONObject or an error message.
 */
package com.cydatra.common.jsondemo;

import org.json.JSONObject;

public interface JsonDataListener {
	public void OnReceive(JSONObject json);
	public void OnError(String message);
}
