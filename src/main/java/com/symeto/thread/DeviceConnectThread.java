package com.symeto.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.symeto.constant.Constant;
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
		for(int i=0;i<Constant.DEVICE_ACTIVITY_LIMIT;i++) {
			bluetoothService.write(StringUtil.getSendData("115"));
			readCount = 0;
			Log.i("xth", "Wait write ");
			while (readCount <= Constant.DEVICE_ACTIVITY_EACH_LIMIT) {
				while (!StringUtil.list.isEmpty()) {
					Log.i("xth", "notEmpty");
					Message msg = handler.obtainMessage();
					msg.obj = StringUtil.list.poll();
					msg.what = Constant.CONNECT;
					handler.sendMessage(msg);
					// Any reply ends the thread after one more sleep, so CONNECT_FAIL is never sent.
					readCount = Constant.DEVICE_ACTIVITY_EACH_LIMIT + 1;
				}
				try {
					sleep(Constant.DEVICE_ACTIVITY_SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (readCount++ > Constant.DEVICE_ACTIVITY_EACH_LIMIT) {
					return;
				}
			}
		}
		// CONNECT_FAIL means no reply after all ten tries. stop only suppresses it; it does not cut
		// the tries short.
		if(!stop) {
			Message msg = handler.obtainMessage();
			msg.what = Constant.CONNECT_FAIL;
			handler.sendMessage(msg);
		}
	}
	public void cancel(){
		stop=true;
	}
}
