/*
 * Runs a scan over a frequency range and lets the user keep chosen results. onCreate sets up an
 * empty result list and its adapter, then shows FrequencyScanDialog. The range arrives later
 * through setFrequencyRange, which sets the progress bar's maximum and binds BluetoothService. The
 * scan thread is only created once the service connects. MyHandler updates the bar for every reply
 * and lists each new locked frequency. Taps toggle row positions in index, and confirm saves the
 * selected values into the stored list, under a ten-entry limit, before moving to
 * ChangeFrequencyPointActivity. onDestroy stops a live thread and unbinds the service.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.symeto.adapter.FrequencyScanAdapter;
import com.symeto.constant.Constant;
import com.symeto.dialog.FrequencyScanDialog;
import com.symeto.domain.FPItem;
import com.symeto.dvbc.R;
import com.symeto.listener.FrequencyScanListener;
import com.symeto.service.BluetoothService;
import com.symeto.thread.FrequencyScanThread;
import com.symeto.util.Preferences;
import com.symeto.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Scans a frequency range through FrequencyScanThread over BluetoothService. Replies arrive on the
 * handler as SCAN, and the end of the scan as SCAN_ACTIVITY_COMPLETE.
 */
public class FrequencyScanActivity extends Activity implements View.OnClickListener, FrequencyScanListener, AdapterView.OnItemClickListener {
	
	private FrequencyScanAdapter adapter;
	private ProgressBar progressBar;
	private ListView list;
	private TextView confirm;
	private TextView cancel;
	private TextView range;
	private Preferences preferences;
	/**
	 * Total step count for the current range, from StringUtil.getCountFromRange. It is the bar's
	 * maximum and also the value the bar is filled to in complete().
	 */
	private int count;
	private int num;//扫描次数
	private ArrayList<String> items;
	private FrequencyScanDialog dialog;
	private ArrayList<String> frequencyPointList;
	
	/**
	 * These defaults only matter if the thread starts before setFrequencyRange runs. Since binding
	 * happens inside setFrequencyRange, the thread normally gets the range the dialog supplied.
	 */
	private int start = 115;
	private int end = 858;//扫描范围
	
	/**
	 * Holds the latest SCAN payload and is replaced on every message.
	 */
	private byte[] bytes = new byte[Constant.BYTES];//扫描返回的数据
	private Handler handler;
	private FrequencyScanThread thread;
	private FPItem item;//解析过的扫描结果
	
	private BluetoothService bluetoothService;//蓝牙连接服务
	private boolean bound = false;//主要用来判断蓝牙连接是否绑定
	/**
	 * Holds positions in frequencyPointList, not the frequency values, in the order the rows were
	 * toggled on.
	 */
	private ArrayList<Integer> index = new ArrayList<Integer>();//选中的频点位置集合
	/**
	 * Each connection creates and starts a new FrequencyScanThread, using the handler and whatever
	 * start and end are set at that moment.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			BluetoothService.BluetoothBinder binder = (BluetoothService.BluetoothBinder) service;//获取服务端的bindService返回的IBinder
			bluetoothService = binder.getService();//获取服务实例
			bound = true;
			
			thread = new FrequencyScanThread(FrequencyScanActivity.this, handler, start, end, bluetoothService);
			thread.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// On disconnect a running thread is interrupted, but the thread field keeps its
			// reference.
			bound = false;
			if(null != thread){
				if (thread.isAlive()) {
					thread.interrupt();
				}
			}
		}
	};

	/**
	 * avoid handler leak
	 */	
	protected static class MyHandler extends Handler {
		/**
		 * The activity is held only weakly, so a message that arrives after the activity has been
		 * collected, or after releaseHandler, is dropped rather than touching a dead page.
		 */
		WeakReference<FrequencyScanActivity> reference;
		MyHandler(FrequencyScanActivity layout) {
			reference = new WeakReference<FrequencyScanActivity>(layout);
		}
		
		/**
		 * Once the reference is cleared and set to null, handleMessage ignores every later
		 * message.
		 */
		public void releaseHandler(){
			if(null != reference){
				reference.clear();
				reference = null;
			}
		}
		
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (null != reference) {
				FrequencyScanActivity theLayout = reference.get();
				if (theLayout != null) {
					switch (message.what) {
					case Constant.SCAN:
						// num goes up once per reply whether or not the reply is kept, so the bar
						// follows the replies received against count. Only a reply whose getLock()
						// returns 3 and whose fp is not yet in the list gets added.
						theLayout.bytes = (byte[])message.obj;
						theLayout.item = StringUtil.transfer(theLayout.bytes);
						Log.i("xth","scan = "+theLayout.item.print());
						theLayout.num = theLayout.num + 1;
						theLayout.progressBar.setProgress(theLayout.num);
						if ((!theLayout.frequencyPointList.contains(theLayout.item.getFp()))
								&& (theLayout.item.getLock() == 3)) {
							theLayout.frequencyPointList.add(theLayout.item.getFp());
							// The adapter is given the same list that was just appended to, then
							// redrawn.
							theLayout.adapter.setItems(theLayout.frequencyPointList);
							theLayout.adapter.notifyDataSetChanged();
						}
						break;
					case Constant.SCAN_ACTIVITY_COMPLETE:
						theLayout.complete();
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frequency_scan);
		preferences = Preferences.getInstance(FrequencyScanActivity.this);
		progressBar = (ProgressBar) findViewById(R.id.frequency_scan_progressbar);
		list = (ListView) findViewById(R.id.frequency_scan_listview);
		confirm = (TextView) findViewById(R.id.frequency_scan_confirm);
		cancel = (TextView) findViewById(R.id.frequency_scan_cancel);
		range = (TextView) findViewById(R.id.frequency_scan_range);
		
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		list.setOnItemClickListener(this);
		
		// The handler is created before the dialog is shown, because the thread started after
		// binding needs it.
		handler = new MyHandler(this);
		
		frequencyPointList = new ArrayList<String>();
		adapter = new FrequencyScanAdapter(FrequencyScanActivity.this, frequencyPointList);
		list.setAdapter(adapter);//频点扫描列表
	
		dialog = new FrequencyScanDialog(FrequencyScanActivity.this, FrequencyScanActivity.this);
		dialog.show();//扫描范围对话框
		
		// The stored list is read once here, and saveFrequencyPoint appends to this copy before
		// saving it.
		items = StringUtil.getFrequencyPointList(FrequencyScanActivity.this);//频点值列表
		MyAppalication.getInstance().addActivity(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frequency_scan_confirm:
			// Selected positions are saved in the order they were toggled. Any point that is
			// already stored, or that comes after the stored count reaches ten, is skipped with a
			// toast. The positions stay valid because frequencyPointList only ever grows.
			if (index.size() > 0) {
				for (int position : index) {
					saveFrequencyPoint(frequencyPointList.get(position));
				}
			}
			startActivity(new Intent(FrequencyScanActivity.this, ChangeFrequencyPointActivity.class));
			finish();
			break;
		case R.id.frequency_scan_cancel:
			Intent intent = new Intent(FrequencyScanActivity.this,
					ChangeFrequencyPointActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	public void setFrequencyRange(int start, int end) {
		this.start = start;
		this.end = end;
		// The bar max is the step count for the range, and num counts SCAN replies toward it.
		count = StringUtil.getCountFromRange(start, end);
		progressBar.setMax(count);
		range.setText("起始值：" + start + " ；终止值：" + end);
		
		Intent intent = new Intent(this, BluetoothService.class);
		// The result of bindService is kept in bound, so onDestroy knows whether unbinding is
		// needed.
		bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);//绑定蓝牙连接		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != thread) {
			if (thread.isAlive()) {
				// A live thread gets both cancel() and interrupt().
				thread.cancel();
				thread.interrupt();
			}
		}
		// bound turns true once the service is bound, so a binding still waiting for its
		// connection is released too.
		if (bound) {
			unbindService(connection);
			bound = false;
		}
	}

	/**
	 * Unlike the version in FrequencyPointActivity, this one checks for a duplicate before
	 * checking the limit and does not refresh any list. Non-numeric values are ignored without any
	 * message.
	 */
	public void saveFrequencyPoint(String str) {
		if (StringUtil.isNumeric(str)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			Iterator<String> iterator = items.iterator();
			while (iterator.hasNext()) {
				String temp = iterator.next();
				if (temp.equals(str)) {
					Toast.makeText(FrequencyScanActivity.this, "该频点值已存在", Toast.LENGTH_LONG).show();// 该频点值已存在
					return;
				}
			}
			// The limit comes from stored data through StringUtil, so points saved earlier in this
			// same confirm loop count toward the ten.
			if (StringUtil.getFrequencyPointNumber(this) >= 10) {
				Toast.makeText(FrequencyScanActivity.this, "已存储10个频点值", Toast.LENGTH_LONG).show();
				return;
			}
			items.add(str);
			
			StringUtil.saveFrequencyPointList(FrequencyScanActivity.this, items);
		}
	}
	
	/**
	 * The bar is filled to count even if fewer replies than count came in.
	 */
	private void complete(){
		Toast.makeText(FrequencyScanActivity.this, "扫描完毕", Toast.LENGTH_LONG).show();//扫描完毕
		progressBar.setProgress(count);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (index.contains(position)) {
			// Integer.valueOf forces removal by value. With index [2, 5], tapping row 5 removes
			// the element 5 rather than trying to remove the element at position 5.
			index.remove(Integer.valueOf(position));
		} else {
			index.add(position);
		}
		adapter.setIndex(index);
		adapter.notifyDataSetChanged();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is consumed and shows the exit prompt, and the scan keeps running while the prompt
		// is open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			creatDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 退出程序
	 */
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
