package com.dorraria.paipaiyi.constants;

import android.os.Environment;

import java.io.Serializable;

/**
 * 本地数据
 * 
 * @ClassName: ImageData
 */
public class ImageData implements Serializable {
	/**
	 * ppyFile
	 */
	private static final String ppyFile = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/PPY/";
	/**
	 * 原文件路径
	 */
	public static final String DIR_ORIGINAL = ppyFile + "ORIGINAL/";
	/**
	 * 编辑图片路径
	 */
	public static final String DIR_MOVE = ppyFile + "MOVE/";
	/**
	 * 管理图片路径
	 */
	public static final String DIR_MANAGE = ppyFile + "MANAGE/";
}
