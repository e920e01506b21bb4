/*
 * Steps through a frequency range, sending one request per frequency over the Bluetooth service
 * and forwarding each reply from the shared StringUtil.list queue to the handler as SCAN. Each
 * frequency comes from StringUtil.getNextFrequency on the current value, and StringUtil.addOne
 * advances it after the reply wait. The loop ends on cancel(), on a null frequency, or after
 * getCountFromRange(start, end) steps.
 */
package com.symeto.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.symeto.constant.Constant;
import com.symeto.service.BluetoothService;
import com.symeto.util.StringUtil;

/**
 * 频点扫描工作线程
 *
 */
public class FrequencyScanThread extends Thread
{
	private BluetoothService bluetoothService;
	private Activity activity;
	private Handler handler;
	private int start;
	private int end;
	private volatile boolean stop;
	private int readCount;
	public FrequencyScanThread(Activity activity,Handler handler,int start,int end, BluetoothService bluetoothService){
		this.activity=activity;
		this.handler=handler;
		this.start=start;
		this.end=end;
		this.bluetoothService = bluetoothService;
	}
	@Override
	public void run()
	{
		Log.i("xth", "scan thread run");
		// Begins from start as a string, which passes through getNextFrequency before the first
		// send.
		String temp=String.valueOf(start);
		// The count is recomputed on every pass, but start and end never change, so it stays the
		// same.
		for(int i=0;i<StringUtil.getCountFromRange(start,end);i++){

			if(stop){
				break;
			}
			// A null result stops the scan after a one-second pause, without sending
			// SCAN_ACTIVITY_COMPLETE.
			temp=StringUtil.getNextFrequency(temp);
			if(temp!=null){
				readCount=0;
				bluetoothService.write(StringUtil.getSendData(temp));
				while (readCount <= Constant.SCAN_ACTIVITY_LIMIT)
				{
					while (!StringUtil.list.isEmpty())
					{
						Message msg = handler.obtainMessage();
						msg.obj = StringUtil.list.poll();
						msg.what = Constant.SCAN;
						handler.sendMessage(msg);
						// A reply ends the wait after one more sleep rather than after up to
						// SCAN_ACTIVITY_LIMIT+1 sleeps.
						readCount = Constant.SCAN_ACTIVITY_LIMIT + 1;
					}
					try
					{
						sleep(Constant.SCAN_ACTIVITY_SLEEP_TIME);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					if (readCount++ > Constant.SCAN_ACTIVITY_LIMIT)
					{
						break;
					}
				}
				// SCAN_ACTIVITY_COMPLETE marks the last frequency in the range as done.
				if(i>=StringUtil.getCountFromRange(start,end)-1){
					handler.sendEmptyMessage(Constant.SCAN_ACTIVITY_COMPLETE);
					break;
				}
				temp=StringUtil.addOne(temp);
			}else {
				try
				{
					sleep(Constant.SCAN_ACTIVITY_SLEEP_TIME);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	}
	public void cancel(){
		stop=true;
	}
}
