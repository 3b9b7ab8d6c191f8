/*
 * Recharge screen: the pay button checks that an amount was typed, shows a progress dialog and
 * runs OnlinePay.pay on a worker thread. The worker posts PAY_SUCCESS or PAY_FAIL to payHandler.
 * On the main thread, payHandler closes the dialog, then either toasts success and finishes or
 * toasts failure and keeps the screen open for another try.
 */
package com.dorraria.paipaiyi.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.billing.OnlinePay;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;

/**
 * 在线充值
 */
public class PayActivity extends BaseActivity {
	private static final int PAY_SUCCESS = 1;
	private static final int PAY_FAIL = 2;

	private EditText mEtMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_view);
		initTopBar(R.string.recharge).setVisibility(View.INVISIBLE);
		mEtMoney = (EditText) findViewById(R.id.pay_et);
		findViewById(R.id.pay_btn_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness after trimming is checked here, so "   " is rejected, while any
				// other text, such as "abc", is passed to OnlinePay.pay unchanged.
				final String money = mEtMoney.getText().toString().trim();
				if (TextUtils.isEmpty(money)) {
					UIHelper.showToast(PayActivity.this, R.string.pay_hint);
					return;
				}
				UIHelper.showProDialog(PayActivity.this, "正在支付，请稍后。");
				new Thread(new Runnable() {
					public void run() {
						// The pay call runs off the main thread, and its boolean result returns to
						// the UI only as the message code, so payHandler never touches the
						// worker's data.
						payHandler.sendEmptyMessage(OnlinePay.pay(money) ? PAY_SUCCESS : PAY_FAIL);
					}
				}).start();
			}
		});
	}

	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed first because both outcomes end the wait that showed it.
			UIHelper.dismissProDialog();
			if (msg.what == PAY_SUCCESS) {
				UIHelper.showToast(PayActivity.this, R.string.recharge_ok);
				finish();
			} else {
				UIHelper.showToast(PayActivity.this, R.string.recharge_no);
			}
			super.handleMessage(msg);
		}
	};
}
