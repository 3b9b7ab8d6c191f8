package com.dorraria.paipaiyi.constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 常量
 * 
 * @ClassName: Constant
 */
public class Constant implements Serializable {
	/**
	 * 　翻译类型（图片）
	 */
	public static final int TRANS_IMAGE = 0;
	/**
	 * 　翻译类型（文档）
	 */
	public static final int TRANS_DOC = 1;
	/**
	 * 　翻译类型（文本）
	 */
	public static final int TRANS_TEXT = 2;
	/**
	 * 　ofList
	 */
	public static final List<String> ofList = new ArrayList<String>();
	/**
	 * 　是否需要更新
	 */
	public static boolean isUpdateShow = true;
}
