/*
 * Covers DeviceConnectActivity, which launch() must open: the welcome image, the list of paired
 * and discovered devices, no adapter, an adapter that is off, and the update check against the
 * served version. The adapter is enabled unless a test turns it off.
 */
package com.symeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.symeto.activity.DeviceConnectActivity;
import com.symeto.dvbc.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

public class DeviceConnectActivityTest extends AppHost {

	/**
	 * Reads the adapter's item rather than the row view; each item is a name, a newline and the
	 * address.
	 */
	private static String item(Activity activity, int position) {
		return (String) ((ListView) activity.findViewById(R.id.list_paired_devices)).getAdapter().getItem(position);
	}

	@Test
	public void startShowsWelcomeThenListsPairedMeter() throws Exception {
		pairMeter();
		Activity start = launch();
		assertTrue(start instanceof DeviceConnectActivity);
		assertEquals(View.VISIBLE, start.findViewById(R.id.welcom).getVisibility());
		// Moves the main looper's clock on 3 s; the welcome image must be gone by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, start.findViewById(R.id.welcom).getVisibility());
		assertEquals("DVB-C Meter\n" + MAC, item(start, 0));
	}

	@Test
	public void noPairedDeviceShowsNoneFound() throws Exception {
		Activity start = launch();
		// With no bonded device the list still holds one item, the none_found text.
		assertEquals(start.getString(R.string.none_found), item(start, 0));
	}

	@Test
	public void noAdapterToastsAndFinishes() throws Exception {
		// Robolectric then gives no default adapter, and the screen must toast and finish.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Activity start = launch();
		assertEquals(start.getString(R.string.none_bluetooth_found), ShadowToast.getTextOfLatestToast());
		assertTrue(start.isFinishing());
	}

	/** As on Android, discovery can't start while the adapter is off. */
	@Implements(BluetoothAdapter.class)
	public static class AdapterOffCantDiscover extends ShadowBluetoothAdapter {
		@Implementation
		protected boolean startDiscovery() {
			// Only an enabled adapter reaches the normal shadow discovery; otherwise false is
			// returned and nothing is discovering.
			return isEnabled() && super.startDiscovery();
		}
	}

	@Test
	@Config(shadows = AdapterOffCantDiscover.class)
	public void adapterOffAsksToEnableThenScansOrHints() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity start = launch();
		// The screen asked to enable Bluetooth through startActivityForResult; the test answers
		// that request by hand.
		Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// First the user declines: a hint toast, no discovery, and tapping scan leaves the bar
		// hidden and the button usable.
		shadowOf(start).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(start.getString(R.string.bluetooth_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		click(start, R.id.tv_scan);
		assertEquals(View.INVISIBLE, start.findViewById(R.id.progressBar_scan).getVisibility());
		assertTrue(start.findViewById(R.id.tv_scan).isClickable());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Then the adapter is on and the request returns OK, which must start discovery and show
		// the bar.
		shadowOf(start).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertEquals(View.VISIBLE, start.findViewById(R.id.progressBar_scan).getVisibility());
	}

	@Test
	public void scanListsFoundDeviceOnceAndHidesBarWhenDiscoveryEnds() throws Exception {
		pairMeter();
		Activity start = launch();
		click(start, R.id.tv_scan);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertEquals(View.VISIBLE, start.findViewById(R.id.progressBar_scan).getVisibility());
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
		shadowOf(found).setName("Other");
		BluetoothDevice second = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("77:55:44:33:22:11");
		shadowOf(second).setName("Second");
		// found is sent twice to check it is listed only once. The expected order puts the latest
		// device first and the paired meter last, three items in all.
		for (BluetoothDevice device : new BluetoothDevice[] { found, found, second }) {
			start.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			idle();
		}
		assertEquals(3, ((ListView) start.findViewById(R.id.list_paired_devices)).getAdapter().getCount());
		assertEquals("Second\n77:55:44:33:22:11", item(start, 0));
		assertEquals("Other\n66:55:44:33:22:11", item(start, 1));
		assertEquals("DVB-C Meter\n" + MAC, item(start, 2));
		// The end of discovery must hide the bar and make scan tappable again.
		start.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		assertEquals(View.INVISIBLE, start.findViewById(R.id.progressBar_scan).getVisibility());
		assertTrue(start.findViewById(R.id.tv_scan).isClickable());
	}

	@Test
	public void newerServerVersionShowsUpdateAlertAndSameVersionNone() throws Exception {
		// Version 2.0, code 2, is newer than the 1.0, code 1 served by default, so an alert naming
		// 2.0 must appear within 10 s.
		serveVersion("2.0", 2);
		launch();
		waitFor("update alert", 10, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2.0"));
		ShadowAlertDialog.reset();
		serveVersion("1.0", 1);
		DeviceConnectActivity again = show(DeviceConnectActivity.class);
		// Joining updateThread ensures the check is done before asserting that no alert came and
		// that verCode_New holds the served code 1.
		again.updateThread.join(10000);
		assertFalse(again.updateThread.isAlive());
		assertEquals(1, DeviceConnectActivity.verCode_New);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
