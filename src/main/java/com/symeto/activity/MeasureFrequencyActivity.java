/*
 * Shows live readings for one frequency point from a Bluetooth-connected meter and lets the user
 * step through the stored point list. onStart binds BluetoothService, and on connection a
 * MainThread is started with the handler and the current point; it posts MAIN_UPDATE_VALUE
 * messages carrying raw bytes. MessageHandler decodes each packet into an FPItem with
 * StringUtil.transfer and calls updateValue, which fills the text fields and the three SignalView
 * gauges and shows each reading's margin over the threshold for its QAM mode. onStop stops the
 * thread, unbinds and discards the handler, and onResume creates a new handler.
 */
package com.symeto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.symeto.constant.Constant;
import com.symeto.constant.Threshold;
import com.symeto.constant.ThresholdTable;
import com.symeto.domain.FPItem;
import com.symeto.dvbc.R;
import com.symeto.service.BluetoothService;
import com.symeto.thread.MainThread;
import com.symeto.util.Preferences;
import com.symeto.util.StringUtil;
import com.symeto.view.SignalView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 测量界面，用于显示信号强度，信号质量，线程使用
 */
public class MeasureFrequencyActivity extends Activity implements View.OnClickListener {

	private static final int BATTERY_LIMIT = 20;
	private ImageButton mLastBtn, mNextBtn;
	/**
	 * Last raw packet received from the thread, decoded into item by MessageHandler.
	 */
	private byte[] bytes = new byte[Constant.BYTES];
	private TextView mQAMText, mRateText, mberText, mCurrentFPText;
	private SignalView mIntensitySignal, mQualitySignal, mBERSignal;
	private TextView mBERText, mQualityText, mIntensityText, mScanText,
			mChangeFreqText, mParamsSettingText;
	private BluetoothService bluetoothService;

	private MainThread thread;
	private boolean bound = false;

	private ArrayList<String> fpList;

	private Handler mHandler;

	/**
	 * Position of the displayed point in fpList, used by the previous/next buttons; -1 when the
	 * point passed in is not in the list.
	 */
	private int index = 0;
	private String UNIT_DBM = " dBm";
	private String UNIT_DBUV = "dB\u03bcV";

	/**
	 * Offset between the two intensity units: adding it maps the unit-0 gauge range -97..-17 onto
	 * the other unit's 10..90.
	 */
	private float distance = 107;

	/**
	 * Latest decoded reading, also handed to ParamSettingActivity from the first bottom tab.
	 */
	private FPItem item;

	private Preferences preferences;

	private String fp;
	/**
	 * Point the thread was last told to measure; updateValue drops readings for any other point.
	 */
	private String currentFp = "";
	private ThresholdTable table;

	private static final int HINT_MAX_COUNT = 10;

	private int hintCount = 0;
	private double ber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure_frequency);

		// Falls back to an empty FPItem so later code always has an object to read and pass on.
		item = (FPItem) this.getIntent().getSerializableExtra("item");
		if (item == null) {
			item = new FPItem();
		}
		// 初始化首选项
		preferences = Preferences.getInstance(this);
		mHandler = new MessageHandler(this);
		// 获得传递过来的频率点以及频率点列表
		fp = this.getIntent().getStringExtra("frequencyPoint");
		currentFp = fp;

		fpList = StringUtil.getFrequencyPointList(MeasureFrequencyActivity.this);

		// 得到fp在频率点列表当中的位置，用于遍历
		index = fpList.indexOf(fp);

		initUI();
		// Registers with the application object, whose exit() the back-key dialog calls.
		MyAppalication.getInstance().addActivity(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// 绑定蓝牙服务
		Intent intent = new Intent(this, BluetoothService.class);
		// Holds whether the bind request was accepted; onServiceConnected sets it true again once
		// the service is reached.
		bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		table = ThresholdTable.getInstance(MeasureFrequencyActivity.this);
		// onStop nulls the handler, so it is recreated here before the next connection hands it to
		// a new thread.
		if (mHandler == null) {
			mHandler = new MessageHandler(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Asks the reader thread to stop, then interrupts it.
		if (thread != null && thread.isAlive()) {
			thread.cancel();
			thread.interrupt();

		}

		if (bound) {
			unbindService(connection);
			bound = false;
		}
		// Drops queued readings so none reach updateValue after stopping; from here until
		// onResume, mHandler is null.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;

	}

	/**
	 * 
	 * 服务连接，创建新线程读取数据
	 * 
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Assumes the service's onBind returns its BluetoothBinder.
			BluetoothService.BluetoothBinder binder = (BluetoothService.BluetoothBinder) service;
			bluetoothService = binder.getService();
			bound = true;
			// 开启新线程，连接蓝牙并且读取数据
			thread = new MainThread(MeasureFrequencyActivity.this, mHandler,
					currentFp, bluetoothService);

			thread.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only interrupts the thread; the reference stays, and onStop checks isAlive before
			// cancelling.
			bound = false;
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
		}

	};

	/**
	 * 弱引用，避免Activity内存泄漏
	 */
	static class MessageHandler extends Handler {

		/**
		 * Static class holding a weak reference, so queued messages do not keep the activity
		 * alive.
		 */
		WeakReference<MeasureFrequencyActivity> reference;

		public MessageHandler(MeasureFrequencyActivity layout) {
			reference = new WeakReference<MeasureFrequencyActivity>(layout);
		}

		public void releaseHandler() {
			reference.clear();
			reference = null;
		}

		@Override
		public void handleMessage(Message msg) {

			// Messages are ignored after releaseHandler or once the activity has been collected.
			if (reference == null) {
				return;
			}
			if (reference.get() == null)
				return;
			MeasureFrequencyActivity theLayout = reference.get();
			if (theLayout == null) {
				return;
			}
			switch (msg.what) {
			// 收到数据
			case Constant.MAIN_UPDATE_VALUE:
				// The packet is decoded and the UI refreshed here on the main thread.
				theLayout.bytes = (byte[]) msg.obj;
				theLayout.item = StringUtil.transfer(theLayout.bytes);
				Log.i("dvbc", "Main read = " + theLayout.item.print());
				theLayout.updateValue();
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {

		mLastBtn = (ImageButton) findViewById(R.id.btn_last);
		mNextBtn = (ImageButton) findViewById(R.id.btn_next);
		mCurrentFPText = (TextView) findViewById(R.id.tv_current_fp);
		mQAMText = (TextView) findViewById(R.id.tv_qam);
		mRateText = (TextView) findViewById(R.id.tv_rate);
		mberText = (TextView) findViewById(R.id.tv_ber);
		mIntensityText = (TextView) findViewById(R.id.tv_intensity_allowance);
		mQualityText = (TextView) findViewById(R.id.tv_quality_allowance);
		mBERText = (TextView) findViewById(R.id.tv_mer_allowance);
		mIntensitySignal = (SignalView) findViewById(R.id.signal_intensity);
		mQualitySignal = (SignalView) findViewById(R.id.signal_quality);
		mBERSignal = (SignalView) findViewById(R.id.signal_mer);

		mParamsSettingText = (TextView) findViewById(R.id.tv_bottom_tab01);
		mChangeFreqText = (TextView) findViewById(R.id.tv_bottom_tab02);
		mScanText = (TextView) findViewById(R.id.tv_bottom_tab03);
		if (fp != null) {

			mCurrentFPText.setText(fp + "MHz");
		} else
			mCurrentFPText.setText("0 MHz");

		mLastBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		initSignalViews();

		mParamsSettingText.setOnClickListener(this);
		mChangeFreqText.setOnClickListener(this);
		mScanText.setOnClickListener(this);

	}

	/**
	 * 初始化信号view的最小值和最大值
	 */
	private void initSignalViews() {
		// Unit 0 uses the dBm range -97..-17, and any other unit uses 10..90. updateValue calls
		// this again on each locked reading to restore the ranges that the no-signal branch
		// zeroes.
		if (preferences.getUnit() == 0) {
			if (mIntensitySignal != null) {
				mIntensitySignal.setMinSignalValue(-97.0f);
				mIntensitySignal.setMaxSignalValue(-17.0f);
				mIntensitySignal.setName("信号强度");
			}
		} else {
			if (mIntensitySignal != null) {
				mIntensitySignal.setMinSignalValue(10.0f);
				mIntensitySignal.setMaxSignalValue(90.0f);
				mIntensitySignal.setName("信号强度");
			}
		}

		if (mQualitySignal != null) {
			mQualitySignal.setMinSignalValue(0.0f);
			mQualitySignal.setMaxSignalValue(40.0f);
			mQualitySignal.setName("信号质量");
		}
		if (mBERSignal != null) {
			mBERSignal.setMinSignalValue(0);
			mBERSignal.setMaxSignalValue(10.0f);
			mBERSignal.setName("BER");
		}
	}

	/**
	 * UI更新函数
	 */
	public void updateValue() {

		// Lock 0 means no signal: the texts turn red and read "无信号", and every gauge collapses to
		// 0..0 with a zero threshold.
		if (item.getLock() == 0) {
			mQAMText.setText(Constant.QAM[item.getQAM()]);
			mQAMText.setTextColor(Color.RED);
			mQAMText.setText("无信号");
			mRateText.setText("无信号");
			mRateText.setTextColor(Color.RED);
			mberText.setText("无信号");
			mberText.setTextColor(Color.RED);
			mCurrentFPText.setText(item.getFp() + "MHz");

			mIntensitySignal.setMinSignalValue(0);
			mIntensitySignal.setMaxSignalValue(0);

			mQualitySignal.setMinSignalValue(0);
			mQualitySignal.setMaxSignalValue(0);

			mBERSignal.setMinSignalValue(0);
			mBERSignal.setMaxSignalValue(0);

			mIntensitySignal.setThresholdValue(0);
			mQualitySignal.setThresholdValue(0);
			mBERSignal.setThresholdValue(0);
		} else {
			mQAMText.setTextColor(Color.BLACK);
			mRateText.setTextColor(Color.BLACK);
			mberText.setTextColor(Color.BLACK);
			if (item == null || preferences == null) {
				return;
			}

			// Ignores a reading for a point other than the one last selected, such as one still in
			// flight after switching.
			if (!item.getFp().equals(currentFp)) {
				return;
			}
			initSignalViews();
			try {
				mQAMText.setText(Constant.QAM[item.getQAM()]);

				/**
				 * 速率小数点保留三位
				 */
				BigDecimal bdf = new BigDecimal(item.getRate() * Math.pow(10, -3));

				// BER is number × 10^-UP: number 3 and UP 5 give 3.0E-5 after rounding to 10
				// places and converting to float.
				BigDecimal bdg = new BigDecimal(item.getNumber()
						* Math.pow(10, -item.getUP()));

				mRateText.setText(bdf.setScale(3, BigDecimal.ROUND_HALF_UP)
						.toPlainString()
						+ "MS/s");
				mberText.setText(bdg.setScale(10, BigDecimal.ROUND_HALF_UP)
						.floatValue()
						+ "");
				mCurrentFPText.setText(item.getFp() + "MHz");

				// 计算QAM,阈值
				int QAMMode = Integer.parseInt(Constant.QAM[item.getQAM()]
						.split("QAM")[0]);
				Threshold th = table.getCurrentThresholdByMode(QAMMode);

				// Both branches put the reading and the threshold on one scale. Unit 0 shows
				// intensity raw and lowers the threshold by distance. The other unit raises
				// intensity by distance and keeps the threshold raw.
				if (preferences.getUnit() == 0) {
					ber = item.getNumber() * Math.pow(10, -item.getUP());
					BigDecimal bd = new BigDecimal(item.getUP());
					mIntensitySignal.setSignalValue(item.getIntensity());
					mQualitySignal.setSignalValue(item.getSNR());
					mBERSignal.setSignalValue(bd.setScale(10,
							BigDecimal.ROUND_HALF_UP).floatValue());

					// 得到对应阈值的数值
					mIntensitySignal.setThresholdValue(th
							.getIntensityThreshold() - distance);
					mQualitySignal.setThresholdValue(th.getQualityThreshold());
					mBERSignal.setThresholdValue(th.getBerThreshold());
					// The margin is the gauge value minus its threshold, rounded to one decimal:
					// 67 − 60 shows "7.0dB".
					BigDecimal bd1 = new BigDecimal(mIntensitySignal
							.getSignalValue()
							- mIntensitySignal.getThresholdValue());
					mIntensityText.setText(bd1.setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue()
							+ "dB");
					BigDecimal bd2 = new BigDecimal(mQualitySignal
							.getSignalValue()
							- mQualitySignal.getThresholdValue());
					mQualityText.setText(bd2.setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue()
							+ "dB");
					BigDecimal bd3 = new BigDecimal(mBERSignal.getSignalValue()
							- mBERSignal.getThresholdValue());
					mBERText.setText(bd3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
							+ "dB");
				} else {
					mIntensitySignal.setSignalValue(item.getIntensity()
							+ distance);
					mQualitySignal.setSignalValue(item.getSNR());
					BigDecimal bd = new BigDecimal(item.getUP());
					mBERSignal.setSignalValue(bd.setScale(10,
							BigDecimal.ROUND_HALF_UP).floatValue());

					// 得到对应阈值的数值
					mIntensitySignal
							.setThresholdValue(th.getIntensityThreshold());
					mQualitySignal.setThresholdValue(th.getQualityThreshold());
					mBERSignal.setThresholdValue(th.getBerThreshold());

				
					BigDecimal bd1 = new BigDecimal(mIntensitySignal
							.getSignalValue()
							- mIntensitySignal.getThresholdValue());
					mIntensityText.setText(bd1.setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue()
							+ "dB");
					BigDecimal bd2 = new BigDecimal(mQualitySignal
							.getSignalValue()
							- mQualitySignal.getThresholdValue());
					mQualityText.setText(bd2.setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue()
							+ "dB");
					BigDecimal bd3 = new BigDecimal(mBERSignal.getSignalValue()
							- mBERSignal.getThresholdValue());
					mBERText.setText(bd3.setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue()
							+ "dB");

				}
				

			} catch (Exception e) {
				// Any failure is printed only, so fields not yet reached keep their earlier
				// values.
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_last:
			// Steps back and wraps to the list end. With an empty list index becomes -1, and the
			// guard below skips the update.
			index--;
			if (index < 0) {
				index = fpList.size() - 1;
			}

			if (index >= 0) {
				String fp = fpList.get(index);
				mCurrentFPText.setText(fp + "MHz");
				if (thread != null && thread.isAlive()) {
					// currentFp changes only while the thread runs; otherwise just the label
					// changes, and readings are still filtered against the old point.
					thread.setFP(fp);
					currentFp = fp;
				}
			}
			break;
		case R.id.btn_next:
			// Steps forward and wraps to 0. With an empty list the guard below fails and nothing
			// changes.
			index++;
			if (index > fpList.size() - 1) {
				index = 0;
			}
			if (index <= fpList.size() - 1) {
				String fp = fpList.get(index);
				mCurrentFPText.setText(fp + "MHz");
				if (thread != null && thread.isAlive()) {
					thread.setFP(fp);
					currentFp = fp;
				}
			}
			break;

		case R.id.tv_bottom_tab01:
			Intent intent = new Intent();
			Bundle  bundle = new Bundle();
			// Hands the latest decoded reading to the settings screen.
			bundle.putSerializable("item", item);
		
			intent.setClass(this, ParamSettingActivity.class);
			intent.putExtras(bundle);
			
			startActivity(intent);

			break;

		case R.id.tv_bottom_tab02:
			Intent itent = new Intent(this, ChangeFrequencyPointActivity.class);
			startActivity(itent);
			// Unlike the other two tabs, this one also finishes the measuring screen.
			this.finish();
			break;

		case R.id.tv_bottom_tab03:
			Intent intentScan = new Intent(MeasureFrequencyActivity.this,
					FrequencyScanActivity.class);
			startActivity(intentScan);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back shows the exit prompt and is consumed, so the screen stays while the prompt is open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			creatDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * YES calls the application's exit(); NO only dismisses the prompt.
	 */
	private void creatDialog() {
		new AlertDialog.Builder(this).setMessage("确定退出app?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyAppalication.getInstance().exit();

					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).show();

	}

}
