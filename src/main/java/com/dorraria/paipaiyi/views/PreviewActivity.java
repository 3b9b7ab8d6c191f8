/*
 * Shows one image file full-screen for viewing. onCreate reads a "path" extra, decodes that file
 * into the static mBitmap and hands it to the PhotoView. The top bar keeps only its title and a
 * back button, and going back ends the activity and frees the decoded bitmap.
 */
package com.dorraria.paipaiyi.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.customs.photoview.PhotoView;
import com.dorraria.paipaiyi.utils.BaseActivity;

public class PreviewActivity extends BaseActivity {

	/**
	 * Held at class level rather than per instance; each onCreate overwrites it, and the back
	 * button recycles it and sets it to null.
	 */
	public static Bitmap mBitmap;
	private Button mBtnTopBarBack, mBtnTopBarOk, mBtnTopBarPhone;
	private ImageView mIvTopBarCamare;
	private TextView mTvTopBarTitle;
	private PhotoView mPvPhoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_view);

		getIntentData();
		initViews();
	}

	private void getIntentData() {
		// Expects the launching intent to carry extras with a "path" string;
		// BitmapFactory.decodeFile returns null when the file is missing or can't be decoded, and
		// that null is then passed on to the PhotoView.
		String path = getIntent().getExtras().getString("path");
		mBitmap = BitmapFactory.decodeFile(path);
	}

	/**
	 * 初始化布局控件
	 */
	private void initViews() {
		initTopBar();
		mPvPhoto = (PhotoView) findViewById(R.id.preview_pv);
		mPvPhoto.setImageBitmap(mBitmap);

	}

	/**
	 * 初始化头部
	 */
	private void initTopBar() {
		mTvTopBarTitle = (TextView) findViewById(R.id.topbar_tv_title);
		// 标题
		mTvTopBarTitle.setText(R.string.img_look);

		// 顶部返回按钮
		mBtnTopBarBack = (Button) findViewById(R.id.topbar_btn_back);
		mBtnTopBarBack.setText(R.string.back);

		mBtnTopBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreviewActivity.this.finish();
				if (mBitmap != null && !mBitmap.isRecycled()) {
					// Taken off the view first, so a draw during the exit never reaches it.
					mPvPhoto.setImageBitmap(null);
					mBitmap.recycle();
					mBitmap = null;
				}
			}
		});

		mIvTopBarCamare = (ImageView) findViewById(R.id.topbar_iv_camare);
		mIvTopBarCamare.setVisibility(View.INVISIBLE);

		mBtnTopBarOk = (Button) findViewById(R.id.topbar_btn_ok);

		mBtnTopBarOk.setVisibility(View.INVISIBLE);

		mBtnTopBarPhone = (Button) findViewById(R.id.topbar_btn_phone);

		mBtnTopBarPhone.setVisibility(View.INVISIBLE);
	}

}
