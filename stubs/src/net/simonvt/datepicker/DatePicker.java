/*
 * Stand-in for net.simonvt.datepicker.DatePicker (the android-datepicker backport library).
 * A small stand-in written from the app's callers (PickBabysBirthActivity inflates it from a
 * layout and reads getYear(), getMonth() (0-based) and getDayOfMonth()): the framework
 * DatePicker does the work.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Subclasses the framework widget, whereas the library's picker is its own FrameLayout, so only
 * this one is an android.widget.DatePicker.
 */
public class DatePicker extends android.widget.DatePicker {

	public DatePicker(Context context) {
		super(context);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
