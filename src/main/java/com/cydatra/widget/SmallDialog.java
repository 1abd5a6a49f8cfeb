/*
 * Shows a themed wait dialog whose text row follows the content field. The constructor and
 * setContent store the text, and updateContentView copies it into the TextView once onCreate has
 * inflated the layout. Calls from other threads are posted to a main-looper Handler, so the view
 * is only touched on the UI thread.
 */
package com.cydatra.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydatra.R;

/**
 * 小型等待对话框：一个转圈的进度条加一行提示文字（布局 small_dailog）。
 * setContent 在 show 之前调用时先记下文字，视图建好后再显示；对话框显示期间调用则直接更新文字。
 * 文字为空时隐藏文字行。
 */
public class SmallDialog extends Dialog {

	/**
	 * Holds the last text asked for, so onCreate can apply text that was set before the view
	 * existed.
	 */
	private String content;
	private TextView dialog_content;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public SmallDialog(Context context, String content) {
		this(context, content, 0);
	}

	/**
	 * @param theme 对话框主题的样式 id；0 表示使用默认的 R.style.myDialog
	 */
	public SmallDialog(Context context, String content, int theme) {
		// A theme of 0 selects R.style.myDialog, so the two-argument constructor always gets that
		// style.
		super(context, theme == 0 ? R.style.myDialog : theme);
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.small_dailog);
		dialog_content = (TextView) findViewById(R.id.dialog_content);
		// Applies text from the constructor or an earlier setContent call, which updateContentView
		// skipped while the view was null.
		updateContentView();
	}

	/**
	 * 设置提示文字。可在显示前或显示中调用；不在主线程调用时转到主线程执行。
	 */
	public void setContent(String text) {
		content = text;
		// Comparing loopers decides the thread. From a worker thread the field changes at once,
		// but the view changes only when the posted Runnable runs.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			updateContentView();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					updateContentView();
				}
			});
		}
	}

	private void updateContentView() {
		if (dialog_content == null) {
			// 视图尚未创建，文字在 onCreate 中补上
			return;
		}
		dialog_content.setText(content);
		// Null or empty text hides the row with GONE, so the spinner is laid out alone with no
		// blank line.
		dialog_content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
	}
}
