/*
 * Settings menu reached from the measuring screen. Each entry opens its own screen and finishes
 * this one. The threshold and battery entries forward the FPItem this screen received, and the
 * back entry only finishes. The hardware back key instead asks whether to exit the whole app.
 */
package com.symeto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.symeto.domain.FPItem;
import com.symeto.dvbc.R;

/**
 * 参数设置界面 主要是一些设置项
 */
public class ParamSettingActivity extends Activity implements View.OnClickListener {

	private TextView backView, frequencyPointView, thresholdView, unitView;

	private TextView aboutView;
	
	private TextView electricquantityView;
	private FPItem item;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_param_setting);
		
	    // Falls back to an empty FPItem so the threshold and battery screens always receive an
	    // item.
	    item = (FPItem) this.getIntent().getSerializableExtra("item");
		if (item == null) {
			item = new FPItem();
		}

			

		frequencyPointView = (TextView) findViewById(R.id.param_setting_frequency_point);
		thresholdView = (TextView) findViewById(R.id.param_setting_threshold);
		unitView = (TextView) findViewById(R.id.param_setting_unit);
		backView = (TextView) findViewById(R.id.param_setting_back);
		aboutView = (TextView) findViewById(R.id.param_setting_about);
		electricquantityView = (TextView) findViewById(R.id.param_setting_electricquantity);

		frequencyPointView.setOnClickListener(this);
		thresholdView.setOnClickListener(this);
		unitView.setOnClickListener(this);
		backView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		electricquantityView.setOnClickListener(this);
		
		// Registers with the application object, whose exit() the dialog below calls.
		MyAppalication.getInstance().addActivity(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.param_setting_frequency_point:
			Intent intent1 = new Intent(this, FrequencyPointActivity.class);
			startActivity(intent1);
			finish();
			break;
			
		case R.id.param_setting_threshold:
			Intent intent2 = new Intent(this, ThresholdActivity.class);
			Bundle bundle = new Bundle();
			// Forwards the reading received from the measuring screen to the threshold screen.
			bundle.putSerializable("item", item);
		    intent2.putExtras(bundle);
			startActivity(intent2);
			finish();
			break;
			
		case R.id.param_setting_unit:
			Intent intent3 = new Intent(this, UnitActivity.class);
			startActivity(intent3);
			finish();
			break;
			
		case R.id.param_setting_electricquantity:
			Intent intent5 = new Intent(this, ElectricQuantity.class);
			Bundle bundlee = new Bundle();
			// The battery screen gets the same forwarded reading.
			bundlee.putSerializable("item", item);
		    intent5.putExtras(bundlee);
			startActivity(intent5);
			finish();
			break;
			
		case R.id.param_setting_about:
			Intent intent4 = new Intent(this, AboutActivity.class);
			startActivity(intent4);
			finish();
			break;
			
		case R.id.param_setting_back:
			// Closes only this screen, without the exit prompt that the hardware back key shows.
			finish();
			break;

		default:
			break;

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back asks whether to exit the app and is consumed, so the screen stays while it asks.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			creatDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * YES calls the application's exit(); NO only dismisses the prompt and keeps this screen.
	 */
	private void creatDialog() {
		new AlertDialog.Builder(this).setMessage("确定退出app?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyAppalication.getInstance().exit();

					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).show();

	}
	
}
