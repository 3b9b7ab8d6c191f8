/*
 * Text-translation entry: the top bar's button rejects empty trimmed text with a toast. Otherwise
 * it opens RemarkActivity with "transWhich" set to Constant.TRANS_TEXT and "transWhat" set to the
 * text. The clear link empties the field. The underlined description opens ExplainActivity with
 * "where" set to "serve".
 */
package com.dorraria.paipaiyi.views;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.constants.Constant;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;

/**
 * 文本翻译：输入要翻译的文字，进入订单确认
 */
public class TextTransActivity extends BaseActivity {
	private EditText mEtContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_translate_view);
		Button next = initTopBar(R.string.texttrans);
		// This listener reads mEtContent, which is assigned only further down. That works because
		// clicks can only arrive after onCreate has returned.
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mEtContent.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					UIHelper.showToast(TextTransActivity.this, R.string.text_in);
				} else {
					Intent intent = new Intent(TextTransActivity.this, RemarkActivity.class);
					// These extra keys are the contract with RemarkActivity; renaming them here
					// alone would break the hand-off.
					intent.putExtra("transWhich", Constant.TRANS_TEXT);
					intent.putExtra("transWhat", text);
					startActivity(intent);
				}
			}
		});
		mEtContent = (EditText) findViewById(R.id.texttrans_et_content);
		findViewById(R.id.texttrans_tv_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtContent.setText("");
			}
		});
		TextView des = (TextView) findViewById(R.id.texttrans_tv_des);
		// The underline marks the description as a link to the service explanation.
		des.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		des.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TextTransActivity.this, ExplainActivity.class);
				intent.putExtra("where", "serve");
				startActivity(intent);
			}
		});
	}
}
