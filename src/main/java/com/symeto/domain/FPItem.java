/*
 * Serializable record of one frequency measurement: label, channel, counters, lock, SNR, QAM, BER,
 * intensity, quality, rate and battery. Every field except BER has a plain getter and setter;
 * within this class, BER is read only by print.
 */
package com.symeto.domain;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Each field stays at zero or null until its setter runs, and no setter validates or range-checks
 * its input.
 */
public class FPItem implements Serializable{
	
	/** frequency value */
	private String fp;
	
	/** channel number */
	private int channel;
	
	/** frequency number */
	private int number;
	
	/** multicarrier pn */
	private int MCU;
	
	/** lock */
	private int lock;
	
	/** SNR */
	private int SNR;
	
	/** QAM */
	private int QAM;
	
	/** UP */
	private int UP;
	
	/** BER */
	private BigDecimal BER;
	
	/** intensity(profile) */
	private int intensity;
	
	/** quality(level) */
	private int quality;
	
	/** rate */
	private int rate;
	
	/** battery */
	private int battery;

	public String getFp() {
		return fp;
	}

	public void setFp(String fp) {
		this.fp = fp;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getMCU() {
		return MCU;
	}

	public void setMCU(int mCU) {
		MCU = mCU;
	}

	public int getLock() {
		return lock;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}

	public int getQAM() {
		return QAM;
	}

	public void setQAM(int qAM) {
		QAM = qAM;
	}

	public int getSNR() {
		return SNR;
	}

	public void setSNR(int sNR) {
		SNR = sNR;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getUP() {
		return UP;
	}

	public void setUP(int uP) {
		UP = uP;
	}

	public int getIntensity() {
		return intensity;
	}

	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}
	
	/**
	 * Joins every field into one semicolon-separated line for logging, writing "null" for unset
	 * object fields, so a fresh item with fp "474" starts "fp = 474;channel = 0;MCU = 0".
	 */
	public String print() {
		return "fp = " + fp + ";channel = " + channel + ";MCU = " + MCU
				+ ";LOCK = " + lock + ";QAM = " + QAM + ";SNR=" + SNR
				+ ";number=" + number + ";UP=" + UP + ";BER=" + BER
				+ ";intensity=" + intensity + ";qulity = " + quality
				+ ";rate=" + rate + ";battery = " + battery;
	}
}
