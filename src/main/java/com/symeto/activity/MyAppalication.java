package com.symeto.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.symeto.service.BluetoothService;

import java.util.LinkedList;
import java.util.List;

/**
 * The application. Every screen adds itself here, so that exit() can end the whole app: it
 * finishes each added screen and stops BluetoothService.
 */
public class MyAppalication extends Application {

	private static MyAppalication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyAppalication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		stopService(new Intent(this, BluetoothService.class));
	}
}
