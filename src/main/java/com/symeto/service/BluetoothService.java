package com.symeto.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.symeto.constant.Constant;
import com.symeto.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps the serial (RFCOMM) link to the meter. Started with the meter's "MAC" extra, it connects
 * off the main thread; a reader thread then puts every 20-byte reply into StringUtil.list. The
 * screens bind to it and send their requests through write().
 */
public class BluetoothService extends Service {

	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final IBinder binder = new BluetoothBinder();
	private BluetoothSocket socket;
	private OutputStream outputStream;

	public class BluetoothBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String mac = intent.getStringExtra("MAC");
		new Thread(new Runnable() {
			@Override
			public void run() {
				connectAndRead(mac);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void connectAndRead(String mac) {
		try {
			socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
					.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
			socket.connect();
			outputStream = socket.getOutputStream();
			InputStream inputStream = socket.getInputStream();
			while (true) {
				byte[] reply = new byte[Constant.BYTES];
				int length = 0;
				while (length < Constant.BYTES) {
					int read = inputStream.read(reply, length, Constant.BYTES - length);
					if (read < 0) {
						return;
					}
					length += read;
				}
				StringUtil.list.add(reply);
			}
		} catch (IOException e) {
			Log.e("BluetoothService", "link to " + mac + " ended: " + e.getMessage());
		}
	}

	/**
	 * Sends one request to the meter; it is dropped while the link is not up yet.
	 */
	public void write(byte[] data) {
		try {
			if (outputStream != null) {
				outputStream.write(data);
			}
		} catch (IOException e) {
			Log.e("BluetoothService", "write failed: " + e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.e("BluetoothService", "close failed: " + e.getMessage());
		}
	}
}
