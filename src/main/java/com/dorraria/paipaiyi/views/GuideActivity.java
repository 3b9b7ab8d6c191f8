/*
 * Shows the first-run guide as a ViewPager of three full-screen images followed by a final page
 * with an end button, in Chinese or English depending on UIHelper.getLan(). onCreate reads the
 * language before initViews, because initViewsList uses localLan to choose each page. Tapping the
 * end button opens IndexActivity, finishes the guide and records in SharedPreferences that it has
 * been shown.
 */
package com.dorraria.paipaiyi.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.constants.SpInfo;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;
import com.dorraria.paipaiyi.views.adapters.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
	private ViewPager mVPGuide;
	private Button mBtnGuideEnd;
	private List<View> mGuideViews;
	private GuideAdapter mGuideAdapter;

	private static final int[] pics = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3 };
	
	private static final int[] pics_en = { R.drawable.guide_1_en, R.drawable.guide_2_en,
		R.drawable.guide_3_en };
	
	String localLan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_view);
		
		localLan = UIHelper.getLan();
		
		System.out.println("localLan=" + localLan);
		
		initViews();
	}
	
	private void initViewsList() {
		mGuideViews = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		View view;
		// The loop runs up to pics.length but also indexes pics_en, so the two arrays must stay
		// the same length.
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
		if ("zh".equals(localLan)) {
			view = getLayoutInflater().inflate(R.layout.guide_last_view, null);
		} else {
			view = getLayoutInflater().inflate(R.layout.guide_last_view_en, null);
		}
		// The end button is looked up in the inflated last page, not the activity layout, because
		// that page is not attached to the window yet.
		mBtnGuideEnd = (Button) view.findViewById(R.id.guide_btn_end);
		mBtnGuideEnd.setOnClickListener(toMainClick);
		mGuideViews.add(view);
	}

	private void initViews() {
		initViewsList();
		mVPGuide = (ViewPager) findViewById(R.id.guide_vp);
		mGuideAdapter = new GuideAdapter(mGuideViews);
		mVPGuide.setAdapter(mGuideAdapter);
	}

	// 结束引导
	View.OnClickListener toMainClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GuideActivity.this, IndexActivity.class);
			startActivity(intent);
			finish();
			// Writes SpInfo.ISGUIDE = true into the private PPYSP_INFO preferences; commit saves
			// synchronously, so the flag is stored before this click handler returns.
			saveGuideSP(true);
		}
	};

	// 保存引导是否显示过
	private void saveGuideSP(boolean isGuide) {
		SharedPreferences sharedPreferences = getSharedPreferences(SpInfo.PPYSP_INFO,
				MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(SpInfo.ISGUIDE, isGuide);
		editor.commit();
	}
}
