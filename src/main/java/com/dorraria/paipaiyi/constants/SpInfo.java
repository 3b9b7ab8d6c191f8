package com.dorraria.paipaiyi.constants;

import java.io.Serializable;

/**
 * 本地SP值
 * 
 * @ClassName: SpInfo
 */
public class SpInfo implements Serializable {
	/**
	 * PPYSP 名字
	 */
	public static final String PPYSP_INFO = "ppysp_info";
	/**
	 * SP 是否用户 向导
	 */
	public static final String ISGUIDE = "isguide";
	/**
	 * SP 是否加入快捷
	 */
	public static final String ISSHORTCUT = "isshortcut";
	/**
	 * SP Email
	 */
	public static final String EMAIL = "email";
	/**
	 * SP USER ID
	 */
	public static final String ID = "id";
	/**
	 * SP PWD
	 */
	public static final String PSD = "psd";
}
