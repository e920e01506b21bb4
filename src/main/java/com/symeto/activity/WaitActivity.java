/*
 * Shows a waiting screen while a device connection thread talks to the bound Bluetooth service,
 * then routes the user onward. onStart binds the service; once it is bound, a DeviceConnectThread
 * is started with the service and this screen's handler, and it reports back through CONNECT and
 * CONNECT_FAIL messages. A reply whose MCU field is 3 stops the thread and opens either the
 * first-login setup or the frequency point list. A failure sends the user back to the device
 * connection screen. onDestroy stops the thread and unbinds.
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
import android.widget.Toast;

import com.symeto.constant.Constant;
import com.symeto.domain.FPItem;
import com.symeto.dvbc.R;
import com.symeto.service.BluetoothService;
import com.symeto.thread.DeviceConnectThread;
import com.symeto.util.StringUtil;

import java.lang.ref.WeakReference;

/**
 * @description 等待设备连接完成后跳转的页面
 */

public class WaitActivity extends Activity {

	/**
	 * Set once the screen has moved on after a successful reply, so a later CONNECT_FAIL does not
	 * also open the connection screen.
	 */
	private boolean hasStop;
	static class MyHandler extends Handler {
		/**
		 * The activity is held weakly so queued messages do not keep a finished screen in memory;
		 * messages that arrive after it is collected are ignored.
		 */
		WeakReference<WaitActivity> thisLayout;

		MyHandler(WaitActivity layout) {
			thisLayout = new WeakReference<WaitActivity>(layout);
		}

		@Override
		public void handleMessage(Message msg) {
			WaitActivity theLayout = thisLayout.get();
			if (theLayout != null) {
				switch (msg.what) {
				// 收到设备回复的数据
				case Constant.CONNECT:
					// CONNECT carries the raw reply bytes. Only a parsed MCU value of 3 moves
					// on to the next screen; other replies just replace the stored item.
					theLayout.bytes = (byte[]) msg.obj;
					theLayout.item = StringUtil.transfer(theLayout.bytes);
					Log.i("xth", "Wait read = " + theLayout.item.print());
					if (theLayout.item.getMCU() == 3) {
						theLayout.startChangeFP();
					}
					break;
				// 连接失败
				case Constant.CONNECT_FAIL:
					if (!theLayout.hasStop)
						theLayout.startDevice();
					break;
				default:
					break;
				}
			}

		}
	}
	private byte[] bytes = new byte[Constant.BYTES];
	private DeviceConnectThread thread;
	private MyHandler handler;
	private FPItem item;
	private BluetoothService bluetoothService;
	private boolean bound = false;
	/**
	 * The thread is created only here, after binding succeeds, because it needs the service
	 * instance.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BluetoothService.BluetoothBinder binder = (BluetoothService.BluetoothBinder) service;
			bluetoothService = binder.getService();
			bound = true;
			thread = new DeviceConnectThread(WaitActivity.this, handler,
					bluetoothService);
			thread.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bound = false;
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait);
		handler = new MyHandler(this);
		MyAppalication.getInstance().addActivity(this);		
	}

	@Override
	public void onStart() {
		super.onStart();
		Intent intent = new Intent(this, BluetoothService.class);
		// bound records whether bindService accepted the request, and onDestroy uses it to decide
		// whether to unbind.
		bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A running connection thread is cancelled and interrupted before the service is unbound.
		if (thread != null && thread.isAlive()) {
			thread.cancel();
			thread.interrupt();
		}
		if (bound) {
			unbindService(connection);
			bound = false;
		}
	}

	private void startChangeFP() {
		Log.i("xth", "startChangeFp");
		hasStop = true;
		if (thread != null && thread.isAlive()) {
			thread.cancel();
			thread.interrupt();
		}
		// With no stored frequency points, the first-login setup screen opens; otherwise the
		// selection list opens.
		if (StringUtil.getFrequencyPointList(this).size() == 0)
			startActivity(new Intent(this, FirstLoginSettingActivity.class));
		else
			startActivity(new Intent(this, SelectFrequencyPointActivity.class));
		this.finish();
	}

	private void startDevice() {
		// A failure returns to the device connection screen and closes this one.
		Toast.makeText(this, "连接失败请重新尝试", Toast.LENGTH_LONG).show();
		startActivity(new Intent(this, DeviceConnectActivity.class));
		this.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the exit confirmation instead of leaving the waiting screen.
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
