/*
 * Base activity that every screen extends. onCreate initialises the shared image loader once per
 * process, and the helpers read the app's version code and wire up the common top bar. A subclass
 * must call setContentView with a layout that holds the top-bar ids before calling initTopBar,
 * since that method finds them with findViewById.
 */
package com.dorraria.paipaiyi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 所有界面的基类
 * 
 * @ClassName: BaseActivity
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 图片加载器只初始化一次，订单列表显示图片前必须完成
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	/**
	 * 获取当前版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// Falls back to 0 when the package lookup fails.
			return 0;
		}
	}

	/**
	 * 标题栏：返回键关闭本界面，拍照、电话按钮隐藏；返回右上角按钮，由界面自己设置
	 */
	protected Button initTopBar(int titleId) {
		((TextView) findViewById(R.id.topbar_tv_title)).setText(titleId);
		// The back button always finishes this activity, so the previous screen in the stack comes
		// back.
		Button back = (Button) findViewById(R.id.topbar_btn_back);
		back.setText(R.string.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// INVISIBLE rather than GONE, so the hidden buttons still take their space and the title
		// stays where it is.
		findViewById(R.id.topbar_iv_camare).setVisibility(View.INVISIBLE);
		findViewById(R.id.topbar_btn_phone).setVisibility(View.INVISIBLE);
		// The right-hand button keeps its layout text and has no listener here; callers set both,
		// or hide it as AboutActivity does.
		return (Button) findViewById(R.id.topbar_btn_ok);
	}
}
