/*
 * Static UI helpers shared across screens: login state read from shared preferences, one app-wide
 * progress dialog, toasts, a call-support dialog and input format checks. The progress dialog is
 * kept in a static field, so one screen's showProDialog can be closed by any later
 * dismissProDialog.
 */
package com.dorraria.paipaiyi.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.constants.SpInfo;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 界面公用方法
 * 
 * @ClassName: UIHelper
 */
public class UIHelper {
	/**
	 * 同一时间只显示一个进度框
	 */
	private static ProgressDialog mProDialog;

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Exactly 11 digits, a 1 followed by 3 to 9: an 11-digit string beginning 13 passes, while one
	 * beginning 12 or only 10 digits long fails.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 系统语言，中文为 "zh"
	 */
	public static String getLan() {
		// Returns only the ISO language code, with no region, so simplified and traditional
		// Chinese both give "zh".
		return Locale.getDefault().getLanguage();
	}

	/**
	 * 是否已登录
	 */
	public static boolean isLogin(Context context) {
		// Logged in means a non-empty stored id; LoginActivity writes it, and removing SpInfo.ID
		// makes this false again.
		return !TextUtils.isEmpty(getUserId(context));
	}

	/**
	 * 已登录用户的 id，未登录为空串
	 */
	public static String getUserId(Context context) {
		return context.getSharedPreferences(SpInfo.PPYSP_INFO,
				Context.MODE_PRIVATE).getString(SpInfo.ID, "");
	}

	public static void showProDialog(Context context, String msg) {
		// Any dialog already showing is closed first, so only one is ever tracked; the new one is
		// indeterminate and can be cancelled with back.
		dismissProDialog();
		mProDialog = ProgressDialog.show(context, null, msg, true, true);
	}

	public static void dismissProDialog() {
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a second dismiss does nothing.
		mProDialog = null;
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 询问后呼叫客服
	 */
	public static void toPhoneDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.kefu)
				.setMessage(R.string.kefu_phone)
				.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL starts the call directly instead of opening the dialer, and
						// needs the CALL_PHONE permission.
						Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
						context.startActivity(it);
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	public static boolean checkEmailFormat(String email) {
		// Null returns false instead of throwing.
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 大陆手机号
	 */
	public static boolean checkPhoneFormat(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
