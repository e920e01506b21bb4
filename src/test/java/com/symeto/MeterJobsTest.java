/*
 * Drives the jobs that need replies from the meter: connecting, scanning, measuring, changing
 * points and reading the battery. Most tests set what the meter answers with signal or battery,
 * start it and create BluetoothService through startService. They then step through screens with
 * show, follow and click, waiting on the texts the replies produce.
 */
package com.symeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.symeto.activity.ChangeFrequencyPointActivity;
import com.symeto.activity.DeviceConnectActivity;
import com.symeto.activity.ElectricQuantity;
import com.symeto.activity.FirstLoginSettingActivity;
import com.symeto.activity.FrequencyScanActivity;
import com.symeto.activity.MeasureFrequencyActivity;
import com.symeto.activity.ParamSettingActivity;
import com.symeto.activity.SelectFrequencyPointActivity;
import com.symeto.activity.WaitActivity;
import com.symeto.dvbc.R;
import com.symeto.util.Preferences;
import com.symeto.view.SignalView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the meter, through the real BluetoothService and the meter stand-in. */
public class MeterJobsTest extends AppHost {

	/**
	 * Connects as a user would: the paired meter is picked from the device list, the service the
	 * app started is created, and WaitActivity must open next.
	 */
	private Activity tapMeter() throws Exception {
		pairMeter();
		Activity start = launch();
		pick(start, R.id.list_paired_devices, 0);
		startService();
		return follow(WaitActivity.class);
	}

	@Test
	public void connectOpensFirstUseWithoutStoredPoints() throws Exception {
		// With no points stored, a reply from the meter must lead to the first-use screen.
		meter.start();
		tapMeter();
		follow(FirstLoginSettingActivity.class, 10);
	}

	@Test
	public void connectOpensPointSelectionWithStoredPoints() throws Exception {
		storePoints("474,");
		meter.start();
		tapMeter();
		follow(SelectFrequencyPointActivity.class, 10);
	}

	@Test
	public void noAnswerEndsInToastAndDeviceList() throws Exception {
		// The meter is never started, so no reply comes; the test waits up to 50 s for the app to
		// give up, toast and return to the device list.
		tapMeter();
		follow(DeviceConnectActivity.class, 50);
		assertEquals("连接失败请重新尝试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanListsLockedPointsAndSavesTickedOnesByTheRules() throws Exception {
		storePoints("123,474,482,490,498,506,514,522,530,");
		meter.signal(123, 6, 30, 1, 6, -50, 6875).signal(131, 6, 30, 1, 6, -50, 6875).signal(139, 6, 30, 1, 6, -50, 6875).start();
		startService();
		FrequencyScanActivity scan = show(FrequencyScanActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_start_edit)).setText("300");
		((EditText) dialog.findViewById(R.id.dialog_end_edit)).setText("200");
		// Start 300 is above end 200, so the click must put back 115 and 858 and keep the dialog
		// open.
		dialog.findViewById(R.id.dialog_button).performClick();
		assertEquals("115", ((EditText) dialog.findViewById(R.id.dialog_start_edit)).getText().toString());
		assertEquals("858", ((EditText) dialog.findViewById(R.id.dialog_end_edit)).getText().toString());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.dialog_end_edit)).setText("147");
		// A range of 115 to 147 covers the three signals at 123, 131 and 139, so only those three
		// are listed.
		dialog.findViewById(R.id.dialog_button).performClick();
		waitFor("scan done", 30, new Callable<Boolean>() {
			public Boolean call() {
				return "扫描完毕".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ListView list = (ListView) scan.findViewById(R.id.frequency_scan_listview);
		assertEquals(3, list.getCount());
		assertEquals(5, ((ProgressBar) scan.findViewById(R.id.frequency_scan_progressbar)).getProgress());
		for (int i = 0; i < 3; i++) {
			pick(scan, R.id.frequency_scan_listview, i);
		}
		click(scan, R.id.frequency_scan_confirm);
		// Of the three ticked points, 123 is already stored and is not added again, 131 is
		// appended and 139 is left out, so ten points are stored.
		assertEquals("已存储10个频点值", ShadowToast.getTextOfLatestToast());
		assertEquals("123,474,482,490,498,506,514,522,530,131,", Preferences.getInstance(app).getFrequencyPointList());
		follow(ChangeFrequencyPointActivity.class);
	}

	@Test
	public void measureShowsReadingsMarginsAndStepsThroughPoints() throws Exception {
		// measure474 stores 482 after 474, which the next and last buttons step through.
		MeasureFrequencyActivity measure = measure474("474,482,");
		// The expected texts follow the signal arguments: 6875 reads as 6.875MS/s, 3 and 5 as a
		// BER of 3.0E-5, and -60 as the signal value.
		assertEquals("6.875MS/s", text(measure, R.id.tv_rate));
		assertEquals("3.0E-5", text(measure, R.id.tv_ber));
		assertEquals(-60f, ((SignalView) measure.findViewById(R.id.signal_intensity)).getSignalValue(), 0);
		assertEquals("23.0dB", text(measure, R.id.tv_intensity_allowance));
		assertEquals("18.0dB", text(measure, R.id.tv_quality_allowance));
		assertEquals("-11.0dB", text(measure, R.id.tv_mer_allowance));
		click(measure, R.id.btn_next);
		// 482 has no signal set yet, so going to the next point must show the no-signal text.
		waitFor("no signal on 482", 5, shows(measure, R.id.tv_qam, "无信号"));
		assertEquals("482MHz", text(measure, R.id.tv_current_fp));
		click(measure, R.id.tv_bottom_tab01);
		click(follow(ParamSettingActivity.class), R.id.param_setting_back);
		// The signal for 482 is set while the settings screen is up. Going back must measure 482
		// again, now as 16QAM from the argument 4.
		meter.signal(482, 4, 30, 3, 5, -60, 6875);
		returnTo(measure);
		waitFor("482 measured again after settings", 5, shows(measure, R.id.tv_qam, "16QAM"));
		// last steps back to 474, which reads as 64QAM again.
		click(measure, R.id.btn_last);
		waitFor("474 again", 5, shows(measure, R.id.tv_qam, "64QAM"));
	}

	@Test
	public void changePointShowsEachIntensityAndMeasuresPickedOrTyped() throws Exception {
		storePoints("474,482,");
		meter.signal(474, 6, 30, 3, 5, -60, 6875).signal(482, 6, 30, 3, 5, -70, 6875).start();
		startService();
		final ChangeFrequencyPointActivity change = show(ChangeFrequencyPointActivity.class);
		waitFor("both bars", 10, new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) change.findViewById(R.id.change_frequency_point_listview);
				shadowOf(list).populateItems();
				// Bars of 40 for -60 dBm and 30 for -70 dBm; the loop waits until both rows show
				// them.
				return list.getChildCount() == 2
						&& ((ProgressBar) list.getChildAt(0).findViewById(R.id.adapter_progressbar)).getProgress() == 40
						&& ((ProgressBar) list.getChildAt(1).findViewById(R.id.adapter_progressbar)).getProgress() == 30;
			}
		});
		// Confirming with no row picked and no text typed only shows a toast.
		click(change, R.id.change_frequency_point_confirm);
		assertEquals("尚未设置频点", ShadowToast.getTextOfLatestToast());
		pick(change, R.id.change_frequency_point_listview, 1);
		click(change, R.id.change_frequency_point_confirm);
		assertEquals("482", follow(MeasureFrequencyActivity.class).getIntent().getStringExtra("frequencyPoint"));
		// A fresh screen is used, so the point typed into the edit field, 490, is what confirm
		// passes on.
		ChangeFrequencyPointActivity typed = show(ChangeFrequencyPointActivity.class);
		((EditText) typed.findViewById(R.id.change_frequency_point_edit)).setText("490");
		click(typed, R.id.change_frequency_point_confirm);
		assertEquals("490", follow(MeasureFrequencyActivity.class).getIntent().getStringExtra("frequencyPoint"));
	}

	@Test
	public void batteryFromTheLastReadingThroughSettings() throws Exception {
		// Set before measuring; ElectricQuantity must show the 25 from the last reading both as
		// text and as the bar's progress.
		meter.battery(25);
		MeasureFrequencyActivity measure = measure474("474,");
		click(measure, R.id.tv_bottom_tab01);
		click(follow(ParamSettingActivity.class), R.id.param_setting_electricquantity);
		ElectricQuantity battery = follow(ElectricQuantity.class);
		assertEquals("当前电量为百分之25剩余使用时间为1-2小时", text(battery, R.id.display_battery));
		assertEquals(25, ((ProgressBar) battery.findViewById(R.id.tv6_header_progressbar)).getProgress());
	}
}
