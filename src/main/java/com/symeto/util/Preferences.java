/*
 * Keeps six settings as one process-wide object, loaded from the private SharedPreferences file
 * "DVBPrefs" when it is first created. Callers get it from getInstance, change fields through the
 * setters, then call doSavePrefs to persist them. The setters touch memory only, so values not
 * saved are lost when doLoadPrefs runs again or the process ends. getInstance is synchronized, so
 * concurrent first calls still create a single instance.
 */
package com.symeto.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static Preferences m_stInstance;
	private SharedPreferences mPrefs;
	private Context m_Context;
	/** 保存的频点（以逗号隔开）列表 */
	private String frequencyPointList;

	/** 强度单位 */
	private int unit;

	/** 质量 */
	private String quality;

	/** 强度 */
	private String intensity;

	/** Mer */
	private String ber;

	/** 阈值 */
	private String threshold;
	
	
	

	public String getThreshold() {
		return threshold;
	}

	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getBer() {
		return ber;
	}

	public void setBer(String ber) {
		this.ber = ber;
	}

	public String getIntensity() {
		return intensity;
	}

	public void setIntensity(String intensity) {
		this.intensity = intensity;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public String getFrequencyPointList() {
		return frequencyPointList;
	}

	public void setFrequencyPointList(String frequencyPointList) {
		this.frequencyPointList = frequencyPointList;
	}

	public static synchronized Preferences getInstance(Context context) {
		if (m_stInstance == null) {
			m_stInstance = new Preferences(context);
		}
		return m_stInstance;
	}

	private Preferences(Context context) {
		// Keeps the application context, so the singleton does not hold on to the Activity or
		// other context passed in.
		m_Context = context.getApplicationContext();
		doLoadPrefs();
	}

	/**
	 * Re-reads every field from storage, overwriting unsaved changes. Missing keys give an empty
	 * list, unit 0, quality, intensity and BER "33", and an empty threshold.
	 */
	public void doLoadPrefs() {

		mPrefs = m_Context.getSharedPreferences("DVBPrefs", Context.MODE_PRIVATE);

		frequencyPointList = mPrefs.getString("frequencyPointList", "");
		unit = mPrefs.getInt("unit", 0);
		quality = mPrefs.getString("quality", "33");
		intensity = mPrefs.getString("intensity", "33");
		ber = mPrefs.getString("ber", "33");
		threshold = mPrefs.getString("threshold", "");
		

	}

	public void doSavePrefs() {
		if (mPrefs != null) {
			SharedPreferences.Editor prefEditor = mPrefs.edit();
			prefEditor.putString("frequencyPointList", frequencyPointList);
			prefEditor.putInt("unit", unit);
			prefEditor.putString("quality", quality);
			prefEditor.putString("intensity", intensity);
			prefEditor.putString("ber", ber);
			prefEditor.putString("threshold", threshold);
			// commit writes synchronously on the calling thread.
			prefEditor.commit();
		}
	}

}
