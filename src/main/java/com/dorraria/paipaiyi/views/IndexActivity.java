/*
 * Home screen. On first run, with the guide flag unset in shared preferences, it forwards to
 * GuideActivity and finishes. Otherwise it shows the main layout and sends every button through
 * one onClick switch. Orders, messages and tasks need login and go through startLogined; camera,
 * text translation, more and support open directly.
 */
package com.dorraria.paipaiyi.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.constants.SpInfo;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;
import com.dorraria.paipaiyi.views.dialogs.GoonDialog;
import com.dorraria.paipaiyi.views.dialogs.TextTranslateDialog;

/**
 * 首页，应用的入口；第一次运行先显示引导页
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Every id here gets this activity as its click listener; a case added to onClick needs its id
	 * listed here too.
	 */
	private static final int[] BUTTONS = { R.id.index_btn_camare,
			R.id.index_btn_texttranslate, R.id.index_btn_ofl,
			R.id.index_btn_person, R.id.index_btn_task, R.id.index_btn_more,
			R.id.index_btn_kf };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getSharedPreferences(SpInfo.PPYSP_INFO, MODE_PRIVATE).getBoolean(
				SpInfo.ISGUIDE, false)) {
			startActivity(new Intent(this, GuideActivity.class));
			finish();
			// Leaves onCreate before the layout is set, so no button lookups run on a finishing
			// activity.
			return;
		}
		setContentView(R.layout.index_view);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_btn_camare:
			startActivity(new Intent(this, GoonDialog.class));
			break;
		case R.id.index_btn_texttranslate:
			new TextTranslateDialog(this).show();
			break;
		case R.id.index_btn_ofl:
			startLogined(OrderFormActivity.class);
			break;
		case R.id.index_btn_person:
			startLogined(MsgActivity.class);
			break;
		case R.id.index_btn_task:
			startLogined(TaskActivity.class);
			break;
		case R.id.index_btn_more:
			startActivity(new Intent(this, MoreActivity.class));
			break;
		case R.id.index_btn_kf:
			UIHelper.toPhoneDialog(this);
			break;
		}
	}

	/**
	 * 未登录时先进入登录界面
	 */
	private void startLogined(Class<?> cls) {
		// LoginActivity only finishes on success, so the user comes back to this screen and taps
		// again to reach the target.
		startActivity(new Intent(this, UIHelper.isLogin(this) ? cls : LoginActivity.class));
	}
}
