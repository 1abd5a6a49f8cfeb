/*
 * Extends ViewPager so that a touch that goes down and up without moving past the system touch
 * slop, and without a second finger or a cancel, calls onSingleTouch, while swipes still page
 * through the normal ViewPager handling.
 */
package com.cydatra.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 能识别单击的 ViewPager：手指按下后没有移动超过系统的滑动阈值就抬起，算作一次单击，
 * 通知 OnSingleTouchListener；滑动翻页不算单击。
 */
public class CustomViewPager extends ViewPager {

	/**
	 * 单击监听
	 */
	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private OnSingleTouchListener onSingleTouchListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	/** 本次手势到目前为止是否仍可能是单击 */
	private boolean isTap;

	public CustomViewPager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		this.onSingleTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super runs first, so paging behaves as usual and the tap check only observes the event.
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			isTap = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isTap && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
				isTap = false;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_CANCEL:
			// 多指或被取消的手势不算单击
			isTap = false;
			break;
		case MotionEvent.ACTION_UP:
			// With a slop of 8 px, down at (100,50) and up at (105,52) is a tap; any move beyond 8
			// px on either axis ends it.
			if (isTap && Math.abs(ev.getX() - downX) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop) {
				isTap = false;
				if (onSingleTouchListener != null) {
					onSingleTouchListener.onSingleTouch();
				}
			}
			// Reset so that an UP without a fresh DOWN can't fire.
			isTap = false;
			break;
		default:
			break;
		}
		return handled;
	}
}
