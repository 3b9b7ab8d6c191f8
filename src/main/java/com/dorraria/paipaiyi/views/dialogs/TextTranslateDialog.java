/*
 * Shows a dialog with three choices: open DocTransActivity, open TextTransActivity, or close.
 * Either screen is started from the context given to the constructor, and the dialog is then
 * dismissed.
 */
package com.dorraria.paipaiyi.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.views.DocTransActivity;
import com.dorraria.paipaiyi.views.TextTransActivity;

public class TextTranslateDialog extends Dialog implements View.OnClickListener{
	
	Button mBtnDoc, mBtnText, mBtnCancel;
	/**
	 * Must be an Activity, because initViews casts it to reach the window manager. Any other
	 * Context throws ClassCastException when the dialog is created.
	 */
	Context mContext;
	
	public TextTranslateDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.texttranslate_dialog);
		
		initViews();
	}

	private void initViews() {
		mBtnText = (Button) findViewById(R.id.texttrans_btn_text);
		mBtnText.setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.texttrans_btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mBtnDoc = (Button) findViewById(R.id.texttrans_btn_doc);
		mBtnDoc.setOnClickListener(this);
    	
    	Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
    	// Stretches the doc button to the full display width.
    	mBtnDoc.setWidth(d.getWidth());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.texttrans_btn_doc:
			Intent docIntent = new Intent(mContext, DocTransActivity.class);
			mContext.startActivity(docIntent);
			// The activity is started before the dialog is dismissed, and the stored context is
			// used for the launch.
			dismiss();
			break;
		case R.id.texttrans_btn_text:
			Intent textIntent = new Intent(mContext, TextTransActivity.class);
			mContext.startActivity(textIntent);
			dismiss();
			break;
		case R.id.texttrans_btn_cancel:
			dismiss();
			break;
		}
	}
}
