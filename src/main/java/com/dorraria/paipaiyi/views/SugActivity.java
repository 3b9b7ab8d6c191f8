/*
 * Suggestion screen: the top bar's button becomes a send button that reads the trimmed text and
 * shows a progress dialog. sendSug then calls AppClient.suggest on a worker thread with the user's
 * id. Only a reply of exactly "1" counts as success, which toasts and finishes the screen. Any
 * other reply, null included, toasts a network error and leaves the text in place. The clear link
 * empties the field.
 */
package com.dorraria.paipaiyi.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.http.AppClient;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;

/**
 * 意见建议
 */
public class SugActivity extends BaseActivity {
	private static final int SUG_SUCCESS = 1;
	private static final int SUG_NET_ERROR = 2;

	private EditText mEtContent;
	/**
	 * Set on the main thread at click time and read by the worker thread. It always holds text
	 * already checked as non-empty, so the worker sends exactly what was validated.
	 */
	private String mCurContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sug_view);
		initTopBar();
		mEtContent = (EditText) findViewById(R.id.sug_et_content);
		findViewById(R.id.sug_tv_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtContent.setText("");
			}
		});
	}

	/**
	 * Reuses the button returned by the inherited initTopBar(int), relabelling it as send, so the
	 * screen's submit action lives in the top bar.
	 */
	private void initTopBar() {
		Button send = initTopBar(R.string.sug);
		send.setText(R.string.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurContent = mEtContent.getText().toString().trim();
				if (TextUtils.isEmpty(mCurContent)) {
					UIHelper.showToast(SugActivity.this, R.string.sug_in);
				} else {
					UIHelper.showProDialog(SugActivity.this, "正在提交，请稍后。");
					// The dialog is shown before the worker starts, so sugHandler always has a
					// dialog to dismiss, whatever the outcome.
					sendSug();
				}
			}
		});
	}

	private void sendSug() {
		new Thread(new Runnable() {
			public void run() {
				String result = AppClient.suggest(UIHelper.getUserId(SugActivity.this),
						mCurContent);
				// Comparing with "1".equals means a null reply is treated as failure rather than
				// throwing on the worker thread.
				sugHandler.sendEmptyMessage("1".equals(result) ? SUG_SUCCESS : SUG_NET_ERROR);
			}
		}).start();
	}

	private Handler sugHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UIHelper.dismissProDialog();
			if (msg.what == SUG_SUCCESS) {
				UIHelper.showToast(SugActivity.this, R.string.sug_success);
				finish();
			} else {
				UIHelper.showToast(SugActivity.this, R.string.net_error);
			}
			super.handleMessage(msg);
		}
	};
}
