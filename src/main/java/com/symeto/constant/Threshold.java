/*
 * Mutable holder for one set of intensity, quality and BER limits tied to a QAM mode, flagged as
 * built-in or user-set.
 */
package com.symeto.constant;

public class Threshold {
	/**
	 * Holds the numeric order, such as 16 or 256, not an index into Constant.QAM; ThresholdTable
	 * uses 0 for its fallback template.
	 */
	private int QAMMode;
	private int intensityThreshold;
	private int qualityThreshold;
	private int berThreshold;
	/**
	 * True marks a built-in row; ThresholdTable lookups prefer rows where it is false.
	 */
	private boolean isDefaultValue;
	/**
	 * Takes intensity before quality, the reverse of the order in the stored preference string.
	 */
	public Threshold(int qAMMode, int intensityThreshold,
			int qualityThreshold, int berThreshold, boolean isDefaultValue) {
		super();
		QAMMode = qAMMode;
		this.intensityThreshold = intensityThreshold;
		this.qualityThreshold = qualityThreshold;
		this.berThreshold = berThreshold;
		this.isDefaultValue = isDefaultValue;
	}
	public int getQAMMode() {
		return QAMMode;
	}
	public void setQAMMode(int qAMMode) {
		QAMMode = qAMMode;
	}
	public int getIntensityThreshold() {
		return intensityThreshold;
	}
	public void setIntensityThreshold(int intensityThreshold) {
		this.intensityThreshold = intensityThreshold;
	}
	public int getQualityThreshold() {
		return qualityThreshold;
	}
	public void setQualityThreshold(int qualityThreshold) {
		this.qualityThreshold = qualityThreshold;
	}
	public int getBerThreshold() {
		return berThreshold;
	}
	public void setBerThreshold(int berThreshold) {
		this.berThreshold = berThreshold;
	}
	public boolean isDefaultValue() {
		return isDefaultValue;
	}
	public void setDefaultValue(boolean isDefaultValue) {
		this.isDefaultValue = isDefaultValue;
	}
	
	
}
