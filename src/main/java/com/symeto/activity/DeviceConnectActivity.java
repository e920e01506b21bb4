/*
 * Entry screen. It briefly shows a welcome image and checks a server for a newer app version on a
 * background thread. It makes sure Bluetooth is on, then lists paired devices plus unpaired
 * devices found by discovery. Picking a row starts BluetoothService with that device's MAC and
 * moves on to WaitActivity. One receiver handles both the found-device and discovery-finished
 * broadcasts; it is registered in onCreate and unregistered in onDestroy.
 */
package com.symeto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.symeto.dvbc.R;
import com.symeto.service.BluetoothService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceConnectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	// 手机蓝牙开启请求码
	private static final int ENABLE_BLUETOOTH_DEVICE = 1003;
	/**
	 * Used only to hide the welcome image after a delay on the main thread.
	 */
	private Handler handler;
	private TextView mScanText;
	private ListView mDeviceList;
	private ArrayAdapter<String> mDeviceArrayAdapter;
	private ProgressBar mProgressBar;
	private BluetoothAdapter mBtAdapter;
	private ImageView welcom;

	/**
	 * These static fields are written by onCreate and by the update thread, and read when the
	 * update alert text is built.
	 */
	public static int verCode_Current;// 当前版本号
	public static String verName_Current;// 当前版本名称
	public static int verCode_New;// 新版本号
	public static String verName_New;// 新版本名称
	/**
	 * Runs the version check started by getServerVer; nothing joins or stops it.
	 */
	public Thread updateThread;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置返回码位0
		setResult(Activity.RESULT_CANCELED);
		setContentView(R.layout.activity_device_connect);
		handler = new Handler();
		MyAppalication.getInstance().addActivity(this);

		// 初始化
		mScanText = (TextView) findViewById(R.id.tv_scan);
		mDeviceList = (ListView) findViewById(R.id.list_paired_devices);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_scan);
		welcom = (ImageView) findViewById(R.id.welcom);
		// A flag of 1 hides the welcome image at once; any other value, including a missing extra
		// (0), hides it after 3000 ms.
		if (getIntent().getIntExtra("flag", 0) == 1)
		{
			welcom.setVisibility(View.GONE);
		}
		else
		{
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					welcom.setVisibility(View.GONE);
				}
			}, 3000);
		}
		// Falls back to -1 for the code and "" for the name when the package lookup fails.
		verCode_Current = getVerCode(DeviceConnectActivity.this);
		verName_Current = getVerName(DeviceConnectActivity.this);
		getServerVer();
		mScanText.setOnClickListener(this);
		// get the local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// 如果没有找到，则退出app
		if (mBtAdapter == null)
		{
			Toast.makeText(this, R.string.none_bluetooth_found, Toast.LENGTH_LONG).show();
			// Returns before the receiver is registered; onDestroy checks mBtAdapter for null, so
			// it skips unregistering in this case.
			finish();
			return;
		}
		// 检查手机蓝牙是否开启
		if (mBtAdapter != null && !mBtAdapter.isEnabled())
		{
			// 开启蓝牙
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Bluetooth is not enable;request for enable bluetooth;show the result
			startActivityForResult(enableBtIntent, ENABLE_BLUETOOTH_DEVICE);
		}

		// 注册连接信标广播接收器
		registerBluetoothReceiver();

		// Each row is the string "name\naddress"; onItemClick depends on the address being last.
		mDeviceArrayAdapter = new ArrayAdapter<String>(this, R.layout.list_device_item);
		mDeviceArrayAdapter.clear();
		mDeviceList.setAdapter(mDeviceArrayAdapter);
		mDeviceList.setOnItemClickListener(this);
		// 默认查找已配对的设备
		doFindPairedDevices();
	}

	/**
	 * 获得当前版本号
	 */
	private static int getVerCode(Context context)
	{
		int verCode = -1;
		try
		{
			// Looks up a fixed package name rather than this context's own package.
			verCode = context.getPackageManager().getPackageInfo("com.dvb.dectector", 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("getVerCode", e.getMessage());
		}
		return verCode;
	}

	/**
	 * 获得当前版本名称
	 */
	private static String getVerName(Context context)
	{
		String verName = "";
		try
		{
			verName = context.getPackageManager().getPackageInfo("com.dvb.dectector", 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("getVerName", e.getMessage());
		}
		return verName;
	}

	/**
	 * 获取最新版本信息
	 */
	private boolean getServerVer()
	{
		try
		{
			Log.i("updateInfo", "进入getServerVer方法1");
			// 通过线程取得最新版本信息
			updateThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Log.i("updateInfo", "进入getServerVer方法2");
						// 服务器上的版本信息文件ver.json; the "update.server" setting overrides the host
						String verjson = "http://" + System.getProperty("update.server", "203.0.113.10") + "/APP/ver.json";
						// readParse returns only the bytes it managed to read; an empty body makes
						// the JSONArray constructor throw, and the catch below logs that.
						byte[] data = readParse(verjson);
						Log.i("updateInfo", "dataLength="+String.valueOf(data.length));
						// Expects a JSON array whose first object carries verName and verCode; any
						// later elements are ignored.
						JSONArray array = new JSONArray(new String(data));
						Log.i("updateInfo", "verLength="+String.valueOf(array.length()));
						if (array.length() > 0)
						{
							JSONObject obj = array.getJSONObject(0);
							verName_New = obj.getString("verName");
							verCode_New = obj.getInt("verCode");
							Log.i("updateInfo", "verName=" + verName_New + ";verCode=" + String.valueOf(verCode_New));
						}
						// When the array is empty, verCode_New keeps whatever value it held before
						// (0 if never set), so no alert is shown for that case.
						if (verCode_New > verCode_Current)
						{
							Log.i("updateInfo", "verName=" + verName_New + ";verCode=" + String.valueOf(verCode_New));
							// Gives this thread its own Looper so the dialog can be built here;
							// loop() blocks until the dismiss listener in createAlert quits it,
							// which ends the thread.
							Looper.prepare();
							createAlert("检测到新版本", "已更新到" + DeviceConnectActivity.verName_New+"版本。\n请到联盟网站下载新版本安装包。");
							Looper.loop();
						}
					}
					catch (Exception e)
					{
						Log.i("updateInfo", e.getMessage());
					}
				}
			});
			updateThread.start();
		}
		catch (Exception e1)
		{
			Toast.makeText(this, "获取版本信息失败，请检查网络连接。", Toast.LENGTH_LONG).show();
		}
		// Always returns true; the check's real outcome arrives only through the thread, and this
		// catch covers only thread creation and start.
		return true;
	}

	/**
	 * Updating Alert
	 */
	private void createAlert(String strTitle, String strMsg)
	{
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle(strTitle).setMessage(strMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Marks the result as OK with the original intent, in contrast to the
						// CANCELED default set in onCreate.
						setResult(Activity.RESULT_OK, getIntent());
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					public void onDismiss(DialogInterface dialog)
					{
						// the update thread's looper ends with the alert
						Looper.myLooper().quit();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 获取网络信息
	 */
	public static byte[] readParse(String urlPath) throws Exception
	{
		Log.i("readParse", "1");
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		Log.i("readParse", "2");
		InputStream inStream = null;
		// The response is copied through this 1024-byte buffer, one chunk per read.
		byte[] data = new byte[1024];
		try
		{
			URL url = new URL(urlPath);
			// 建立连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			Log.i("readParse", conn.toString());
			try
			{
				inStream = conn.getInputStream();
			}
			catch (Exception e)
			{
				Log.e("readParse", e.getMessage());
			}
			Log.i("readParse", "4");

			int len = 0;
			// 读取输入数据流
			while ((len = inStream.read(data)) != -1)
			{
				// Writes only the len bytes that the read filled, so a short final chunk adds no
				// stale buffer bytes.
				outStream.write(data, 0, len);
			}
			Log.i("readParse", "5");
			inStream.close();
			Log.i("readParse", "6");
		}
		catch (Exception e)
		{

		}
		// Returns everything gathered so far; because the exceptions are caught above, any failure
		// yields a partial or empty array instead of throwing.
		return outStream.toByteArray();
	}

	/**
	 * 添加扫描蓝牙信标广播接收器
	 */
	private void registerBluetoothReceiver()
	{
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered for both actions, and onReceive tells them apart by the
		// intent's action.
		this.registerReceiver(mReceiver, filter);
		// Register for broadcasts when discovery has finished
		IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter1);
	}

	/**
	 * 扫描蓝牙方法
	 */
	private void doScan()
	{
		// 按键禁用
		mScanText.setClickable(false);
		// 进度条开启
		mProgressBar.setVisibility(View.VISIBLE);
		// 如果正在进行蓝牙扫描，结束掉以下扫描
		if (mBtAdapter.isDiscovering())
		{
			// An ongoing discovery is cancelled first, so that startDiscovery begins a fresh pass.
			mBtAdapter.cancelDiscovery();
		}
		// 开启蓝牙扫描
		// Discovery can't start while Bluetooth is off; the button and bar are then restored.
		if (!mBtAdapter.startDiscovery())
		{
			mScanText.setClickable(true);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		// The list is rebuilt from paired devices; the receiver then inserts newly found devices
		// above them.
		mDeviceArrayAdapter.clear();
		// 查找已配对的蓝牙信标
		doFindPairedDevices();
	}

	/**
	 * 查找已配对的蓝牙信标
	 */
	private void doFindPairedDevices()
	{
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		ArrayList<BluetoothDevice> alist = new ArrayList<BluetoothDevice>();
		if (pairedDevices.size() > 0)
		{
			for (Iterator<BluetoothDevice> iterator = pairedDevices.iterator(); iterator.hasNext();)
			{
				BluetoothDevice device = iterator.next();
				alist.add(device);
			}
			// Adds devices in the reverse of the set's iteration order, which the set itself does
			// not define.
			for (int i = alist.size() - 1; i >= 0; i--)
			{
				BluetoothDevice device = alist.get(i);
				mDeviceArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
		else
		{
			// This placeholder row is removed by the receiver when a device is found, and
			// onItemClick ignores taps on it.
			String noDevices = getResources().getText(R.string.none_found).toString();
			mDeviceArrayAdapter.add(noDevices);
		}
	}

	// 蓝牙广播接收器，对蓝牙扫描结果进行处理
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// 如果蓝牙扫描发现并返回结果
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// If the device is not paired, display it in the listview
				if (device.getBondState() != BluetoothDevice.BOND_BONDED)
				{
					// 得到列表项的内容
					String text = device.getName() + "\n" + device.getAddress();
					// 将没有找到移除掉
					mDeviceArrayAdapter.remove(getResources().getText(R.string.none_found).toString());
					// 重复项设备处理
					int i = 0;
					// A linear duplicate search; when no row equals text, i ends equal to getCount
					// and the insert below runs.
					for (; i < mDeviceArrayAdapter.getCount(); i++)
					{
						if (text.equals(mDeviceArrayAdapter.getItem(i)))
						{
							break;
						}
					}
					// 如果没有找到重复项，则将该设备信息写在列表最前面
					if (i == mDeviceArrayAdapter.getCount())
					{
						// When the device is not listed yet, it goes on top; devices found before
						// and the paired devices stay below it.
						mDeviceArrayAdapter.insert(text, 0);
					}
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				// 按键启用
				mScanText.setClickable(true);
				// 进度条消隐
				mProgressBar.setVisibility(View.INVISIBLE);
				// 显示没有找到蓝牙信标记页面
				String noDevices = getResources().getText(R.string.none_found).toString();
				// 如果数组长度为0，则加载“没有找到设备”提示
				if (mDeviceArrayAdapter.getCount() == 0)
				{
					// Shows the placeholder only when discovery ends with no rows at all, so an
					// earlier paired list is kept.
					mDeviceArrayAdapter.add(noDevices);
				}
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mBtAdapter != null)
		{
			// Discovery and unregistering happen only when an adapter exists, which matches the
			// path that registered the receiver in onCreate.
			mBtAdapter.cancelDiscovery();
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * 点击“扫描”按钮，执行“扫描”动作
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_scan:
			// 开启扫描方法
			doScan();
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the answer to the enable-Bluetooth request made in onCreate.
		if (ENABLE_BLUETOOTH_DEVICE == requestCode)
		{
			if (resultCode == RESULT_OK)
			{
				// 启动扫描
				doScan();
			}
			else
			{
				// When the user declines, no scan starts and the list keeps whatever
				// doFindPairedDevices produced in onCreate.
				Toast.makeText(this, R.string.bluetooth_hint, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// 停止查找设备
		mBtAdapter.cancelDiscovery();
		// 获取数组指定位置的信息
		String info = ((TextView) view).getText().toString();
		// 没有找到时不进行处理，不为空时继续执行下面的程序
		if (!getResources().getText(R.string.none_found).toString().equals(info))
		{
			// MAC地址，由于信标名字不唯一，连接的依照MAC地址
			String address = info.substring(info.length() - 17);
			// The address is the last 17 characters of the row, which is the length of a
			// colon-separated MAC such as 00:11:22:33:44:55; the service receives it as the MAC
			// extra.
			Intent intent = new Intent(DeviceConnectActivity.this, BluetoothService.class);
			intent.putExtra("MAC", address);
			startService(intent);
			startActivity(new Intent(DeviceConnectActivity.this, WaitActivity.class));
			finish();
		}
	}

	// 用户按下返回键后调用该方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// Same as the other screens: back asks before quitting the whole app instead of just
			// closing this screen.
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
		new AlertDialog.Builder(DeviceConnectActivity.this).setMessage("确定退出app?")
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

}
