/*
 * Checks the threshold screen against a fixed item with QAM index 6 and rate 6875: saving,
 * reloading, restoring built-ins and rejecting bad input. It then reads the margins and the
 * intensity that the measure screen shows through measure474. The unit test stores dBuv as the
 * unit and checks that the threshold and measure screens both convert with it.
 */
package com.symeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.symeto.activity.MeasureFrequencyActivity;
import com.symeto.activity.ThresholdActivity;
import com.symeto.activity.UnitActivity;
import com.symeto.domain.FPItem;
import com.symeto.dvbc.R;
import com.symeto.util.Preferences;
import com.symeto.view.SignalView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Thresholds and the intensity unit, as the threshold, unit and measure screens use them. */
public class ThresholdUnitTest extends AppHost {

	/**
	 * QAM index 6 is labelled 64QAM and rate 6875 is shown as 6.8750MS/s. Each call shows a fresh
	 * screen, so the fields reflect what is stored.
	 */
	private ThresholdActivity threshold() {
		FPItem item = new FPItem();
		item.setQAM(6);
		item.setRate(6875);
		return show(ThresholdActivity.class, new Intent(app, ThresholdActivity.class).putExtra("item", item));
	}

	/**
	 * The ber argument is checked against the field whose id says mer.
	 */
	private void assertFields(ThresholdActivity screen, String quality, String intensity, String ber) {
		assertEquals(quality, text(screen, R.id.activity_threshold_quality_editview));
		assertEquals(intensity, text(screen, R.id.activity_threshold_intensity_editview));
		assertEquals(ber, text(screen, R.id.activity_threshold_mer_editview));
	}

	private void enter(ThresholdActivity screen, String quality, String intensity, String ber) {
		((EditText) screen.findViewById(R.id.activity_threshold_quality_editview)).setText(quality);
		((EditText) screen.findViewById(R.id.activity_threshold_intensity_editview)).setText(intensity);
		((EditText) screen.findViewById(R.id.activity_threshold_mer_editview)).setText(ber);
		click(screen, R.id.activity_threshold_confirm);
	}

	/**
	 * The 10.0dB intensity margin shows that the default button only refilled the fields and did
	 * not save them. The unit test shows the level as 47 dBuv against 24 dBuv for -83 dBm, so the
	 * level is -60 dBm. -60 less the saved -70 gives 10, whereas the built-in -83 would give 23.
	 */
	@Test
	public void savedThresholdShowsAgainDrivesMarginsAndDefaultRestoresBuiltIns() throws Exception {
		ThresholdActivity screen = threshold();
		assertEquals("64QAM", text(screen, R.id.activity_threshold_text1));
		assertEquals("6.8750MS/s", text(screen, R.id.activity_threshold_text4));
		assertFields(screen, "12", "-83", "16");
		enter(screen, "20", "-70", "10");
		assertEquals("门限值设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		screen = threshold();
		assertFields(screen, "20", "-70", "10");
		click(screen, R.id.activity_threshold_default);
		assertFields(screen, "12", "-83", "16");
		MeasureFrequencyActivity measure = measure474("474,");
		assertEquals("10.0dB", text(measure, R.id.tv_intensity_allowance));
		assertEquals("10.0dB", text(measure, R.id.tv_quality_allowance));
		assertEquals("-5.0dB", text(measure, R.id.tv_mer_allowance));
	}

	/**
	 * A non-number and an empty field each give the failure toast. The stored threshold stays ""
	 * and a new screen shows the built-in 12, -83 and 16.
	 */
	@Test
	public void invalidInputSaysSoAndSavesNothing() {
		enter(threshold(), "high", "-70", "10");
		assertEquals("门限值设置不成功", ShadowToast.getTextOfLatestToast());
		enter(threshold(), "20", "", "10");
		assertEquals("门限值设置不成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", Preferences.getInstance(app).getThreshold());
		assertFields(threshold(), "12", "-83", "16");
	}

	/**
	 * dBm is checked by default, and choosing dBuv stores unit 1. The -83 dBm intensity threshold
	 * then shows as 24 dBuv while quality and BER stay the same. The measure screen's 47 dBuv less
	 * 24 gives the 23.0dB margin.
	 */
	@Test
	public void unitChoiceIsSavedAndShownByThresholdAndMeasure() throws Exception {
		UnitActivity unit = show(UnitActivity.class);
		assertTrue(((RadioButton) unit.findViewById(R.id.activity_unit_dbm)).isChecked());
		click(unit, R.id.activity_unit_dbuv);
		click(unit, R.id.unit_confirm);
		assertEquals(1, Preferences.getInstance(app).getUnit());
		ThresholdActivity screen = threshold();
		assertEquals("dBuv", text(screen, R.id.activity_threshold_intensity_textview_unit));
		assertFields(screen, "12", "24", "16");
		MeasureFrequencyActivity measure = measure474("474,");
		assertEquals(47f, ((SignalView) measure.findViewById(R.id.signal_intensity)).getSignalValue(), 0);
		assertEquals("23.0dB", text(measure, R.id.tv_intensity_allowance));
	}
}
