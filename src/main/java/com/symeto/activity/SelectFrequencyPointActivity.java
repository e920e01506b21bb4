/*
 * Lists the points from StringUtil.getFrequencyPointList, read once in onCreate. Confirming the
 * checked row opens MeasureFrequencyActivity with that point as the "frequencyPoint" extra. The
 * other two buttons go to FrequencyPointActivity or back to DeviceConnectActivity. Every way out
 * finishes this screen.
 */
package com.symeto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.symeto.dvbc.R;
import com.symeto.util.StringUtil;

import java.util.ArrayList;

/**
 * 选择频点：从已存储的频点中选择一个进行测量，或进入频点设置
 */
public class SelectFrequencyPointActivity extends Activity implements View.OnClickListener {

	private ListView list;
	private ArrayList<String> frequencyPointList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_frequency);
		frequencyPointList = StringUtil.getFrequencyPointList(this);
		list = (ListView) findViewById(R.id.select_frequency_point_listview);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_frequency, frequencyPointList));
		findViewById(R.id.select_frequency_point_confirm).setOnClickListener(this);
		findViewById(R.id.select_frequency_point_set).setOnClickListener(this);
		findViewById(R.id.select_frequency_point_cancel).setOnClickListener(this);
		MyAppalication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_frequency_point_confirm:
			// The checked row comes from the ListView's choice mode. With nothing checked, for
			// example when the list is empty, it is INVALID_POSITION, and the screen only shows a
			// toast and stays.
			int index = list.getCheckedItemPosition();
			if (index == ListView.INVALID_POSITION) {
				Toast.makeText(this, "尚未设置频点", Toast.LENGTH_LONG).show();
				break;
			}
			Intent intent = new Intent(this, MeasureFrequencyActivity.class);
			// The index maps straight into frequencyPointList because the adapter was built on
			// that same list.
			intent.putExtra("frequencyPoint", frequencyPointList.get(index));
			startActivity(intent);
			finish();
			break;
		case R.id.select_frequency_point_set:
			startActivity(new Intent(this, FrequencyPointActivity.class));
			finish();
			break;
		case R.id.select_frequency_point_cancel:
			// 返回设备列表，不再显示欢迎图片
			Intent intent2 = new Intent(this, DeviceConnectActivity.class);
			intent2.putExtra("flag", 1);
			startActivity(intent2);
			finish();
			break;
		default:
			break;
		}
	}
}
