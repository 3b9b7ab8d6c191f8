/*
 * Shows a service explanation screen: a top bar titled with the server string, whose back button
 * finishes the activity, and a single image chosen by language. The layout is set before initViews
 * so the view lookups succeed.
 */
package com.dorraria.paipaiyi.views;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;

public class ExplainActivity extends BaseActivity {
	private Button mBtnTopBarBack; // 左上角返回按钮
	private Button mBtnTopBarOk; // 右上角确认按钮
	private Button mBtnTopBarPhone; // 右上角电话按钮
	private ImageView mIvTopBarCamare; // 右上角照相按钮
	private TextView mTvTopBarTitle; // 中间的题目文字
	private ImageView mIvSales;

	private String mWhere;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explain_view);
		initViews();
	}

	private void initViews() {
		initTopBar();

		mIvSales = (ImageView) findViewById(R.id.explain_iv);
		// Only an exact "zh" from UIHelper.getLan() picks the Chinese image; any other value,
		// including null, falls back to the English one, since the literal is the receiver of
		// equals.
		if ("zh".equals(UIHelper.getLan())) {
			mIvSales.setImageResource(R.drawable.sales);
		} else {
			mIvSales.setImageResource(R.drawable.sales_en);
		}
	}

	private void initTopBar() {
		mTvTopBarTitle = (TextView) findViewById(R.id.topbar_tv_title);
		mTvTopBarTitle.setText(R.string.server);
		// 返回按钮
		mBtnTopBarBack = (Button) findViewById(R.id.topbar_btn_back);
		// Unlike the document screen, this back button also gets its label set here from
		// R.string.back.
		mBtnTopBarBack.setText(R.string.back);
		mBtnTopBarBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 拍照按钮
		mIvTopBarCamare = (ImageView) findViewById(R.id.topbar_iv_camare);
		mIvTopBarCamare.setVisibility(View.INVISIBLE);
		// 下一步按钮
		mBtnTopBarOk = (Button) findViewById(R.id.topbar_btn_ok);
		mBtnTopBarOk.setVisibility(View.INVISIBLE);
		// 致电按钮
		mBtnTopBarPhone = (Button) findViewById(R.id.topbar_btn_phone);
		mBtnTopBarPhone.setVisibility(View.INVISIBLE);
	}
}
