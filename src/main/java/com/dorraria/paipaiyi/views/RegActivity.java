/*
 * Registers a new account from an email, a password typed twice and a chosen sign-up source. The
 * submit listener validates the fields on the UI thread, shows a progress dialog and calls reg().
 * reg() calls the server on a worker thread and reports one of three codes to regHandler. The
 * handler runs on the UI thread and dismisses the dialog. On success it stores the credentials and
 * the returned id in shared preferences, opens IndexActivity and closes both this screen and the
 * login screen.
 */
package com.dorraria.paipaiyi.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.constants.SpInfo;
import com.dorraria.paipaiyi.http.AppClient;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;

public class RegActivity extends BaseActivity {

	private Button mBtnTopBarCancel, mBtnTopBarOk, mBtnTopBarPhone, mBtnOk;
	private ImageView mIvTopBarCamare;
	private TextView mTvTopBarTitle;
	private EditText mEtEmail, mEtPsd, mEtRePsd;

	// 来源
	private Spinner mSpSource;
	/**
	 * The order of these labels matters, because the selected index, not the label, is what gets
	 * sent as the source.
	 */
	private String[] mSource = null;
	/**
	 * Position of the selected source as a string; it starts at "0", the first label, and is
	 * replaced by selectSource.
	 */
	private String mCurSource = "0";

	/**
	 * The submit listener fills email and passwords before reg() starts; mCurId is set only by the
	 * worker thread when the server returns an id, and is read after REG_SUCCESS reaches the UI
	 * thread.
	 */
	private String mCurEmail, mCurPsd, mCurRePsd, mCurId;

	/**
	 * Message codes the worker thread posts to regHandler.
	 */
	private static final int REG_FAIL = 0;
	private static final int REG_SUCCESS = 1;
	private static final int REG_NET_ERROR = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_view);

		mSource = new String[] {
				getResources().getString(R.string.source_wz),
				getResources().getString(R.string.source_wl),
				getResources().getString(R.string.source_sll),
				getResources().getString(R.string.source_bd),
				getResources().getString(R.string.source_tx),
				getResources().getString(R.string.source_jy),
				getResources().getString(R.string.source_wdj),
				getResources().getString(R.string.source_it),
				getResources().getString(R.string.source_jy),
				getResources().getString(R.string.source_wb),
				getResources().getString(R.string.source_py),
				getResources().getString(R.string.source_qt)

		};
		initViews();
	}

	/**
	 * 初始化布局控件
	 */
	private void initViews() {
		initTopBar();
		mEtEmail = (EditText) findViewById(R.id.reg_et_email);
		mEtPsd = (EditText) findViewById(R.id.reg_et_psd);
		mEtRePsd = (EditText) findViewById(R.id.reg_et_repsd);

		mBtnOk = (Button) findViewById(R.id.reg_btn_ok);
		mBtnOk.setOnClickListener(regClick);

		mSpSource = (Spinner) findViewById(R.id.reg_sp_source);
		ArrayAdapter<String> sourceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mSource);
		sourceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpSource.setAdapter(sourceAdapter);
		mSpSource.setOnItemSelectedListener(selectSource);

	}

	/**
	 * 初始化头部
	 */
	private void initTopBar() {
		mTvTopBarTitle = (TextView) findViewById(R.id.topbar_tv_title);
		// 标题
		mTvTopBarTitle.setText(R.string.reg);

		// 顶部返回按钮
		mBtnTopBarCancel = (Button) findViewById(R.id.topbar_btn_back);

		mBtnTopBarCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegActivity.this.finish();
			}
		});

		// 拍照按钮
		mIvTopBarCamare = (ImageView) findViewById(R.id.topbar_iv_camare);
		mIvTopBarCamare.setVisibility(View.INVISIBLE);

		mBtnTopBarOk = (Button) findViewById(R.id.topbar_btn_ok);
		// 提交按钮
		mBtnTopBarOk.setVisibility(View.INVISIBLE);

		// 客服按钮
		mBtnTopBarPhone = (Button) findViewById(R.id.topbar_btn_phone);

		// 客服按钮
		mBtnTopBarPhone.setVisibility(View.INVISIBLE);
	}

	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * can update views and start activities.
	 */
	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every code, including unknown ones, dismisses the dialog opened before reg().
			UIHelper.dismissProDialog();
			switch (msg.what) {
			case REG_FAIL:
				UIHelper.showToast(RegActivity.this, R.string.reg_re);
				break;
			case REG_SUCCESS:
				Toast.makeText(RegActivity.this, R.string.reg_success, Toast.LENGTH_LONG)
						.show();
				// At this point mCurId holds the server's reply, so all three values are saved
				// together before the screen changes.
				saveLoginSP(mCurEmail, mCurPsd, mCurId);
				Intent intent = new Intent(RegActivity.this, IndexActivity.class);
				startActivity(intent);
				RegActivity.this.finish();
				// Also closes the login screen through its static mLoginActivity field.
				LoginActivity.mLoginActivity.finish();
				break;
			case REG_NET_ERROR:
				UIHelper.showToast(RegActivity.this, R.string.net_error);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	AdapterView.OnItemSelectedListener selectSource = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// Stores the index rather than the label: picking the third entry sends "2".
			mCurSource = String.valueOf(position);
			System.out.println("mCurSource = " + mCurSource);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	View.OnClickListener regClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Fields are trimmed, so a password of only spaces counts as empty and outer spaces
			// don't count toward the length check.
			mCurEmail = mEtEmail.getText().toString().trim();
			mCurPsd = mEtPsd.getText().toString().trim();
			mCurRePsd = mEtRePsd.getText().toString().trim();
			// Checks run in order and only the first failure is shown: empty email, bad format,
			// empty password, fewer than six characters, then mismatch with the repeated entry;
			// "abc12" stops at the length check.
			if (TextUtils.isEmpty(mCurEmail)) {
				Toast.makeText(RegActivity.this, R.string.reg_name_null,
						Toast.LENGTH_SHORT).show();
			} else if (!UIHelper.checkEmailFormat(mCurEmail)) {
				Toast.makeText(RegActivity.this, R.string.reg_mail_error,
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mCurPsd)) {
				Toast.makeText(RegActivity.this, R.string.reg_psd_null,
						Toast.LENGTH_SHORT).show();
			} else if (mCurPsd.length() < 6) {
				Toast.makeText(RegActivity.this, R.string.reg_psd_min,
						Toast.LENGTH_SHORT).show();
			} else if (!mCurPsd.equals(mCurRePsd)) {
				Toast.makeText(RegActivity.this, R.string.reg_psdre_error,
						Toast.LENGTH_SHORT).show();
			} else {
				UIHelper.showProDialog(RegActivity.this, "正在注册，请稍后");
				reg();
			}
		}
	};

	private void reg() {
		new Thread(new Runnable() {
			public void run() {
				// Sends the current language from UIHelper.getLan and the spinner index as the
				// source.
				String result = AppClient.reg(mCurEmail, mCurPsd,
						UIHelper.getLan(), mCurSource);
				// An empty or null reply is treated as a network error, "0" as a refusal, and any
				// other reply as the new user's id.
				if (TextUtils.isEmpty(result)) {
					regHandler.sendEmptyMessage(REG_NET_ERROR);
				} else if ("0".equals(result)) {
					regHandler.sendEmptyMessage(REG_FAIL);
				} else {
					mCurId = result;
					regHandler.sendEmptyMessage(REG_SUCCESS);
				}
			}
		}).start();
	}

	/**
	 * 保存用户信息
	 * 
	 * @param email
	 * @param psd
	 */
	private void saveLoginSP(String email, String psd, String id) {
		// Writes email, password as entered, and id under SpInfo keys in a private preferences
		// file; commit writes synchronously on the calling thread, here the UI thread.
		SharedPreferences sharedPreferences = getSharedPreferences(
				SpInfo.PPYSP_INFO, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(SpInfo.EMAIL, email);
		editor.putString(SpInfo.PSD, psd);
		editor.putString(SpInfo.ID, id);
		editor.commit();
	}

}
