/*
 * About screen that formats the app's version name into the title text with R.string.ver and hides
 * the top bar's right button.
 */
package com.dorraria.paipaiyi.views;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.utils.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);
		initTopBar(R.string.about).setVisibility(View.INVISIBLE);
		String versionName = "";
		try {
			// If the lookup fails the name stays empty and the format receives an empty string.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.title)).setText(getString(R.string.ver, versionName));
	}
}
