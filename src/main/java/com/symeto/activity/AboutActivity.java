/*
 * Sets the title to the app name, a space and the installed version name, and goes back to
 * ParamSettingActivity when the back view is tapped. It also registers itself with the application
 * so exit() can finish it.
 */
package com.symeto.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symeto.dvbc.R;

/**
 * 关于页面：显示应用名称和版本
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		String version = "";
		try {
			// Reads the versionName of this very package. If the lookup fails, the title ends with
			// a space and no version.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.activity_about_title)).setText(getString(R.string.app_name) + " " + version);
		findViewById(R.id.activity_about_back).setOnClickListener(this);
		MyAppalication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		// 返回设置页面
		startActivity(new Intent(this, ParamSettingActivity.class));
		finish();
	}
}
