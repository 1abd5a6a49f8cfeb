/*
 * Replaces the typeface of every TextView in a view tree with one font loaded from the app's
 * assets. changeFonts gets the shared Typeface through getTypeface, which loads it once and
 * remembers either the result or the failure. applyFont then walks the tree recursively.
 */
package com.cydatra.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 自定义界面字体：把 root 下所有 TextView（包括 Button、EditText）的字体换成 assets/fonts/BearRabbit.ttf。
 */
public class FontManager {
	private static final String TAG = "FontManager";
	private static final String FONT_PATH = "fonts/BearRabbit.ttf";

	/** 字体只创建一次，之后共用 */
	private static Typeface typeface;
	/** 字体文件读不出来时不再反复尝试，保持系统字体 */
	private static boolean loadFailed = false;

	private static synchronized Typeface getTypeface(Context context) {
		// After one failed load, later calls return null at once, so changeFonts leaves views with
		// their current font.
		if (typeface == null && !loadFailed) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
			} catch (RuntimeException e) {
				loadFailed = true;
				Log.e(TAG, "font not loaded: " + e);
			}
		}
		return typeface;
	}

	/**
	 * 更换 root 里所有文字控件的字体，root 为 null 时什么也不做
	 */
	public static void changeFonts(ViewGroup root) {
		if (root == null) {
			return;
		}
		Typeface tf = getTypeface(root.getContext());
		if (tf != null) {
			applyFont(root, tf);
		}
	}

	private static void applyFont(ViewGroup group, Typeface tf) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Button and EditText subclass TextView, so they match here. A TextView is not a
			// ViewGroup, so the walk never descends into it.
			if (child instanceof TextView) {
				((TextView) child).setTypeface(tf);
			} else if (child instanceof ViewGroup) {
				applyFont((ViewGroup) child, tf);
			}
		}
	}
}
