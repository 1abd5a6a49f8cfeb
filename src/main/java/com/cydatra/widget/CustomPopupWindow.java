/*
 * Builds a popup from a layout the caller chooses, attaches one click listener to every listed
 * view id, fills the window with a colored backdrop, and closes when a finger is lifted above the
 * view with id pop_layout. The constructor inflates the layout, hooks up the listed views, sets
 * content, focus, animation and size, then installs the touch handler. setText and findViewById
 * look up views inside that same inflated content.
 */
package com.cydatra.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydatra.R;

/**
 * 自定义PopupWindow, 提供开发者自定义布局和按键数量
 */
public class CustomPopupWindow extends PopupWindow {

	private View main;
	private View[] views;
	private int mLength;

	public CustomPopupWindow(Context context, int layout, int[] viewsId, View.OnClickListener itemsOnClick) {
		super(context);
		
		main = LayoutInflater.from(context).inflate(layout, null);
		// A null or empty id array leaves views null and attaches no listeners; an id missing from
		// the layout makes findViewById return null, and the listener call then throws.
		if (viewsId != null && viewsId.length != 0) {
			mLength = viewsId.length;
			views = new View[mLength];
			for (int i = 0; i < mLength; i++) {
				views[i] = main.findViewById(viewsId[i]);
				views[i].setOnClickListener(itemsOnClick);
			}
		}

		/* 设置弹出窗口特征 */
        // 设置视图
        this.setContentView(this.main);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        
        this.setAnimationStyle(R.style.AnimBottom);
        // initResources is protected, so a subclass may change the size and background, but it
        // runs from this constructor before that subclass's own fields are set.
        initResources();
		// 点击弹出布局以上的区域时关闭
		main.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Each layout passed in must contain R.id.pop_layout; its top edge, relative to
				// its parent, is compared with the touch y inside main.
				int height = main.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the content view itself,
				// including touches below pop_layout; child views with their own listeners still
				// receive their touches first.
				return true;
			}
		});
		
	}
	
	  public void setText(int id,String text){
	    	TextView v=(TextView) main.findViewById(id);
	    	v.setText(text);
	    }
	    
	    /**
	     * Searches only the inflated content; this is a new method rather than an override,
	     * because PopupWindow has no findViewById.
	     */
	    public View findViewById(int id){
	    	return main.findViewById(id);
	    }
	    
	    /**
	     * 设置PopupWindow属性
	     */
	    protected void initResources(){
	        // 设置弹出窗体的宽和高
	        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	        // 设置弹出窗体的背景
	        ColorDrawable dw = new ColorDrawable(0xb0000000);
	        // The background drawable is a single ARGB color that fills the whole screen-sized
	        // window behind the content.
	        this.setBackgroundDrawable(dw);
	
	    }

}
