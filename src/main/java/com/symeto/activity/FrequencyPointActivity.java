/*
 * Keeps a user-edited list of frequency points. The list is stored in Preferences as one
 * comma-joined string. onCreate loads that string into items and shows it through
 * FrequencyPointAdapter. The add and confirm buttons take the trimmed text from the edit box,
 * check it against a stored-count limit of ten and against StringUtil's legality and numeric
 * checks, reject duplicates, then append it and save the whole list back. Tapping a row highlights
 * it through the adapter's position, and touching the edit box clears that highlight by setting it
 * to -1. Confirm, scan and cancel move to other pages, and BACK asks whether to exit the app.
 */
package com.symeto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symeto.adapter.FrequencyPointAdapter;
import com.symeto.dvbc.R;
import com.symeto.util.Preferences;
import com.symeto.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class FrequencyPointActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, View.OnTouchListener {
	
	private ListView listView;
	/**
	 * The same list object is handed to the adapter and appended to by saveFrequencyPoint, so it
	 * is both the displayed list and the list that gets saved.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private FrequencyPointAdapter adapter;
	private Preferences preferences;
	private EditText editView;
	private TextView confirmView;
	private ImageView addinView;
	private TextView scanView;
	private TextView cancelView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frequency_point);
		preferences = Preferences.getInstance(this);
		
		editView = (EditText) findViewById(R.id.frequency_point_edit);
		addinView = (ImageView) findViewById(R.id.frequency_point_addin);
		listView = (ListView) findViewById(R.id.frequency_point_listview);
		confirmView = (TextView) findViewById(R.id.frequency_point_confirm);
		scanView = (TextView) findViewById(R.id.frequency_point_scan);
		cancelView = (TextView) findViewById(R.id.frequency_point_cancel);
		
		addinView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		scanView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		editView.addTextChangedListener(this);
		editView.setOnTouchListener(this);
		MyAppalication.getInstance().addActivity(this);
		
		String freItem = preferences.getFrequencyPointList();
		// The empty check is needed because splitting "" on commas gives an array holding one
		// empty string, which would otherwise show up as a blank row.
		if(!"".equals(freItem)){
			String[] freItems = freItem.split(",");
			for(int i = 0; i < freItems.length; i++){
				items.add(freItems[i]);
			}
		}
		adapter = new FrequencyPointAdapter(FrequencyPointActivity.this, items);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Input that is not numeric is dropped without any message. Duplicates are found by exact
	 * string equality, so "115" and "0115" would both be kept. The edit box is cleared on success
	 * and on a duplicate. This method does not check the ten-entry limit; callers check it first.
	 */
	public void saveFrequencyPoint(String frequencyPoint){
		if(StringUtil.isNumeric(frequencyPoint)){
			editView.setText("");
			Iterator<String> iterator = items.iterator();
			while(iterator.hasNext()){
				String temp = iterator.next();
				if(temp.equals(frequencyPoint)){
					editView.setText("");
					Toast.makeText(FrequencyPointActivity.this, "该频点值已存在", Toast.LENGTH_LONG).show();
					return;
				}
			}
			items.add(frequencyPoint);
			// The adapter is refreshed before the list is saved, so the new row appears even
			// though saving happens afterwards.
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
			StringUtil.saveFrequencyPointList(FrequencyPointActivity.this, items);
			Toast.makeText(FrequencyPointActivity.this, "频点值保存成功", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.frequency_point_addin:
			// The limit is read from stored data through StringUtil rather than from items.size().
			// With ten points already stored, the box is cleared and a toast is shown before the
			// text is even checked.
			if (StringUtil.getFrequencyPointNumber(this) >= 10) {
				editView.setText("");
				Toast.makeText(this, "已存储10个频点值", Toast.LENGTH_LONG).show();
				return;
			}
			
			String frequencyPoint = editView.getText().toString().trim();
			// Legality is checked here, ahead of the numeric check inside saveFrequencyPoint, so
			// the text has to pass both.
			if (!StringUtil.isLegalFrequency(frequencyPoint)) {
				editView.setText("");
				Toast.makeText(this, "频点值非法，请重新输入频点", Toast.LENGTH_LONG).show();
				return;
			}
			saveFrequencyPoint(frequencyPoint);
			break;
		case R.id.frequency_point_confirm:
			// Confirm saves the trimmed text under the add button's limit and isLegalFrequency
			// checks; anything else is not saved. The page is left either way.
			String frequencyPoint2 = editView.getText().toString().trim();
			if (StringUtil.getFrequencyPointNumber(this) < 10 && StringUtil.isLegalFrequency(frequencyPoint2)) {
				saveFrequencyPoint(frequencyPoint2);
			}
			intent = new Intent(FrequencyPointActivity.this,
					SelectFrequencyPointActivity.class);
			startActivity(intent);
			finish();
			break;
		// Scan and cancel both leave without saving what is in the edit box. Only scan leads to
		// FrequencyScanActivity.
		case R.id.frequency_point_scan:
			intent = new Intent(FrequencyPointActivity.this,
					FrequencyScanActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.frequency_point_cancel:
			intent = new Intent(FrequencyPointActivity.this,
					SelectFrequencyPointActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The edit box is set to a single space, the tapped row becomes the adapter's highlighted
		// position, and the soft keyboard is hidden using the window's decor view token.
		editView.setText(" ");
		adapter.setPosition(position);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The three TextWatcher callbacks are empty, so typing triggers nothing until a button is
	 * pressed.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the edit box clears the row highlight with -1. Returning false leaves the touch
		// unconsumed, so the EditText still handles it normally.
		switch(v.getId()){
		case R.id.frequency_point_edit:
			adapter.setPosition(-1);
			adapter.notifyDataSetChanged();
			break;
		}
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is consumed and shows the exit prompt instead of closing the page.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			creatDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//退出程序
		private void creatDialog() {
	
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

}
