/*
 * Each test starts with reset preferences, an empty reply list and an enabled adapter. stopHost
 * destroys every screen newest first, waits for app threads and quits extra loopers. show,
 * returnTo and follow move screens through pause, stop and destroy in the order a real back stack
 * would. click, pick and waitFor run the main looper after each step, so posted work lands before
 * the next assertion.
 */
package com.symeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.symeto.activity.MeasureFrequencyActivity;
import com.symeto.activity.SelectFrequencyPointActivity;
import com.symeto.dvbc.R;
import com.symeto.service.BluetoothService;
import com.symeto.stubs.MeterStandIn;
import com.symeto.stubs.UpdateServerStandIn;
import com.symeto.util.Preferences;
import com.symeto.util.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, written once: Robolectric plays Android, so this drives the screens' lifecycle
 * as Android would when one screen starts the next, creates and binds BluetoothService, and keeps
 * the meter and update server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	protected static final String MAC = "00:11:22:33:44:55";
	/**
	 * Static, so it is built once and reused by later tests; startHost resets what it serves.
	 */
	private static UpdateServerStandIn updateServer;
	protected Application app;
	protected MeterStandIn meter = new MeterStandIn();
	/**
	 * Every controller shown during the test, oldest first, kept for teardown.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private ActivityController<?> current;

	@Before
	public void startHost() throws Exception {
		if (updateServer == null) {
			updateServer = new UpdateServerStandIn("1.0", 1);
		}
		// Back to version 1.0, code 1, so a newer version served by an earlier test does not carry
		// into this one.
		updateServer.serve("1.0", 1);
		Field preferences = Preferences.class.getDeclaredField("m_stInstance");
		preferences.setAccessible(true);
		// Nulls the static m_stInstance field of Preferences, so the next getInstance call does
		// not reuse an instance held from an earlier test.
		preferences.set(null, null);
		// Drops replies the reader thread queued during an earlier test.
		StringUtil.list.clear();
		app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void stopHost() throws Exception {
		// Newest first, so later screens are destroyed before the ones under them.
		Collections.reverse(screens);
		for (ActivityController<?> screen : screens) {
			// Screens that finished were already destroyed by stopLeft and are skipped.
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Waits up to 3 s for each thread whose class is in the com.symeto.thread package, so
			// no such thread keeps running into the next test.
			if (thread.getClass().getName().startsWith("com.symeto.thread.")) {
				thread.join(3000);
			}
		}
		meter.finish();
		// Quitting every looper but the main one lets threads that loop on them end.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				looper.quit();
			}
		}
	}

	protected void serveVersion(String verName, int verCode) {
		updateServer.serve(verName, verCode);
	}

	protected void storePoints(String points) {
		// points is the comma-separated form, for example "474,482,", and doSavePrefs writes it
		// out.
		Preferences.getInstance(app).setFrequencyPointList(points);
		Preferences.getInstance(app).doSavePrefs();
	}

	protected void pairMeter() {
		// The app lists this bonded device as its name, a newline and MAC.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		shadowOf(device).setName("DVB-C Meter");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
	}

	/** The app's start: the launcher activity that the manifest names. */
	protected Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Shows a screen; the one before it is paused, stopped and, if it finished, destroyed. */
	protected <T extends Activity> T show(Class<T> type, Intent intent) {
		// Same order as on Android: the old screen pauses, setup creates, starts and resumes the
		// new one, and only then is the old one stopped.
		ActivityController<?> previous = current;
		if (previous != null) {
			previous.pause();
		}
		current = Robolectric.buildActivity(type, intent).setup();
		screens.add(current);
		if (previous != null) {
			stopLeft(previous);
		}
		idle();
		return type.cast(current.get());
	}

	/** The screen left behind is stopped and, if it finished, destroyed. */
	private void stopLeft(ActivityController<?> previous) {
		previous.stop();
		// A screen that did not finish stays stopped, so returnTo can restart it later.
		if (previous.get().isFinishing()) {
			previous.destroy();
		}
	}

	protected <T extends Activity> T show(Class<T> type) {
		return show(type, new Intent(app, type));
	}

	/** The current screen is left, and Android brings back the screen under it. */
	protected void returnTo(Activity under) {
		ActivityController<?> previous = current;
		previous.pause();
		for (ActivityController<?> screen : screens) {
			if (screen.get() == under) {
				current = screen;
			}
		}
		// restart() runs onRestart and onStart before resume, as when the user goes back to a
		// stopped screen.
		current.restart().resume();
		stopLeft(previous);
		idle();
	}

	/** Waits for the screen that the app starts next, and shows it. */
	protected <T extends Activity> T follow(final Class<T> type, long seconds) throws Exception {
		waitFor("a started " + type.getSimpleName(), seconds, new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued; getNextStartedActivity below then takes it off.
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return show(type, intent);
	}

	protected <T extends Activity> T follow(Class<T> type) throws Exception {
		return follow(type, 1);
	}

	/** Creates and binds BluetoothService for the "MAC" start the app asked for, or for the meter. */
	protected void startService() {
		Intent intent = shadowOf(app).getNextStartedService();
		// With no start recorded, as in tests that open a screen directly, a start for MAC is
		// built instead.
		if (intent == null) {
			intent = new Intent(app, BluetoothService.class).putExtra("MAC", MAC);
		}
		assertEquals(MAC, intent.getStringExtra("MAC"));
		BluetoothService service = Robolectric.buildService(BluetoothService.class, intent).create().startCommand(0, 1).get();
		// Later bindService calls for BluetoothService receive this service's binder, so every
		// screen talks to the same instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
				service.onBind(intent));
	}

	protected Callable<Boolean> shows(final Activity activity, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) activity.findViewById(id)).getText().toString());
			}
		};
	}

	/** Picks a stored point on the point selection and measures it. */
	protected MeasureFrequencyActivity measure(String point) throws Exception {
		SelectFrequencyPointActivity select = show(SelectFrequencyPointActivity.class);
		ListView list = (ListView) select.findViewById(R.id.select_frequency_point_listview);
		int position = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (point.equals(list.getItemAtPosition(i))) {
				position = i;
			}
		}
		pick(select, R.id.select_frequency_point_listview, position);
		click(select, R.id.select_frequency_point_confirm);
		return follow(MeasureFrequencyActivity.class);
	}

	/** With the meter giving 474 MHz a 64QAM signal at -60 dBm, measures 474 until its first reading. */
	protected MeasureFrequencyActivity measure474(String storedPoints) throws Exception {
		storePoints(storedPoints);
		meter.signal(474, 6, 30, 3, 5, -60, 6875).start();
		startService();
		MeasureFrequencyActivity measure = measure("474");
		waitFor("a reading", 5, shows(measure, R.id.tv_qam, "64QAM"));
		return measure;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void click(Activity activity, int id) {
		assertNotNull(activity.findViewById(id));
		activity.findViewById(id).performClick();
		idle();
	}

	protected void pick(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		shadowOf(list).populateItems();
		// performItemClick also sets the checked position in choice mode, which is what
		// getCheckedItemPosition reads on confirm.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitFor(String what, long seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (true) {
			// Each round first runs the main looper, so results posted from background threads
			// show up, then checks the condition. With seconds 5 it polls every 50 ms until about
			// 5000 ms have passed, then fails.
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("no " + what + " within " + seconds + " s");
			}
			Thread.sleep(50);
		}
	}
}
