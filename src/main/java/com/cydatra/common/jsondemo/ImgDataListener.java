/*
 * Callback pair delivering either a received bitmap or an error message.
 */
package com.cydatra.common.jsondemo;

import android.graphics.Bitmap;

public interface ImgDataListener {
	public void OnReceive(Bitmap bitmap);
	public void OnError(String message);
}
