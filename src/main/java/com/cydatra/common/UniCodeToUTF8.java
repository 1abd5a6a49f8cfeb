package com.cydatra.common;

/**
 * 把服务器返回文本里的 "\\uXXXX" 转义转成对应的汉字等字符。
 * 转出来会破坏 JSON 的字符（双引号、反斜杠、控制字符）保持转义不变，其它内容原样返回。
 */
public class UniCodeToUTF8 {

	public static String decodeUnicode(String text) {
		if (text == null || text.indexOf('\\') < 0) {
			return text;
		}
		int len = text.length();
		StringBuilder sb = new StringBuilder(len);
		int i = 0;
		while (i < len) {
			char c = text.charAt(i);
			// A lone backslash at the very end is copied as is.
			if (c != '\\' || i + 1 >= len) {
				sb.append(c);
				i++;
				continue;
			}
			char next = text.charAt(i + 1);
			if (next == 'u' && i + 6 <= len) {
				int code = parseHex(text, i + 2);
				if (code >= 0x20 && code != '"' && code != '\\') {
					sb.append((char) code);
					i += 6;
					continue;
				}
			}
			// 其它转义（包括 \\ 和不能展开的 \\u）两个字符一起原样保留
			sb.append(c).append(next);
			i += 2;
		}
		return sb.toString();
	}

	/** 读 start 起的 4 位十六进制数，不是十六进制时返回 -1 */
	private static int parseHex(String text, int start) {
		int value = 0;
		for (int k = start; k < start + 4; k++) {
			int d = Character.digit(text.charAt(k), 16);
			if (d < 0) {
				return -1;
			}
			value = value * 16 + d;
		}
		return value;
	}
}
