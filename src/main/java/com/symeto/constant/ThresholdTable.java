/*
 * Keeps per-mode thresholds: built-in rows for 16 to 256 QAM, plus at most one user row read from
 * preferences at construction. getInstance builds a fresh table on every call, so rows added by
 * modifyThreshold last only as long as the caller keeps that object. Lookups scan in insertion
 * order. When no row matches, they fall back to the shared default limits with the requested mode.
 */
package com.symeto.constant;

import android.content.Context;

import com.symeto.util.Preferences;

import java.util.ArrayList;

public class ThresholdTable {

	/**
	 * Mode 0 marks it as a template; only its three limits are copied into fallbacks.
	 */
	private static final Threshold DEFAULT = new Threshold(0, 25, 13, 21, true); 
	
	private ArrayList<Threshold> table = new ArrayList<Threshold>();
	private static ThresholdTable thresholdTable;
	
	private ThresholdTable(Context context){
		table.add(new Threshold(16, 22, 10, 13, true));
		table.add(new Threshold(32, 19, 8, 12, true));
		table.add(new Threshold(64, 24, 12, 16, true));
		table.add(new Threshold(128, 25, 14, 21, true));
		table.add(new Threshold(256, 26, 14, 21, true));
		
		try {
			// stored threshold: comma-separated, [0] = QAM index, [1] = quality, [2] = intensity, [3] = BER
			String origin = Preferences.getInstance(context).getThreshold();
			if (origin != null && !"".equals(origin)) {
				String[] contents = origin.split(",");
				// "6,13,25,21" gives mode 64, intensity 25, quality 13, BER 21.
				table.add(new Threshold(
						Integer.parseInt(Constant.QAM[Integer.parseInt(contents[0])].split("QAM")[0]),
						Integer.parseInt(contents[2]), 
						Integer.parseInt(contents[1]), 
						Integer.parseInt(contents[3]), 
						false
						));
			}
		} catch (Exception e) {

		}
	}
	
	public synchronized static ThresholdTable getInstance(Context context){
		// The shared field is replaced on each call rather than reused.
		thresholdTable = new ThresholdTable(context);
		return thresholdTable;
	}
	
	/**
	 * A user row wins at once; otherwise the last built-in match is kept. For mode 64 with stored
	 * "6,15,20,18", this returns intensity 20, quality 15 and BER 18.
	 */
	public Threshold getCurrentThresholdByMode(int QAMMode){
		Threshold tmp = null;
		for (Threshold value : table) {
			if (value.getQAMMode() == QAMMode) {
				if (value.isDefaultValue() == false) {
					tmp = value;
					break;
				} else {
					tmp = value;
				}
			}
		}
		
		if (tmp == null){
			tmp = new Threshold(QAMMode, DEFAULT.getIntensityThreshold(), DEFAULT.getQualityThreshold(), DEFAULT.getBerThreshold(), true);
		}
		return tmp;
	}
	
	public void modifyThreshold(Threshold threshold){
		for (Threshold value : table) {
			if (value.getQAMMode() == threshold.getQAMMode()) {
				// An existing user row blocks the add, so the first user row for a mode stays in
				// force.
				if (value.isDefaultValue() == false) {
					return;
				}
			}
		}
		table.add(threshold);
	}
	
	/**
	 * isMultiCarrier is not read. Built-in rows come first in the table, so mode 64 gives 24, 12,
	 * 16 even when a user row exists.
	 */
	public Threshold getDefaultThresholdByMode(boolean isMultiCarrier, int QAMMode){
		Threshold tmp = null;
		for (Threshold value : table) {
			if (value.getQAMMode() == QAMMode) {
				if (value.isDefaultValue() == true) {
					tmp = value;
					break;
				}
			}
		}
		if (tmp == null){
			tmp = new Threshold(QAMMode, DEFAULT.getIntensityThreshold(), DEFAULT.getQualityThreshold(), DEFAULT.getBerThreshold(), true);
		}
		return tmp;
	}
}
