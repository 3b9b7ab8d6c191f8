/*
 * Lets the user pick a recharge method: the image button opens PayActivity and the text button
 * opens PayBankActivity, each on top of this screen. The top bar is set up the same way as in
 * PayBankActivity, with back finishing the activity, the camera and ok controls hidden, and the
 * phone button placing a direct call to a fixed number.
 */
package com.dorraria.paipaiyi.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.utils.BaseActivity;

public class PayChooseActivity extends BaseActivity {
	private ImageButton mBtnZfb;
	private Button mBtnYh;
	private TextView mTvTopBarTitle;
	private Button mBtnTopBarCancel;
	private ImageView mIvTopBarCamare;
	private Button mBtnTopBarOk;
	private Button mBtnTopBarPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_choose_view);
		initViews();
	}

	private void initViews() {
		// The top bar is set up before the payment buttons, and neither setup reads anything from
		// the other.
		initTopBar();
		mBtnZfb = (ImageButton) findViewById(R.id.pay_btn_zfb);
		mBtnZfb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayChooseActivity.this, PayActivity.class);
				// This activity is not finished, so pressing back on either payment screen returns
				// here.
				startActivity(intent);
			}
		});
		mBtnYh = (Button) findViewById(R.id.pay_btn_yh);
		mBtnYh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayChooseActivity.this, PayBankActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initTopBar() {
		mTvTopBarTitle = (TextView) findViewById(R.id.topbar_tv_title);
		mTvTopBarTitle.setText(R.string.recharge);
		mBtnTopBarCancel = (Button) findViewById(R.id.topbar_btn_back);
		mBtnTopBarCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mIvTopBarCamare = (ImageView) findViewById(R.id.topbar_iv_camare);
		mIvTopBarCamare.setVisibility(View.INVISIBLE);
		mBtnTopBarOk = (Button) findViewById(R.id.topbar_btn_ok);
		mBtnTopBarOk.setText(R.string.recharge);
		mBtnTopBarOk.setVisibility(View.INVISIBLE);
		mBtnTopBarPhone = (Button) findViewById(R.id.topbar_btn_phone);
		mBtnTopBarPhone.setVisibility(View.VISIBLE);
		mBtnTopBarPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:4000000000");  
				// Places the call at once through ACTION_CALL rather than opening the dialer.
				Intent it = new Intent(Intent.ACTION_CALL, uri);  
				startActivity(it);
			}
		});
	}
}
