package com.pelvirex.utils;

/**
 * 昵称检查：1 到 16 个字母、数字、下划线或汉字。
 * The name is sent inside single quotes, so quotes, backslashes and control chars are refused.
 */
public class CheckNickname {

	public static boolean check(String name) {
		return name != null && name.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]{1,16}");
	}
}
