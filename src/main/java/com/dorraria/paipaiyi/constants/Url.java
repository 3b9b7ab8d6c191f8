/*
 * Server endpoint addresses kept as string constants. Every action URL is built by appending an
 * action name to HEAD, which ends in the query prefix "?r=mob/", so LOGIN becomes HEAD followed by
 * "login" and RECHARGE becomes HEAD followed by "phoneRecharge". Because these are compile-time
 * constants, changing HEAD changes every endpoint at once.
 */
package com.dorraria.paipaiyi.constants;

import java.io.Serializable;

/**
 * 本地url
 * 
 * @ClassName: Url
 */
public class Url implements Serializable {

	/**
	 * Base address without the query prefix; none of the endpoint constants below are built from
	 * it.
	 */
	public static final String PPY_URL = "https://ppy.example";

	/**
	 * Same value as PPY_URL.
	 */
	public static final String ADDRESS = "https://ppy.example";

	/**
	 * HEAD
	 */
	public static final String HEAD = "https://ppy.example/?r=mob/";

	/**
	 * 登录
	 */
	public static final String LOGIN = HEAD + "login";

	/**
	 * 初始化
	 */
	public static final String INIT = HEAD + "Init";

	/**
	 * 获取用户信息
	 */
	public static final String GETUSERINFO = HEAD + "GetUserInfo";

	/**
	 * 注册
	 */
	public static final String REG = HEAD + "Reg";

	/**
	 * 修改用户资料
	 */
	public static final String UPDATEUSERINFO = HEAD + "UpdateUserInfo";

	/**
	 * 保存图片使用的接口
	 */
	public static final String SAVEFILE = HEAD + "SaveFile";

	/**
	 * 支付订单
	 */
	public static final String PAYORDER = HEAD + "PayOrder";

	/**
	 * 提交订单
	 */
	public static final String SUBMITORDER = HEAD + "SubmitOrder";

	/**
	 * 拍拍译列表
	 */
	public static final String ORDERLIST = HEAD + "OrderList";

	/**
	 * 求译订单
	 */
	public static final String TASKLIST = HEAD + "TaskList";

	/**
	 * 取单
	 */
	public static final String GETTASK = HEAD + "GetTask";

	/**
	 * 提交
	 */
	public static final String TASKCOMP = HEAD + "TaskComp";

	/**
	 * 删除用户订单
	 */
	public static final String DELORDER = HEAD + "DelOrder";

	/**
	 * 意见反馈
	 */
	public static final String SUGGEST = HEAD + "Suggest";

	/**
	 * 点卡充值
	 */
	public static final String RECHARGE = HEAD + "phoneRecharge";

	/**
	 * 拍拍译消息列表
	 */
	public static final String MESSAGELIST = HEAD + "MessageList";

}
