/*
 * Callback that hands a listener a start and end frequency range.
 */
package com.symeto.listener;

public interface FrequencyScanListener 
{
	public void setFrequencyRange(int start,int end);
}
