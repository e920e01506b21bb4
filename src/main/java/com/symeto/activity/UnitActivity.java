/*
 * Lets the user choose between dBm (stored as unit 0) and dBuv (unit 1) for signal intensity, a
 * setting the threshold screen reads to pick its label and its 107 offset. onCreate checks the
 * radio button that matches the stored unit, and confirm writes the choice and saves preferences
 * before finishing.
 */
package com.symeto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.symeto.dvbc.R;
import com.symeto.util.Preferences;

/**
 * @description 设置单位的页面
 * 
 */
public class UnitActivity extends Activity implements View.OnClickListener {

	private RadioGroup group;
	private TextView confirm,cancel;
	private Preferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
		preferences = Preferences.getInstance(this);
		confirm = (TextView) findViewById(R.id.unit_confirm);
		cancel = (TextView) findViewById(R.id.unit_cancel);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		MyAppalication.getInstance().addActivity(this);
		group = (RadioGroup) findViewById(R.id.activity_unit_group);
		// Any stored value other than 0 is shown as dBuv.
		if (preferences.getUnit() == 0) {
			group.check(R.id.activity_unit_dbm);
		} else {
			group.check(R.id.activity_unit_dbuv);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unit_confirm:
			// If neither button is checked, the stored unit is left unchanged, but preferences are
			// still saved and the screen closes.
			if (group.getCheckedRadioButtonId() == R.id.activity_unit_dbm) {
				preferences.setUnit(0);
			} else if (group.getCheckedRadioButtonId() == R.id.activity_unit_dbuv) {
				preferences.setUnit(1);
			} 
			preferences.doSavePrefs();
			this.finish();
			break;
		case R.id.unit_cancel:
			// Cancel returns to the parameter settings screen without touching the stored unit.
			Intent intent=new Intent();
			intent.setClass(this, ParamSettingActivity.class);
			startActivity(intent);
			this.finish();
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and shows the exit confirmation dialog instead of closing only this
		// screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			creatDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void creatDialog() {
		new AlertDialog.Builder(this)
		.setMessage("确定退出app?")
		.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyAppalication.getInstance().exit();
			}
		})
		.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();	
	}
}
