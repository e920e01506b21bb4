/*
 * Lets the user edit three signal thresholds (quality, intensity and bit error rate) for the QAM
 * mode of the frequency point passed in the launching intent, and saves them to preferences.
 * onCreate reads that item, shows its QAM and symbol rate, and loads the current threshold for
 * that mode from the shared threshold table. The default button replaces the fields with that
 * mode's defaults without saving anything. Intensity is shown 107 lower when the dBm unit is
 * chosen and converted back before saving, so the stored value always uses the dBuv scale.
 */
package com.symeto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.symeto.constant.Constant;
import com.symeto.constant.Threshold;
import com.symeto.constant.ThresholdTable;
import com.symeto.domain.FPItem;
import com.symeto.dvbc.R;
import com.symeto.util.Preferences;
import com.symeto.util.StringUtil;

import java.math.BigDecimal;

/**
 * 本页面是设置门限值的界面
 */

public class ThresholdActivity extends Activity implements View.OnClickListener {
	// 信号质量门限
	private EditText quality; 
	// 信号强度门限
	private EditText intensity;
	// 误码率门限
	private EditText ber;
	// 恢复默认 确定 取消按键
	private TextView defaultView, confirm, cancel;
	private TextView text2,text3,text1,text4;
	private TextView qualityUnit,intensityUnit,merUnit;
	private FPItem item;
	private Preferences preferences;
	// 记录设置的门限对象
	private Threshold threshold;
	// 记录默认的门限对象
	private Threshold defaultThreshold;
	// 默认门限值常量
	public static final String defaultMER = "33";
	public static final String defaultQuality = "33";
	public static final String defaultIntensity = "33";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threshold);
		// The extra is optional; a blank item keeps the rest of onCreate from dereferencing null.
		item = (FPItem) getIntent().getSerializableExtra("item");
		// 如果接收到的item为null时
		if (item == null) {
			 item = new FPItem();
		}
		preferences = Preferences.getInstance(this);
		quality = (EditText) findViewById(R.id.activity_threshold_quality_editview);
		intensity = (EditText) findViewById(R.id.activity_threshold_intensity_editview);
		ber = (EditText) findViewById(R.id.activity_threshold_mer_editview);
		defaultView = (TextView) findViewById(R.id.activity_threshold_default);
		confirm = (TextView) findViewById(R.id.activity_threshold_confirm);
		cancel = (TextView) findViewById(R.id.activity_threshold_cancel);
		text2=(TextView) findViewById(R.id.activity_threshold_text2);
		text3=(TextView) findViewById(R.id.activity_threshold_text3);
		text1=(TextView) findViewById(R.id.activity_threshold_text1);
		text4=(TextView) findViewById(R.id.activity_threshold_text4);
		qualityUnit=(TextView) findViewById(R.id.activity_threshold_quality_textview_unit);
		intensityUnit=(TextView) findViewById(R.id.activity_threshold_intensity_textview_unit);
		merUnit=(TextView) findViewById(R.id.activity_threshold_mer_textview_unit);
		MyAppalication.getInstance().addActivity(this);
		// Unit 0 means dBm and any other value means dBuv; the same test decides the 107 offset
		// applied to intensity below and in onClick.
		if (preferences.getUnit() == 0) {
			intensityUnit.setText("dBm");
		} else {
			intensityUnit.setText("dBuv");
		}
		// 将收到的item中的qam和rate显示出来 如果qam的值越界则将其设置为0
		if (item.getQAM() >= Constant.QAM.length  || item.getQAM() < 0 ) {
			item.setQAM(0);
		}
 		// The rate is divided by 1000 and rounded half up to four places, so a rate of 6875 shows
 		// as 6.8750MS/s.
 		BigDecimal bdf = new BigDecimal(item.getRate() * Math.pow(10, -3));
		text1.setText(Constant.QAM[item.getQAM()]);
		text4.setText(bdf.setScale(4, BigDecimal.ROUND_HALF_UP).toPlainString() + "MS/s");
		defaultView.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		int QAMMode = 0;
		try {
				// The mode number is the text before "QAM" in the table entry, so an entry like
				// "64QAM" gives 64; if parsing fails, the mode stays 0 and is still used for the
				// lookup.
				QAMMode = Integer.parseInt(Constant.QAM[item.getQAM()].split("QAM")[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		  // 读出该QAM模式的当前门限对象
		  threshold = ThresholdTable.getInstance(this).getCurrentThresholdByMode(QAMMode);
		  // 将对应模式的门限显示在对应文本中 
		  quality.setText(""+threshold.getQualityThreshold());
		  if(preferences.getUnit() == 0){
				 // For example, a stored intensity of 60 is shown as -47 when the unit is dBm.
				 intensity.setText(""+(threshold.getIntensityThreshold() - 107));
		   }else{
				 intensity.setText(""+threshold.getIntensityThreshold());
			} 
		  ber.setText(""+threshold.getBerThreshold());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 加载默认门限时 将默认门限显示在文本上
		case R.id.activity_threshold_default:
			int QAMMode = 0;
			try {
				QAMMode = Integer.parseInt(Constant.QAM[item.getQAM()].split("QAM")[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Loads the defaults for the same mode that onCreate derives; the fields only change
			// on screen, and nothing is stored until confirm.
			defaultThreshold = ThresholdTable.getInstance(this).getDefaultThresholdByMode(false, QAMMode);
			quality.setText(""+defaultThreshold.getQualityThreshold());
			if(preferences.getUnit() == 0){
				intensity.setText(""+(defaultThreshold.getIntensityThreshold() - 107));
			}else{
				intensity.setText(""+defaultThreshold.getIntensityThreshold());
			}
			ber.setText(""+defaultThreshold.getBerThreshold());
			break;
			// 对用户设置的门限进行检查并得到相应的门限值，并把门限值保存在preferences对象中
		case R.id.activity_threshold_confirm:
			// 输入不合法时则设置失败
			if (quality.getText() == null || !StringUtil.isNumeric2(quality.getText().toString())
					|| intensity.getText() == null || !intensity.getText().toString().matches("-?[0-9]{1,9}")
					|| ber.getText() == null || !StringUtil.isNumeric2(ber.getText().toString())) {
				Toast.makeText(ThresholdActivity.this, "门限值设置不成功", Toast.LENGTH_LONG).show();
			} else {
				// The intensity pattern allows an optional minus sign and at most nine digits, so
				// the parseInt below cannot overflow.
				int temp = 0,intensityValue = 0;
				if(preferences.getUnit() == 0){
					temp = 107;
				}
				// With dBm, the 107 offset is added back, so an entry of -47 is stored as 60.
				intensityValue = Integer.parseInt(intensity.getText().toString()) + temp;
				// The saved record joins the QAM table index (not the parsed mode), quality,
				// intensity and BER with commas, for example 2,33,60,5.
				String thresholdStr = "" + item.getQAM() + "," + quality.getText().toString() + "," + intensityValue + "," + ber.getText().toString();
				// 保存用户设置的门限值
				preferences.setThreshold(thresholdStr);
				Toast.makeText(ThresholdActivity.this, "门限值设置成功", Toast.LENGTH_LONG).show();
			}
			// Preferences are flushed and the screen closes on both the success path and the
			// failure path.
			preferences.doSavePrefs();
			finish();
			break;
			// 点击取消跳至设置界面
		case R.id.activity_threshold_cancel:
		// Cancel reopens the parameter settings screen instead of only finishing this one.
		Intent intent = new Intent(this, ParamSettingActivity.class);
		startActivity(intent);
		this.finish();
		break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not leave this screen; it asks whether to exit the whole app instead.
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
				// YES hands off to the application object's exit; NO only closes the dialog.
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
