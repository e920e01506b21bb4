/*
 * Runs when no frequency point is stored and offers two ways forward: scan for points or set one
 * by hand. Either button opens its screen and finishes this one, so going back from the next
 * screen does not return here. The screen registers with the application for exit().
 */
package com.symeto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.symeto.dvbc.R;

/**
 * 首次使用，尚无频点：选择扫描或手动设置频点
 */
public class FirstLoginSettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_login_setting);
		findViewById(R.id.activity_first_login_scan).setOnClickListener(this);
		findViewById(R.id.activity_first_login_fpsetting).setOnClickListener(this);
		MyAppalication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_first_login_scan:
			startActivity(new Intent(this, FrequencyScanActivity.class));
			finish();
			break;
		case R.id.activity_first_login_fpsetting:
			startActivity(new Intent(this, FrequencyPointActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
