/*
 * Shows a help screen: a top bar with only a working back button above a ViewPager of four
 * full-screen guide images, each picked in Chinese or English. It reuses GuideAdapter with a plain
 * list of image views and, unlike the first-run guide, has no final page and saves no flag; the
 * user leaves only through the back button or system back.
 */
package com.dorraria.paipaiyi.views;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;
import com.dorraria.paipaiyi.views.adapters.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
	private Button mBtnTopBarBack; // 左上角返回按钮
	private Button mBtnTopBarOk; // 右上角确认按钮
	private Button mBtnTopBarPhone; // 右上角电话按钮
	private ImageView mIvTopBarCamare; // 右上角照相按钮
	private TextView mTvTopBarTitle; // 中间的题目文字
	private ViewPager mVPGuide;
	private List<View> mGuideViews;
	private GuideAdapter mGuideAdapter;
	private static final int[] pics = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3, R.drawable.guide_4 };
	private static final int[] pics_en = { R.drawable.guide_1_en, R.drawable.guide_2_en,
		R.drawable.guide_3_en, R.drawable.guide_4_en };
	String localLan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_view);
		
		// Read before initViews, because the image loop uses localLan; only an exact "zh" selects
		// the Chinese drawables.
		localLan = UIHelper.getLan();
		
		initViews();
	}

	private void initViews() {
		initTopBar();

		mGuideViews = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// pics_en is indexed with the bound of pics, so both arrays must keep the same four
		// entries in the same order.
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ScaleType.FIT_XY);
			if ("zh".equals(localLan)) {
				iv.setImageResource(pics[i]);
			} else {
				iv.setImageResource(pics_en[i]);
			}
			mGuideViews.add(iv);
		}

		mVPGuide = (ViewPager) findViewById(R.id.help_vp);
		mGuideAdapter = new GuideAdapter(mGuideViews);
		mVPGuide.setAdapter(mGuideAdapter);
	}

	private void initTopBar() {
		mTvTopBarTitle = (TextView) findViewById(R.id.topbar_tv_title);
		mTvTopBarTitle.setText(R.string.help);
		// 返回按钮
		mBtnTopBarBack = (Button) findViewById(R.id.topbar_btn_back);
		// The back label is set explicitly here from R.string.back, as in the explanation screen.
		mBtnTopBarBack.setText(R.string.back);
		mBtnTopBarBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 拍照按钮
		mIvTopBarCamare = (ImageView) findViewById(R.id.topbar_iv_camare);
		// Hidden with INVISIBLE, not GONE, so the unused top-bar controls keep their space in the
		// bar.
		mIvTopBarCamare.setVisibility(View.INVISIBLE);
		// 下一步按钮
		mBtnTopBarOk = (Button) findViewById(R.id.topbar_btn_ok);
		mBtnTopBarOk.setVisibility(View.INVISIBLE);
		// 致电按钮
		mBtnTopBarPhone = (Button) findViewById(R.id.topbar_btn_phone);
		mBtnTopBarPhone.setVisibility(View.INVISIBLE);
	}
}
