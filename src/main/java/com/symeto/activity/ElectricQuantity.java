/*
 * Shows a battery level taken from the FPItem passed in the launching Intent under the key "item".
 * onCreate sorts the level into one of three bands, hides two of the three progress bars, sets a
 * drawable on the remaining one, and calls the matching update method. That method sets the bar's
 * progress and writes one message to both a toast and a label. The back label returns to
 * ParamSettingActivity, while the BACK key asks whether to exit the whole app through
 * MyAppalication.
 */
package com.symeto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.symeto.domain.FPItem;
import com.symeto.dvbc.R;

/**
 * 电量显示页面
 */
public class ElectricQuantity extends Activity implements View.OnClickListener{
	
	private TextView back;
	private FPItem item;
	private ProgressBar batteryBar1;
	private ProgressBar batteryBar2;
	private ProgressBar batteryBar3;
	private TextView textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electricquantity);
		// If the Intent carries no "item" extra, a fresh FPItem is put in its place so that the
		// getBattery() checks below still have an object to read.
		item = (FPItem) getIntent().getSerializableExtra("item");
		// Registers this page with the application object, whose exit() is the one the prompt's
		// YES button calls.
		MyAppalication.getInstance().addActivity(this);
		if (null == item) {
			item = new FPItem();
		}
		textview = (TextView) findViewById(R.id.display_battery);
		batteryBar1 = (ProgressBar) findViewById(R.id.tv3_header_progressbar);
		batteryBar2 = (ProgressBar) findViewById(R.id.tv2_header_progressbar);
		batteryBar3 = (ProgressBar) findViewById(R.id.tv6_header_progressbar);
		//判断电池电量在什么范围内，设置相应的进度条样式
		if (item.getBattery() <= 10) {
			batteryBar2.setVisibility(View.GONE);
			batteryBar3.setVisibility(View.GONE);
			 // Each branch sets the drawable on the one bar it keeps and then calls the update
			 // method that writes to that same bar.
			 batteryBar1.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar1));
			updateBatteryStatus1();
		} else if (10 < item.getBattery() && item.getBattery() <= 30) {
			batteryBar2.setVisibility(View.GONE);
			batteryBar1.setVisibility(View.GONE);
			 batteryBar3.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar2));
			updateBatteryStatus2();
		} else {
			batteryBar1.setVisibility(View.GONE);
			batteryBar3.setVisibility(View.GONE);
			batteryBar2.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
			updateBatteryStatus();
		}
		back = (TextView) findViewById(R.id.activity_about_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_about_back:
			// The settings page is started and this one is finished, so pressing back does not
			// leave this page behind it in the stack.
			Intent intent = new Intent(this,ParamSettingActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	 /**
	  * The BACK key opens the exit prompt and is consumed, so the page stays while the prompt is
	  * open.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				creatDialog();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	    /**
	     * 退出程序
	     */
	    private void creatDialog() {
			// YES hands control to the application's exit(). NO only dismisses the prompt, so the
			// page stays as it was.
			new AlertDialog.Builder(this)
					.setMessage("确定退出app?")
					// 设置内容
					.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 确定按钮的响应事件
									MyAppalication.getInstance().exit();
								}
							})
					.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).show();// 在按键响应事件中显示此对话框

		}
		/**
		 * Each of the three update methods has the same form: it puts the raw level on its band's
		 * bar and shows one fixed remaining-time phrase for that band, both as a long toast and in
		 * the label.
		 */
		private void updateBatteryStatus1()  
		{  
			batteryBar1.setProgress(item.getBattery());  
			Toast.makeText(this, "当前电量为百分之"+item.getBattery()+"剩余使用时间为30分钟", Toast.LENGTH_LONG).show();
			textview.setText("当前电量为百分之"+item.getBattery()+"剩余使用时间为30分钟");
			
		}
		private void updateBatteryStatus() 
		{
			batteryBar2.setProgress(item.getBattery());  
			Toast.makeText(this,  "当前电量为百分之"+item.getBattery()+"剩余使用时间为4-6小时", Toast.LENGTH_LONG).show();
			textview.setText("当前电量为百分之"+item.getBattery()+"剩余使用时间为4-6小时");
		}
		
		private void updateBatteryStatus2()
		{
			batteryBar3.setProgress(item.getBattery());  
			Toast.makeText(this,  "当前电量为百分之"+item.getBattery()+"剩余使用时间为1-2小时", Toast.LENGTH_LONG).show();
			textview.setText("当前电量为百分之"+item.getBattery()+"剩余使用时间为1-2小时");
		}
	 
}
