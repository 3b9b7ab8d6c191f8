/*
 * Login screen. The login button checks the email and password, shows the shared progress dialog
 * and calls AppClient.login on a background thread. That thread stores the id in mCurId and posts
 * one of three codes to loginHandler on the main thread. The handler closes the dialog and either
 * shows an error or saves email, password and id to shared preferences and finishes. The top bar's
 * right button opens RegActivity.
 */
package com.dorraria.paipaiyi.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.constants.SpInfo;
import com.dorraria.paipaiyi.http.AppClient;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;

/**
 * 登录，成功后回到要求登录的界面
 */
public class LoginActivity extends BaseActivity {
	/**
	 * 注册成功后由 RegActivity 关闭
	 */
	public static LoginActivity mLoginActivity = null;

	/**
	 * What codes the login thread posts to loginHandler.
	 */
	private static final int LOGIN_FAIL = 0;
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_NET_ERROR = 2;

	private EditText mEtEmail, mEtPsd;
	/**
	 * Set on the main thread before the worker starts; the worker and the handler both read them.
	 */
	private String mCurEmail, mCurPsd, mCurId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		// Reassigned on every create, so it points at the most recently created login screen.
		mLoginActivity = this;
		initTopBar();
		mEtEmail = (EditText) findViewById(R.id.login_et_email);
		mEtPsd = (EditText) findViewById(R.id.login_et_psd);
		findViewById(R.id.login_btn).setOnClickListener(loginClick);
	}

	private void initTopBar() {
		Button reg = initTopBar(R.string.login);
		reg.setText(R.string.reg);
		reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegActivity.class));
			}
		});
	}

	View.OnClickListener loginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both fields are trimmed, so spaces at either end of the password are dropped before
			// sending.
			mCurEmail = mEtEmail.getText().toString().trim();
			mCurPsd = mEtPsd.getText().toString().trim();
			if (TextUtils.isEmpty(mCurEmail)) {
				UIHelper.showToast(LoginActivity.this, R.string.mail_null);
			} else if (!UIHelper.checkEmailFormat(mCurEmail)) {
				UIHelper.showToast(LoginActivity.this, R.string.wrong_mail);
			} else if (TextUtils.isEmpty(mCurPsd)) {
				UIHelper.showToast(LoginActivity.this, R.string.psd_null);
			} else {
				// Starts the request only after all three checks pass; each failed check shows a
				// toast and sends nothing.
				UIHelper.showProDialog(LoginActivity.this, "正在登录，请稍后");
				login();
			}
		}
	};

	private void login() {
		new Thread(new Runnable() {
			public void run() {
				String result = AppClient.login(mCurEmail, mCurPsd);
				// Null from AppClient means a network failure, and an empty body is treated the
				// same way.
				if (TextUtils.isEmpty(result)) {
					loginHandler.sendEmptyMessage(LOGIN_NET_ERROR);
				} else if ("0".equals(result)) {
					loginHandler.sendEmptyMessage(LOGIN_FAIL);
				} else {
					// Written before the message is posted, so the handler sees it when
					// LOGIN_SUCCESS arrives.
					mCurId = result;
					loginHandler.sendEmptyMessage(LOGIN_SUCCESS);
				}
			}
		}).start();
	}

	/**
	 * Created as this activity is built on the main thread, so handleMessage runs there and may
	 * touch views and dialogs.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closed first on every outcome, so the dialog never outlives the attempt.
			UIHelper.dismissProDialog();
			switch (msg.what) {
			case LOGIN_FAIL:
				UIHelper.showToast(LoginActivity.this, R.string.error_user);
				break;
			case LOGIN_SUCCESS:
				SharedPreferences.Editor editor = getSharedPreferences(
						SpInfo.PPYSP_INFO, MODE_PRIVATE).edit();
				editor.putString(SpInfo.EMAIL, mCurEmail);
				editor.putString(SpInfo.PSD, mCurPsd);
				editor.putString(SpInfo.ID, mCurId);
				// commit writes synchronously, so UIHelper.isLogin already sees the new id when
				// finish returns to the previous screen.
				editor.commit();
				UIHelper.showToast(LoginActivity.this, R.string.login_ok);
				finish();
				break;
			case LOGIN_NET_ERROR:
				UIHelper.showToast(LoginActivity.this, R.string.net_error);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
