/*
 * Cycles through the frequency point list without end. For each point it writes one request over
 * the Bluetooth service and forwards each reply from the shared StringUtil.list queue to the
 * handler. It runs until cancel() is called.
 */
package com.symeto.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.symeto.constant.Constant;
import com.symeto.service.BluetoothService;
import com.symeto.util.StringUtil;

import java.util.ArrayList;

/**
 * 频点切换工作线程
 *
 */
public class ChangeFPThread extends Thread
{
	private BluetoothService bluetoothService;
	private ArrayList<String> frequencyPointList;
	private Handler handler;
	/**
	 * Checked only before each point, so cancel() takes effect once the current wait ends; an
	 * interrupt just cuts one sleep short.
	 */
	private volatile boolean stop;
	private int readCount;

	public ChangeFPThread(Activity activity, Handler handler, BluetoothService bluetoothService) {
		this.handler = handler;
		this.bluetoothService = bluetoothService;
		frequencyPointList = StringUtil.getFrequencyPointList(activity);
	}
	@Override
	public void run()
	{
		Log.i("xth","ChangeFpThread run");
		for(int i=0;i< frequencyPointList.size();i++)
		{
			if(stop){
				break;
			}
			String temp=frequencyPointList.get(i);
			readCount =0;
			bluetoothService.write(StringUtil.getSendData(temp));
			// Without a reply this loop sleeps limit+1 times; a limit of 2, for example, gives
			// sleeps at readCount 0, 1 and 2.
			while (readCount <= Constant.CHANGEFP_ACTIVITY_LIMIT)
			{
				while (!StringUtil.list.isEmpty())
				{
					Message msg = handler.obtainMessage();
					msg.obj = StringUtil.list.poll();
					// REFRESH_UI tells the handler that obj holds a reply for a frequency point.
					msg.what = Constant.REFRESH_UI;
					handler.sendMessage(msg);
					// Ends the wait one sleep after replies arrive, since the post-sleep check
					// then sees a value above the limit.
					readCount = Constant.CHANGEFP_ACTIVITY_LIMIT + 1;
				}
				try
				{
					sleep(Constant.CHANGEFP_ACTIVITY_SLEEP_TIME);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				if (readCount++ > Constant.CHANGEFP_ACTIVITY_LIMIT)
				{
					break;
				}
			}
			// restart from the first frequency point after the last one
			if(i>= frequencyPointList.size()-1){
				i=-1;
			}
		}
	}
	public void cancel(){
		stop=true;
	}

}
