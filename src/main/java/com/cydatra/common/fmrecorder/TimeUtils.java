/*
 * Formats the current time for use in file names, using hyphens and an underscore instead of
 * slashes and colons, with Locale.US keeping the digits ASCII.
 */
package com.cydatra.common.fmrecorder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音用的时间工具
 */
public class TimeUtils {

	/**
	 * 当前时间，如 "2015-06-01_14-30-05"，可以直接用在文件名里（没有 / 和 :）
	 */
	public static String getTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)
				.format(new Date());
	}
}
