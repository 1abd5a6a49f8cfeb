/*
 * Builds m4a paths under Constants.AUDIO_DIRECTORY from a title. safeName replaces characters not
 * allowed in file names, so titles that differ only in those characters map to the same path.
 */
package com.cydatra.common.fmrecorder;

import com.cydatra.common.Constants;

/**
 * 录音文件的路径工具，录音都放在 Constants.AUDIO_DIRECTORY（存储卡 /BuDing/audio_record）下
 */
public class FileUtils {

	/**
	 * 标题对应的 m4a 文件路径：AUDIO_DIRECTORY/标题.m4a，标题里不能用在文件名中的字符换成 "_"
	 */
	public static String getM4aFilePath(String title) {
		return Constants.AUDIO_DIRECTORY + "/" + safeName(title)
				+ Constants.M4A_SUFFIX;
	}

	private static String safeName(String title) {
		String name = title == null ? "" : title.trim();
		// Backslash, slash, colon, star, question mark, quote, angle brackets, pipe and control
		// characters each become _, so a/b becomes a_b.
		name = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
		// Empty names and names that would point at the directory itself or its parent are
		// replaced.
		if (name.length() == 0 || name.equals(".") || name.equals("..")) {
			name = "_";
		}
		return name;
	}
}
