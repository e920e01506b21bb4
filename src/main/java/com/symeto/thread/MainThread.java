/*
 * Measures one frequency point over and over until cancel() is called. Each round writes the
 * request for fp over the Bluetooth service, then forwards replies from the shared StringUtil.list
 * queue to the handler as MAIN_UPDATE_VALUE, waiting at most MAIN_LIMIT+1 sleeps.
 */
package com.symeto.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.symeto.constant.Constant;
import com.symeto.service.BluetoothService;
import com.symeto.util.StringUtil;

/**
 * 测量工作线程
 *
 */
public class MainThread extends Thread
{

	private BluetoothService bluetoothService;
	private Handler handler;
	private String fp;
	private volatile boolean stop;
	private int readCount=0;

	public MainThread(Activity activity, Handler handler, String fp, BluetoothService bluetoothService){
		this.handler=handler;
		this.fp=fp;
		this.bluetoothService = bluetoothService;
	}
	/**
	 * fp is read at the start of each round, so a new value applies from the next write onward.
	 */
	public void setFP(String fp){
		this.fp=fp;
	}
	
	@Override
	public void run()
	{
		while(!stop){
			readCount=0;
			bluetoothService.write(StringUtil.getSendData(fp));
			while (readCount <= Constant.MAIN_LIMIT)
			{
				while (!StringUtil.list.isEmpty())
				{
					Message msg = handler.obtainMessage();
					msg.obj = StringUtil.list.poll();
					msg.what = Constant.MAIN_UPDATE_VALUE;
					handler.sendMessage(msg);
					// Ends the wait one sleep after replies arrive.
					readCount = Constant.MAIN_LIMIT + 1;
				}
				try
				{
					sleep(Constant.MAIN_SLEEP_TIME);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				if (readCount++ > Constant.MAIN_LIMIT)
				{
					break;
				}
			}
		}
	}
	public void cancel(){
		stop=true;
	}
}
