/*
 * Three-outcome callback; PopupWindowDialog calls onSuccess for its ok button and onCancel for its
 * cancel button.
 */
package com.cydatra.widget;

public abstract class TaskListener {
	public abstract void onSuccess();
	public abstract void onCancel();
	public abstract void onError();
}
