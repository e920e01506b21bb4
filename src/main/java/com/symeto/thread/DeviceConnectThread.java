package com.symeto.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.symeto.service.BluetoothService;
import com.symeto.util.StringUtil;

public class DeviceConnectThread extends Thread
{
	private BluetoothService bluetoothService;
	private Handler handler;
	private volatile boolean stop;
	private int readCount;

	public DeviceConnectThread(Activity activity, Handler handler, BluetoothService bluetoothService){
		this.handler = handler;
		this.bluetoothService = bluetoothService;
	}
	@Override
	public void run()
	{
		// Sends "115" up to ten times, waiting about four seconds each time.
		for(int i=0;i<10;i++) {
			bluetoothService.write(StringUtil.getSendData("115"));
			readCount = 0;
			Log.i("xth", "Wait write ");
			while (readCount <= 3) {
				while (!StringUtil.list.isEmpty()) {
					Log.i("xth", "notEmpty");
					Message msg = handler.obtainMessage();
					msg.obj = StringUtil.list.poll();
					msg.what = 100;
					handler.sendMessage(msg);
					// Any reply ends the thread after one more sleep, so 101 is never sent.
					readCount = 4;
				}
				try {
					sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (readCount++ > 3) {
					return;
				}
			}
		}
		// 101 means no reply after all ten tries. stop only suppresses it; it does not cut the
		// tries short.
		if(!stop) {
			Message msg = handler.obtainMessage();
			msg.what = 101;
			handler.sendMessage(msg);
		}
	}
	public void cancel(){
		stop=true;
	}
}
