/*
 * Lets the user pick a frequency point, either from a list or by typing one, while showing a live
 * intensity reading for each listed point. onStart binds BluetoothService, and the connection
 * callback then starts a ChangeFPThread that is given the service and the handler. Messages that
 * reach MyHandler are parsed into FPItem values, and each value's intensity is written into the
 * slot of the list entry with the same frequency. Confirm passes the chosen point to
 * MeasureFrequencyActivity. onDestroy stops the thread and unbinds.
 */
package com.symeto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symeto.adapter.ChangeFrequencyPointAdapter;
import com.symeto.constant.Constant;
import com.symeto.domain.FPItem;
import com.symeto.dvbc.R;
import com.symeto.service.BluetoothService;
import com.symeto.thread.ChangeFPThread;
import com.symeto.util.Preferences;
import com.symeto.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChangeFrequencyPointActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener
{
	/**
	 * Stays null until onServiceConnected runs; only the connection callback assigns it.
	 */
	private BluetoothService bluetoothService;
	private ChangeFPThread thread;
	private Handler handler;
	private Preferences preferences;
	private TextView confirm;// 确认，跳转到下一个activity
	private TextView cancel;// 取消，返回到上一个activity
	private EditText edit;// 自定义频点
	private ListView list;
	private ArrayList<String> frequencyPointList;
	private ChangeFrequencyPointAdapter adapter;
	/**
	 * Runs parallel to frequencyPointList, so slot i holds the latest intensity for entry i and
	 * stays zero until a matching reading arrives.
	 */
	private int[] frequencyPointIntensityList;
	private FPItem item;
	/**
	 * -1 means no list row has been chosen; onItemClick stores the tapped position, and confirm
	 * refuses to continue while it is still -1.
	 */
	private int index = -1;
	private byte[] bytes = new byte[Constant.BYTES];
	/**
	 * Tells onDestroy whether unbindService is needed, so it never unbinds a connection that was
	 * not made.
	 */
	private boolean bound = false;

	// Defines callbacks for service binding, passed to bindService()
	private ServiceConnection connection = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// We've bound to BluetoothService, cast the IBinder and get the BluetoothService instance
			BluetoothService.BluetoothBinder binder = (BluetoothService.BluetoothBinder) service;
			bluetoothService = binder.getService();
			bound = true;
			// The thread can only be created here, because it needs the service instance; the
			// handler already exists, since onCreate runs before onStart binds.
			thread = new ChangeFPThread(ChangeFrequencyPointActivity.this, handler, bluetoothService);
			thread.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			bound = false;
			if (thread != null && thread.isAlive())
			{
				thread.interrupt();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_frequency_point);
		preferences = Preferences.getInstance(ChangeFrequencyPointActivity.this);
		frequencyPointList = StringUtil.getFrequencyPointList(ChangeFrequencyPointActivity.this);
		// Sized to match the point list, so the indexes found in MyHandler line up with adapter
		// rows.
		frequencyPointIntensityList = new int[frequencyPointList.size()];
		adapter = new ChangeFrequencyPointAdapter(ChangeFrequencyPointActivity.this, frequencyPointList,
				frequencyPointIntensityList);
		edit = (EditText) findViewById(R.id.change_frequency_point_edit);
		confirm = (TextView) findViewById(R.id.change_frequency_point_confirm);
		cancel = (TextView) findViewById(R.id.change_frequency_point_cancel);
		list = (ListView) findViewById(R.id.change_frequency_point_listview);
		// Created in onCreate, before onStart binds, so the thread built in onServiceConnected
		// never receives a null handler.
		handler = new MyHandler(this);
		edit.setOnTouchListener(this);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		MyAppalication.getInstance().addActivity(this);
	}

	// 用户按下返回键后调用该方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// Consumes the back key, so the screen is not simply closed; the user is asked whether
			// to quit the whole app.
			creatDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 弹出对话框
	 */
	private void creatDialog()
	{
		new AlertDialog.Builder(ChangeFrequencyPointActivity.this).setMessage("确定退出app?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						MyAppalication.getInstance().exit();
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// 取消退出
						dialog.dismiss();
					}
				}).show();
	}

	// 当activity可见时，绑定蓝牙服务
	@Override
	public void onStart()
	{
		super.onStart();

		// Bind to BluetoothService
		Intent intent = new Intent(this, BluetoothService.class);
		// Holds whether the bind request was accepted, even before onServiceConnected has fired.
		bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	// activity消亡时，解除绑定
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (thread != null && thread.isAlive())
		{
			// The thread is told to stop through cancel and is also interrupted, in case it is
			// blocked waiting.
			thread.cancel();
			thread.interrupt();
		}
		if (bound)
		{
			unbindService(connection);
			bound = false;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.change_frequency_point_confirm:
			// 确认按钮点击后跳转到活动测量折线页面
			Intent intent = new Intent(ChangeFrequencyPointActivity.this, MeasureFrequencyActivity.class);
			// Typed numeric text wins over a list choice; for example, text "474" with row 2
			// selected sends "474".
			if (StringUtil.isNumeric(edit.getText().toString().trim()))
			{
				intent.putExtra("frequencyPoint", edit.getText().toString().trim());
			}
			else
			{
				if (index == -1)
				{
					Toast.makeText(this, "尚未设置频点", Toast.LENGTH_LONG).show();
					// Leaves the switch without starting the next screen or finishing, so the user
					// stays here.
					break;
				}
				else
				{
					intent.putExtra("frequencyPoint", frequencyPointList.get(index));
				}
			}
			startActivity(intent);
			finish();
			break;
		case R.id.change_frequency_point_cancel:
			// 取消按钮点击后跳转到选择频点界面
			Intent intent2 = new Intent(ChangeFrequencyPointActivity.this, SelectFrequencyPointActivity.class);
			startActivity(intent2);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Clears any typed text, because a numeric entry would otherwise override this list choice
		// on confirm.
		edit.setText("");
		index = position;
		adapter.setIndex(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId())
		{
		case R.id.change_frequency_point_edit:
			// Touching the field removes the row highlight but leaves index unchanged, so an
			// earlier pick still applies if the typed text is not numeric.
			adapter.setIndex(-1);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// Returning false lets the EditText handle the touch as usual, for example focus and the
		// keyboard.
		return false;
	}

	/*
	 * 当传送过来的消息进行相应处理
	 */
	static class MyHandler extends Handler
	{
		/**
		 * A weak reference, so queued messages don't keep a destroyed activity alive; once it is
		 * collected, messages are ignored.
		 */
		WeakReference<ChangeFrequencyPointActivity> thisLayout;

		MyHandler(ChangeFrequencyPointActivity layout)
		{
			thisLayout = new WeakReference<ChangeFrequencyPointActivity>(layout);
		}

		@Override
		public void handleMessage(Message msg)
		{
			ChangeFrequencyPointActivity theLayout = thisLayout.get();
			if (theLayout != null)
			{
				switch (msg.what)
				{
				case Constant.REFRESH_UI:
					theLayout.bytes = (byte[]) msg.obj;
					theLayout.item = StringUtil.transfer(theLayout.bytes);
					// 解析得到的数据不同，操作也不一样
					Log.i("xth", "change = " + theLayout.item.print());
					// Matches the reading's frequency against the list entries by equality; for
					// example, a match at entry 3 updates slot 3, and -1 (no match) changes
					// nothing.
					int index = theLayout.frequencyPointList.indexOf(theLayout.item.getFp());
					Log.i("xth", "index = " + index);
					if (index >= 0)
					{
						theLayout.frequencyPointIntensityList[index] = theLayout.item.getIntensity();
						theLayout.adapter.setIntensitys(theLayout.frequencyPointIntensityList);
						theLayout.adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
