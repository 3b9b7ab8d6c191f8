/*
 * Shows the document translation entry screen: a top bar where only the back button works, a
 * button that leads to file choosing, and an underlined link to the explanation page. onCreate
 * must set the layout before initViews, because every findViewById lookup reads from it. The
 * choose button opens FileChooseActivity only when the external storage directory exists;
 * otherwise it shows a toast and stays here.
 */
package com.dorraria.paipaiyi.views;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.utils.BaseActivity;

public class DocTransActivity extends BaseActivity {
	private Button mBtnTopBarBack; // 左上角返回按钮
	private Button mBtnTopBarOk; // 右上角确认按钮
	private Button mBtnTopBarPhone; // 右上角电话按钮
	private ImageView mIvTopBarCamare; // 右上角照相按钮
	private TextView mTvTopBarTitle; // 中间的题目文字

	private Button mBtnChoose;
	private TextView mTvDes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.doc_translate_view);

		initViews();
	}

	private void initViews() {
		initTopBar();

		mBtnChoose = (Button) findViewById(R.id.doctrans_btn_getdoc);
		mBtnChoose.setOnClickListener(toChooseClick);
		
		mTvDes = (TextView) findViewById(R.id.doc_tv_des);
		// The underline flag on the text's Paint makes the description read as a link; setFlags
		// replaces the whole flag set rather than adding one flag.
		mTvDes.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mTvDes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DocTransActivity.this,
						ExplainActivity.class);
				intent.putExtra("where", "serve");
				startActivity(intent);
			}
		});
	}

	private void initTopBar() {
		mTvTopBarTitle = (TextView) findViewById(R.id.topbar_tv_title);
		mTvTopBarTitle.setText(R.string.doc_trans);
		// 返回按钮
		mBtnTopBarBack = (Button) findViewById(R.id.topbar_btn_back);
		mBtnTopBarBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 拍照按钮
		mIvTopBarCamare = (ImageView) findViewById(R.id.topbar_iv_camare);
		// INVISIBLE rather than GONE keeps the unused top-bar controls in the layout, only hidden,
		// so the bar keeps its shape.
		mIvTopBarCamare.setVisibility(View.INVISIBLE);
		// 下一步按钮
		mBtnTopBarOk = (Button) findViewById(R.id.topbar_btn_ok);
		mBtnTopBarOk.setVisibility(View.INVISIBLE);
		// 致电按钮
		mBtnTopBarPhone = (Button) findViewById(R.id.topbar_btn_phone);
		mBtnTopBarPhone.setVisibility(View.INVISIBLE);
	}
	
	View.OnClickListener toChooseClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 查看SD卡是否可用
			if (Environment.getExternalStorageDirectory().exists()) {
				Intent intent = new Intent(DocTransActivity.this,
						FileChooseActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(DocTransActivity.this, R.string.check_sd,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
