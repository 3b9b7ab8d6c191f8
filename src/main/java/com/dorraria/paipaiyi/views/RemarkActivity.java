/*
 * Final step before a translation order is sent: the user picks a language pair and a level, edits
 * the remark, receiving email and phone, and confirms from the top bar. onCreate reads what is
 * being ordered from the intent and builds the spinners. It then starts a background fetch of the
 * account's emails and phone, which orderHandler later copies into the form. Confirming copies the
 * form into the cur* fields, validates them and sends the order on a worker thread. It also clears
 * the pending image list and local image folders. orderHandler then opens OrderFormActivity or
 * shows an error.
 */
package com.dorraria.paipaiyi.views;

import android.content.Intent;
import android.net.Uri;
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
import com.dorraria.paipaiyi.constants.Constant;
import com.dorraria.paipaiyi.constants.ImageData;
import com.dorraria.paipaiyi.http.AppClient;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RemarkActivity extends BaseActivity implements View.OnClickListener {

	// 基本
	private int mCurTransWhich;
	private String mCurTransWhat;
	private String topBarTitle;

	// 控件
	private EditText mEtRemark, mEtEmail, mEtPhone;
	private TextView mTvClear, mTvTopBarTitle;
	private Button mBtnTopBarBack, mBtnTopBarOk, mBtnTopBarPhone;
	private ImageView mIvTopBarCamare;
	private ImageView mIvPhone;

	private static final int UPLOAD_SUCCESS = 0;
	private static final int UPLOAD_FAIL = 1;
	private static final int GET_SUCCESS = 3;
	private static final int GET_NET_ERROR = 4;

	// 语种对
	private Spinner mSpTlan;
	private String[] mTlan = null;
	/**
	 * Codes sent to the server, matched to mTlan by index: the fifth label (ch_fr) maps to "ch-fr"
	 * and the seventh (ch_sp) to "ch-es".
	 */
	private String[] mTlanCode = { "ch-en", "en-ch", "ch-ja", "ja-ch", "ch-fr",
			"fr-ch", "ch-es", "es-ch", "ch-ru", "ru-ch" };
	/**
	 * Filled by initSpMap; a spinner reports a position, which is turned into a label and then
	 * into a code through these maps.
	 */
	private Map<String, String> mTlanMap = new HashMap<String, String>();
	private String mCurTlan;

	// 类型
	private String mCurType;
	// 级别
	private Spinner mSpLevel;
	private String[] mLevel = null;
	private String[] mLevelCode = { "1", "2", "3" };
	private Map<String, String> mLevelMap = new HashMap<String, String>();
	/**
	 * Stays null until the level spinner reports a selection; mCurTlan behaves the same way for
	 * the language spinner.
	 */
	private String mCurLevel;
	// 加急
	private String mCurFast;

	// 帐号信息
	private String curLoginEmail;
	private String curGetEmail;
	private String curMp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remark_view);
		// Both label arrays must exist before initViews, since initSpMap and the spinner adapters
		// read them.
		mTlan = new String[] { getResources().getString(R.string.ch_en),
				getResources().getString(R.string.en_ch),
				getResources().getString(R.string.ch_ja),
				getResources().getString(R.string.ja_ch),
				getResources().getString(R.string.ch_fr),
				getResources().getString(R.string.fr_ch),
				getResources().getString(R.string.ch_sp),
				getResources().getString(R.string.sp_ch),
				getResources().getString(R.string.ch_ru),
				getResources().getString(R.string.ru_ch) };
		mLevel = new String[] { getResources().getString(R.string.level_one),
				getResources().getString(R.string.level_two),
				getResources().getString(R.string.level_three) };
		getIntentData();
		initViews();
		// orderHandler dismisses this dialog when getAccountInfo posts GET_SUCCESS or
		// GET_NET_ERROR.
		UIHelper.showProDialog(this, "请稍后。");
		getAccountInfo();
	}

	/**
	 * Runs on the UI thread after GET_SUCCESS. The email shown is the stored receiving address, or
	 * the login email when that is empty. The phone field gets the stored number or, if there is
	 * none, a hint.
	 */
	private void setAccount() {
		// 设置邮箱
		mEtEmail.setText(TextUtils.isEmpty(curGetEmail) ? curLoginEmail
				: curGetEmail);

		if (TextUtils.isEmpty(curMp)) {
			mEtPhone.setHint(getResources().getString(R.string.phoneno_in));
		} else {
			mEtPhone.setText(curMp);
		}
	}

	/**
	 * Serves both background jobs: codes 0 and 1 come from submitOrder, and 3 and 4 from
	 * getAccountInfo. Each code dismisses the progress dialog first.
	 */
	private Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UIHelper.dismissProDialog();
			switch (msg.what) {
			case UPLOAD_SUCCESS:
				Intent intent = new Intent(RemarkActivity.this,
						OrderFormActivity.class);
				startActivity(intent);
				RemarkActivity.this.finish();
				break;
			case UPLOAD_FAIL:
				UIHelper.showToast(RemarkActivity.this, R.string.upload_error);
				break;
			case GET_SUCCESS:
				System.out.println("case GET_SUCCESS");
				setAccount();
				break;
			case GET_NET_ERROR:
				UIHelper.showToast(RemarkActivity.this, R.string.net_error);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 获取帐号信息
	private void getAccountInfo() {
		new Thread(new Runnable() {
			public void run() {
				// The reply is read as login email, receiving email and mobile number, separated
				// by commas, in that order.
				String result = AppClient.getAccount(UIHelper
						.getUserId(RemarkActivity.this));
				if (TextUtils.isEmpty(result)) {
					orderHandler.sendEmptyMessage(GET_NET_ERROR);
				} else {
					// 保留末尾的空字段
					String[] s = result.split(",", -1);
					// Written on the worker thread and read by setAccount only after GET_SUCCESS
					// is handled on the UI thread.
					curLoginEmail = s[0];
					curGetEmail = s[1];
					curMp = s[2];
					orderHandler.sendEmptyMessage(GET_SUCCESS);
				}
			}
		}).start();
	}

	private void getIntentData() {
		Bundle b = this.getIntent().getExtras();
		mCurTransWhich = b.getInt("transWhich");
		mCurTransWhat = b.getString("transWhat");
		// Only Constant.TRANS_TEXT becomes type "fast"; every other transWhich value becomes
		// "file".
		mCurType = Constant.TRANS_TEXT == mCurTransWhich ? "fast" : "file";
	}

	/**
	 * Pairs labels with codes by position, so each code array must be at least as long as its
	 * label array and in the same order; the first level label maps to "1".
	 */
	private void initSpMap() {
		int i;
		for (i = 0; i < mTlan.length; i++) {
			mTlanMap.put(mTlan[i], mTlanCode[i]);
		}
		for (i = 0; i < mLevel.length; i++) {
			mLevelMap.put(mLevel[i], mLevelCode[i]);
		}
	}

	private void initTopBar() {
		mTvTopBarTitle = (TextView) findViewById(R.id.topbar_tv_title);

		// All three kinds set the same title; any other value leaves topBarTitle unset.
		switch (this.mCurTransWhich) {
		case Constant.TRANS_IMAGE:
			topBarTitle = getResources().getString(R.string.of_sure);
			System.out.println("mCurTransWhat = " + mCurTransWhat);
			break;
		case Constant.TRANS_DOC:
			topBarTitle = getResources().getString(R.string.of_sure);
			break;
		case Constant.TRANS_TEXT:
			topBarTitle = getResources().getString(R.string.of_sure);
			break;
		}
		mTvTopBarTitle.setText(topBarTitle);

		mBtnTopBarBack = (Button) findViewById(R.id.topbar_btn_back);
		mBtnTopBarBack.setText(R.string.back);
		mBtnTopBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemarkActivity.this.finish();
			}
		});

		mIvTopBarCamare = (ImageView) findViewById(R.id.topbar_iv_camare);

		mIvTopBarCamare.setVisibility(View.INVISIBLE);

		mBtnTopBarOk = (Button) findViewById(R.id.topbar_btn_ok);

		mBtnTopBarOk.setVisibility(View.VISIBLE);
		mBtnTopBarOk.setOnClickListener(commitClick);

		mBtnTopBarPhone = (Button) findViewById(R.id.topbar_btn_phone);
		mBtnTopBarPhone.setVisibility(View.INVISIBLE);
	}

	// 提交订单
	String curId, curTlan, curContent, curEmail, curPhone, curRemark, curType,
			curFast, curLevel;

	/**
	 * Reads the cur* fields that commitClick fills just before calling it. Any non-null reply
	 * counts as success, including an empty one.
	 */
	private void submitOrder() {
		new Thread(new Runnable() {
			public void run() {

				// 1,userId
				// 2,transLanguages
				// 3,transMaterials
				// 4,receiveEmail
				// 5,receivePhone
				// 6,remark
				// 7,type //文件翻译：file 快速翻译：fast
				// 8,level

				String result_path = AppClient.submitOrder(curId, curTlan,
						curContent, curEmail, curPhone, curRemark, curType,
						curLevel);
				if (null != result_path) {
					orderHandler.sendEmptyMessage(UPLOAD_SUCCESS);
				} else {
					orderHandler.sendEmptyMessage(UPLOAD_FAIL);
				}
			}
		}).start();
	}

	private View.OnClickListener commitClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a login, nothing is validated or sent: the login screen opens and this
			// screen stays.
			if (UIHelper.isLogin(RemarkActivity.this)) {

				curId = UIHelper.getUserId(RemarkActivity.this);
				curTlan = mCurTlan;
				curLevel = mCurLevel;
				curFast = mCurFast;
				curContent = mCurTransWhat;

				String temp = mEtEmail.getText().toString();
				curEmail = TextUtils.isEmpty(temp) ? "" : temp;

				temp = mEtPhone.getText().toString();
				curPhone = TextUtils.isEmpty(temp) ? "" : temp;

				// Spaces become underscores before sending: "two words" is sent as "two_words".
				curRemark = mEtRemark.getText().toString().replace(" ", "_");
				curType = mCurType;

				String curEmail = mEtEmail.getText().toString();
				String curReE = mEtPhone.getText().toString();
				// Email is required and must pass the format check; the phone may be empty but, if
				// given, must pass checkPhoneFormat.
				if (TextUtils.isEmpty(curEmail)) {
					Toast.makeText(RemarkActivity.this, R.string.mail_null,
							Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(curEmail)
						&& !UIHelper.checkEmailFormat(curEmail)) {
					Toast.makeText(RemarkActivity.this, R.string.reg_mail_error,
							Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(curReE)
						&& !UIHelper.checkPhoneFormat(curReE)) {
					Toast.makeText(RemarkActivity.this, R.string.phoneno_error,
							Toast.LENGTH_SHORT).show();
				} else {
					UIHelper.showProDialog(RemarkActivity.this,
							"正在提交，请稍后。");
					submitOrder();
					// The pending list and both image folders are cleared as soon as the request
					// thread starts, before its reply is known.
					Constant.ofList.clear();
					clearManagerImgs(ImageData.DIR_MANAGE);
					clearManagerImgs(ImageData.DIR_MOVE);
				}
			} else {
				Intent intent = new Intent(RemarkActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		}
	};

	private void initViews() {
		initTopBar();
		initSpMap();

		mSpTlan = (Spinner) findViewById(R.id.remark_sp_tlan);
		ArrayAdapter<String> tlanAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mTlan);
		tlanAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpTlan.setAdapter(tlanAdapter);
		// Lookups happen at selection time through the maps built by initSpMap above.
		mSpTlan.setOnItemSelectedListener(selectTlan);
		mSpTlan.setVisibility(View.VISIBLE);

		mSpLevel = (Spinner) findViewById(R.id.remark_sp_level);
		ArrayAdapter<String> levelAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mLevel);
		levelAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpLevel.setAdapter(levelAdapter);
		mSpLevel.setOnItemSelectedListener(selectLevel);
		mSpLevel.setVisibility(View.VISIBLE);

		// 要求
		mEtRemark = (EditText) findViewById(R.id.remark_et_remark);
		mEtEmail = (EditText) findViewById(R.id.remark_et_email);
		mEtPhone = (EditText) findViewById(R.id.remark_et_phone);

		mTvClear = (TextView) findViewById(R.id.remark_tv_clear);
		mTvClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEtRemark.setText("");
			}
		});

		mIvPhone = (ImageView) findViewById(R.id.remark_iv_phone);
		mIvPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission.
				Uri uri = Uri.parse("tel:4000000000");
				Intent it = new Intent(Intent.ACTION_CALL, uri);
				startActivity(it);
			}
		});

	}

	@Override
	public void onClick(View view) {

	}

	AdapterView.OnItemSelectedListener selectTlan = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// Position indexes mTlan, and that label is then looked up in mTlanMap: position 1
			// yields "en-ch".
			mCurTlan = mTlanMap.get(mTlan[position]);
			System.out.println("mCurTlan = " + mCurTlan);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	AdapterView.OnItemSelectedListener selectLevel = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Same two-step lookup: position 2 gives the third level label and code "3".
			mCurLevel = mLevelMap.get(mLevel[position]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * 清空拍摄照片
	 */
	public void clearManagerImgs(String path) {
		// Deletes only plain files directly inside path. Subfolders and their contents are left, a
		// missing folder does nothing, and failed deletions go unreported.
		File dir = new File(path);
		if (dir.exists()) {
			File[] fileArray = dir.listFiles();
			if (fileArray.length > 0) {
				for (File f : fileArray) {
					if (f.isFile()) {
						f.delete();
					}
				}
			}
		}

	}
}
