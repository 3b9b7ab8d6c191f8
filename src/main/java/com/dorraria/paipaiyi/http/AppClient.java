/*
 * Wraps each server call as a static method that builds a form-encoded or zip POST body and
 * returns the response text. Every request goes through post or saveFile into send, which rewrites
 * the host via address and applies the shared timeout. Any exception or non-200 status comes back
 * as null. send blocks on the network, so callers must run these off the main thread. Callers tell
 * null (network failure) apart from the server's own codes such as "0".
 */
package com.dorraria.paipaiyi.http;

import com.alibaba.fastjson.JSON;
import com.dorraria.paipaiyi.beans.OrderForm;
import com.dorraria.paipaiyi.constants.Url;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 服务器接口，在工作线程中调用；请求失败时返回 null
 * 
 * @ClassName: AppClient
 */
public class AppClient {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout of every request.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 注册：邮箱已存在返回 "0"，否则返回新用户 id
	 */
	public static String reg(String email, String psd, String lan, String source) {
		return post(Url.REG, "email", email, "psd", psd, "lan", lan, "source", source);
	}

	/**
	 * 登录：返回用户 id，帐号或密码错误返回 "0"
	 */
	public static String login(String email, String psd) {
		return post(Url.LOGIN, "email", email, "psd", psd);
	}

	/**
	 * 初始化："未完成订单数,更新地址"，无更新时地址为 "0"
	 */
	public static String getIndexInfo(String userId, int versionCode, String lan) {
		return post(Url.INIT, "id", userId, "version", String.valueOf(versionCode), "lan", lan);
	}

	/**
	 * 帐号信息："登录邮箱,接收邮箱,手机"
	 */
	public static String getAccount(String userId) {
		return post(Url.GETUSERINFO, "id", userId);
	}

	/**
	 * 消息列表："总页数,JSON数组"，没有消息返回 "0"
	 */
	public static String getMsg(String userId, String page) {
		return post(Url.MESSAGELIST, "id", userId, "page", page);
	}

	public static String suggest(String userId, String content) {
		return post(Url.SUGGEST, "id", userId, "content", content);
	}

	/**
	 * 上传压缩包，返回服务器保存的文件名
	 */
	public static String saveFile(String userId, File zip) {
		try {
			// The user id goes in the query string because the body carries the raw zip bytes;
			// readAll loads the whole file into memory before sending.
			return send(Url.SAVEFILE + "&id=" + URLEncoder.encode(userId, "UTF-8"),
					"application/zip", readAll(new FileInputStream(zip)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 提交订单，返回订单号
	 */
	public static String submitOrder(String userId, String tlan, String content,
			String email, String phone, String remark, String type, String level) {
		return post(Url.SUBMITORDER, "id", userId, "tlan", tlan, "content", content,
				"email", email, "phone", phone, "remark", remark, "type", type,
				"level", level);
	}

	/**
	 * 某状态（new、translating、finish）的订单
	 */
	public static List<OrderForm> getOrderFormList(String userId, String status) {
		String res = post(Url.ORDERLIST, "id", userId, "status", status);
		try {
			// A null response and malformed JSON both give null; a JSON empty array gives an empty
			// list.
			return res == null ? null : JSON.parseArray(res, OrderForm.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 支付：成功 "1"，余额不足 "0"，其他 "2"
	 */
	public static String payOrder(String userId, String orderId) {
		return post(Url.PAYORDER, "id", userId, "order_id", orderId);
	}

	public static String delOrder(String orderId) {
		return post(Url.DELORDER, "order_id", orderId);
	}

	/**
	 * 分享任务："新浪,腾讯,短信"，"1" 为未完成
	 */
	public static String getTaskList(String userId) {
		return post(Url.TASKLIST, "id", userId);
	}

	public static String taskComp(String userId, String task) {
		return post(Url.TASKCOMP, "id", userId, "task", task);
	}

	/**
	 * 设置了系统属性 ppy.server 时，用它代替 Url.ADDRESS
	 */
	private static String address(String url) {
		String server = System.getProperty("ppy.server");
		// The URL is left as is when the property is unset or the URL does not start with
		// Url.ADDRESS; otherwise only that prefix is swapped for the property value.
		if (server == null || !url.startsWith(Url.ADDRESS)) {
			return url;
		}
		return server + url.substring(Url.ADDRESS.length());
	}

	private static String post(String url, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			// params must alternate name and value; an odd count throws at params[i + 1], and the
			// catch turns that into null.
			for (int i = 0; i < params.length; i += 2) {
				if (i > 0) {
					body.append('&');
				}
				// Only values are URL-encoded and names are appended as given; a null value is
				// sent as an empty field, so ("id", null) yields id=.
				body.append(params[i]).append('=').append(
						URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			return send(url, "application/x-www-form-urlencoded",
					body.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Stops at end of stream (-1); the whole body is kept in memory.
		while ((n = in.read(buf)) > 0) {
			all.write(buf, 0, n);
		}
		// Closes the stream it was given, so a caller must not reuse it afterwards.
		in.close();
		return all.toByteArray();
	}

	private static String send(String url, String type, byte[] body) {
		HttpURLConnection conn = null;
		try {
			// address is applied here, so both post and saveFile follow the ppy.server override.
			conn = (HttpURLConnection) new URL(address(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", type);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, including other 2xx codes, is reported as null, the same
			// as a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every path once the connection was opened, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
