package com.symeto.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.symeto.constant.Constant;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the DVB-C signal meter, a device that is not rebuilt here. Under Robolectric it plays
 * the meter on the app's Bluetooth socket (Robolectric hands every caller the same socket): each
 * 4-byte request 0x66, channel, channel ^ 0xFF, 0x99 gets one 20-byte little-endian reply, computed
 * from the requested channel and the signals given to it. A channel with a signal answers MCU 3 and
 * lock 3, any other channel MCU 3 and lock 0.
 */
public class MeterStandIn extends Thread {

	private final Map<Integer, int[]> signals = new ConcurrentHashMap<Integer, int[]>();
	private volatile int battery = 100;
	private volatile boolean running = true;

	public MeterStandIn() {
		setDaemon(true);
	}

	/**
	 * A signal on frequency mhz: QAM index (4 to 8 in Constant.QAM), SNR in dB, BER as number x
	 * 10^-exponent, level in dBm (-5 to -98) and symbol rate in kS/s.
	 */
	public MeterStandIn signal(int mhz, int qam, int snr, int berNumber, int berExponent, int dbm, int rate) {
		signals.put(mhz, new int[] { qam, snr, berNumber, berExponent, dbm, rate });
		return this;
	}

	public MeterStandIn battery(int percent) {
		battery = percent;
		return this;
	}

	public void finish() {
		running = false;
		interrupt();
	}

	@Override
	public void run() {
		try {
			BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:00:00")
					.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			PipedInputStream requests = shadowOf(socket).getOutputStreamSink();
			PipedOutputStream replies = shadowOf(socket).getInputStreamFeeder();
			byte[] frame = new byte[4];
			while (running) {
				try {
					// the last four bytes read; a request is answered once they form one
					System.arraycopy(frame, 1, frame, 0, 3);
					frame[3] = (byte) requests.read();
					if (frame[0] == 0x66 && frame[3] == (byte) 0x99 && (frame[1] ^ frame[2]) == (byte) 0xFF) {
						replies.write(reply(frame[1] & 0xFF));
						replies.flush();
					}
				} catch (IOException e) {
					// the app's writer thread has gone; the next screen's thread writes again
					Thread.sleep(20);
				}
			}
		} catch (Exception e) {
			// finished
		}
	}

	private byte[] reply(int channel) {
		int index = channel - 6;
		int[] signal = index >= 0 && index < Constant.FP_CHANNEL.length ? signals.get(Constant.FP_CHANNEL[index]) : null;
		ByteBuffer reply = ByteBuffer.allocate(Constant.BYTES).order(ByteOrder.LITTLE_ENDIAN);
		reply.put(0, (byte) 0x66);
		reply.put(1, (byte) channel);
		reply.put(2, (byte) (signal == null ? 0x03 : 0x33));
		if (signal != null) {
			reply.put(3, (byte) signal[0]);
			reply.putInt(4, signal[1]);
			reply.put(8, (byte) signal[2]);
			reply.put(10, (byte) signal[3]);
			reply.putShort(12, (short) Constant.INTENSITY[-signal[4] - 5]);
			reply.putInt(14, signal[5]);
		}
		reply.put(18, (byte) battery);
		reply.put(19, (byte) 0x99);
		return reply.array();
	}
}
