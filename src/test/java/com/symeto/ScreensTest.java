/*
 * Drives the app's screens under Robolectric through the AppHost helpers: show opens a screen,
 * click presses one of its buttons, and follow names the screen expected to open next. Stored
 * frequency points go in with storePoints and are read back from Preferences as a comma-terminated
 * list, so several tests check both the screen and the saved list. meter.start() and
 * startService() are called only in the tests whose screens talk to the meter.
 */
package com.symeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.symeto.activity.AboutActivity;
import com.symeto.activity.ChangeFrequencyPointActivity;
import com.symeto.activity.DeviceConnectActivity;
import com.symeto.activity.ElectricQuantity;
import com.symeto.activity.FirstLoginSettingActivity;
import com.symeto.activity.FrequencyPointActivity;
import com.symeto.activity.FrequencyScanActivity;
import com.symeto.activity.MeasureFrequencyActivity;
import com.symeto.activity.ParamSettingActivity;
import com.symeto.activity.SelectFrequencyPointActivity;
import com.symeto.activity.ThresholdActivity;
import com.symeto.activity.UnitActivity;
import com.symeto.activity.WaitActivity;
import com.symeto.domain.FPItem;
import com.symeto.dvbc.R;
import com.symeto.service.BluetoothService;
import com.symeto.util.Preferences;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens' own jobs, opened as the app opens them. */
public class ScreensTest extends AppHost {

	/**
	 * Types a point into the editor's field and presses the add button. The result shows only as a
	 * toast and in the stored list.
	 */
	private void add(Activity editor, String point) {
		((EditText) editor.findViewById(R.id.frequency_point_edit)).setText(point);
		click(editor, R.id.frequency_point_addin);
	}

	@Test
	public void firstUseOpensScanOrPointEditor() throws Exception {
		click(show(FirstLoginSettingActivity.class), R.id.activity_first_login_scan);
		follow(FrequencyScanActivity.class);
		click(show(FirstLoginSettingActivity.class), R.id.activity_first_login_fpsetting);
		follow(FrequencyPointActivity.class);
	}

	/**
	 * 474 is saved, 476 is off the grid, and a second 474 is refused as a duplicate, so the list
	 * is just "474,". The loop then adds 482 to 554 in steps of 8, which is ten points. The first
	 * nine (482 to 546) fill the list to ten, and the tenth, 554, gets the toast saying ten are
	 * already stored. That is why the list view ends at exactly 10 rows.
	 */
	@Test
	public void pointEditorAddsLegalPointsOnlyOnceAndAtMostTen() throws Exception {
		FrequencyPointActivity editor = show(FrequencyPointActivity.class);
		add(editor, "474");
		assertEquals("频点值保存成功", ShadowToast.getTextOfLatestToast());
		add(editor, "476");
		assertEquals("频点值非法，请重新输入频点", ShadowToast.getTextOfLatestToast());
		add(editor, "474");
		assertEquals("该频点值已存在", ShadowToast.getTextOfLatestToast());
		assertEquals("474,", Preferences.getInstance(app).getFrequencyPointList());
		for (int point = 482; point <= 554; point += 8) {
			add(editor, String.valueOf(point));
		}
		assertEquals("已存储10个频点值", ShadowToast.getTextOfLatestToast());
		assertEquals(10, ((ListView) editor.findViewById(R.id.frequency_point_listview)).getCount());
	}

	/**
	 * Row 0 is marked with pick. populateItems makes Robolectric build the list's child views so
	 * each row's delete icon can be found, and only the marked row shows its icon. Deleting
	 * rewrites the stored list to "482,", and a freshly shown editor reads that list back.
	 */
	@Test
	public void pointEditorDeletesMarkedRowAndKeepsTheListAcrossRestart() throws Exception {
		storePoints("474,482,");
		FrequencyPointActivity editor = show(FrequencyPointActivity.class);
		pick(editor, R.id.frequency_point_listview, 0);
		ListView list = (ListView) editor.findViewById(R.id.frequency_point_listview);
		shadowOf(list).populateItems();
		View delete = list.getChildAt(0).findViewById(R.id.item_frequency_point_image);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.item_frequency_point_image).getVisibility());
		delete.performClick();
		assertEquals("482,", Preferences.getInstance(app).getFrequencyPointList());
		editor = show(FrequencyPointActivity.class);
		assertEquals("482", ((ListView) editor.findViewById(R.id.frequency_point_listview)).getItemAtPosition(0));
		assertEquals(1, ((ListView) editor.findViewById(R.id.frequency_point_listview)).getCount());
	}

	/**
	 * Types a point and presses confirm. Whether or not the point is saved, confirm is expected to
	 * lead to the point selection screen.
	 */
	private void confirm(String point) throws Exception {
		FrequencyPointActivity editor = show(FrequencyPointActivity.class);
		((EditText) editor.findViewById(R.id.frequency_point_edit)).setText(point);
		click(editor, R.id.frequency_point_confirm);
		follow(SelectFrequencyPointActivity.class);
	}

	/**
	 * An off-grid 476 is not stored. With ten points already stored, 554 is not added as an
	 * eleventh. Both confirms still move on to selection.
	 */
	@Test
	public void pointEditorConfirmCancelAndScanGoWhereTheyShould() throws Exception {
		confirm("476");
		assertEquals("", Preferences.getInstance(app).getFrequencyPointList());
		storePoints("474,482,490,498,506,514,522,530,538,546,");
		confirm("554");
		assertEquals("474,482,490,498,506,514,522,530,538,546,", Preferences.getInstance(app).getFrequencyPointList());
		click(show(FrequencyPointActivity.class), R.id.frequency_point_cancel);
		follow(SelectFrequencyPointActivity.class);
		click(show(FrequencyPointActivity.class), R.id.frequency_point_scan);
		follow(FrequencyScanActivity.class);
	}

	/**
	 * Confirm with no row picked only toasts that no point is set yet. measure("482") is expected
	 * to open the measure screen with the picked point in its frequencyPoint extra. Cancel returns
	 * to the device list with its welcom view gone.
	 */
	@Test
	public void pointSelectionMeasuresPickOrToastsOpensEditorAndCancelsToDeviceList() throws Exception {
		storePoints("474,482,");
		meter.start();
		startService();
		SelectFrequencyPointActivity select = show(SelectFrequencyPointActivity.class);
		click(select, R.id.select_frequency_point_confirm);
		assertEquals("尚未设置频点", ShadowToast.getTextOfLatestToast());
		assertEquals("482", measure("482").getIntent().getStringExtra("frequencyPoint"));
		click(show(SelectFrequencyPointActivity.class), R.id.select_frequency_point_set);
		follow(FrequencyPointActivity.class);
		click(show(SelectFrequencyPointActivity.class), R.id.select_frequency_point_cancel);
		assertEquals(View.GONE, follow(DeviceConnectActivity.class).findViewById(R.id.welcom).getVisibility());
	}

	/**
	 * Only the threshold and battery entries are given the item. The threshold screen is expected
	 * to receive it unchanged, which the battery value 25 checks. The about title is the app name
	 * followed by version 1.0, and its back button returns to settings.
	 */
	@Test
	public void settingsOpenEachEntryAndAboutShowsNameAndVersion() throws Exception {
		FPItem item = new FPItem();
		item.setBattery(25);
		Intent withItem = new Intent(app, ParamSettingActivity.class).putExtra("item", item);
		click(show(ParamSettingActivity.class), R.id.param_setting_frequency_point);
		follow(FrequencyPointActivity.class);
		click(show(ParamSettingActivity.class, withItem), R.id.param_setting_threshold);
		assertEquals(25, ((FPItem) follow(ThresholdActivity.class).getIntent().getSerializableExtra("item")).getBattery());
		click(show(ParamSettingActivity.class), R.id.param_setting_unit);
		follow(UnitActivity.class);
		click(show(ParamSettingActivity.class, withItem), R.id.param_setting_electricquantity);
		follow(ElectricQuantity.class);
		click(show(ParamSettingActivity.class), R.id.param_setting_about);
		AboutActivity about = follow(AboutActivity.class);
		assertEquals("DVB-C信号测试 1.0", text(about, R.id.activity_about_title));
		click(about, R.id.activity_about_back);
		follow(ParamSettingActivity.class);
	}

	/**
	 * Each index pairs a battery level with the header bar and text it should show. 10% shows bar
	 * tv3 and 30 minutes left, 31% shows bar tv2 and 4 to 6 hours left. Bar tv6 stays hidden in
	 * both cases.
	 */
	@Test
	public void batteryShowsEachBandWithItsText() throws Exception {
		int[] levels = { 10, 31 };
		int[] bars = { R.id.tv3_header_progressbar, R.id.tv2_header_progressbar };
		String[] texts = { "当前电量为百分之10剩余使用时间为30分钟", "当前电量为百分之31剩余使用时间为4-6小时" };
		for (int i = 0; i < levels.length; i++) {
			FPItem item = new FPItem();
			item.setBattery(levels[i]);
			ElectricQuantity battery = show(ElectricQuantity.class, new Intent(app, ElectricQuantity.class).putExtra("item", item));
			assertEquals(texts[i], text(battery, R.id.display_battery));
			assertEquals(View.VISIBLE, battery.findViewById(bars[i]).getVisibility());
			assertEquals(View.GONE, battery.findViewById(R.id.tv6_header_progressbar).getVisibility());
		}
	}

	/**
	 * Sends both the down and the up event of the back key. Then it calls idle so that work posted
	 * by the key handling runs before the caller looks for a dialog.
	 */
	private void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Expects back to raise an exit dialog and presses its negative button. The dialog must then
	 * close and the screen must not be finishing. The class name is the failure message, so a
	 * failure names the screen that broke.
	 */
	private void refuseExit(Activity screen) {
		pressBack(screen);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
	}

	/**
	 * Every screen listed is expected to ask before leaving. After refusing on each, yes on the
	 * last one must finish it and also the start screen opened first, and it must stop
	 * BluetoothService. startService is called at the start so that there is a service to stop.
	 */
	@Test
	public void backAsksNoKeepsTheScreenYesFinishesEveryScreenAndStopsTheService() throws Exception {
		startService();
		Activity start = launch();
		refuseExit(start);
		// the meter answers only once the wait screen has been asked
		refuseExit(show(WaitActivity.class));
		// The screens in the loop below are shown with the meter already running.
		meter.start();
		Activity settings = null;
		for (Class<? extends Activity> screen : Arrays.asList(FrequencyPointActivity.class, FrequencyScanActivity.class,
				MeasureFrequencyActivity.class, ChangeFrequencyPointActivity.class, ThresholdActivity.class,
				UnitActivity.class, ElectricQuantity.class, ParamSettingActivity.class)) {
			settings = show(screen);
			refuseExit(settings);
		}
		// settings now holds the loop's last screen, ParamSettingActivity.
		pressBack(settings);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(settings.isFinishing());
		assertTrue(start.isFinishing());
		assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
