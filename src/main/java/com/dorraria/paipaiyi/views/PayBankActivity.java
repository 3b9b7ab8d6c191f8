/*
 * Bank recharge screen that sets up only the shared top bar: back closes the activity, the camera
 * and ok controls are hidden, and the phone button starts a direct call to a fixed tel: uri.
 */
package com.dorraria.paipaiyi.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.utils.BaseActivity;

public class PayBankActivity extends BaseActivity{

	private TextView mTvTopBarTitle;
	private Button mBtnTopBarCancel;
	private ImageView mIvTopBarCamare;
	private Button mBtnTopBarOk;
	private Button mBtnTopBarPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_bank_view);
		initViews();
	}

	private void initViews() {
		initTopBar();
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
		// INVISIBLE, unlike GONE, keeps the hidden controls' space in the layout.
		mBtnTopBarOk.setVisibility(View.INVISIBLE);
		mBtnTopBarPhone = (Button) findViewById(R.id.topbar_btn_phone);
		mBtnTopBarPhone.setVisibility(View.VISIBLE);
		mBtnTopBarPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:4000000000");  
				// ACTION_CALL dials at once instead of opening the dialer, which requires the
				// CALL_PHONE permission.
				Intent it = new Intent(Intent.ACTION_CALL, uri);  
				startActivity(it);
			}
		});
	}


}
