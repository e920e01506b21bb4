/*
 * Asks for a start and end frequency and passes a valid pair to a FrequencyScanListener. The
 * dialog has no title and ignores touches outside it. Its back key closes both the dialog and the
 * hosting activity. A bad entry keeps the dialog open, refills the fields with 115 and 858 and
 * shows a toast.
 */
package com.symeto.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.symeto.dvbc.R;
import com.symeto.listener.FrequencyScanListener;
import com.symeto.util.StringUtil;

public class FrequencyScanDialog extends Dialog implements View.OnClickListener{
	
	private FrequencyScanListener listener;
	private EditText start;
	private EditText end;
	private TextView button;
	private Activity activity;

	public FrequencyScanDialog(Activity activity, FrequencyScanListener listener) {
		super(activity);
		this.listener = listener;
		this.activity = activity;
		init();
	}
	
	private void init() {
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frequency_scan_dialog);
		start = (EditText) findViewById(R.id.dialog_start_edit);
		end = (EditText) findViewById(R.id.dialog_end_edit);
		button = (TextView) findViewById(R.id.dialog_button);
		button.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key code is reported as handled. Only back does anything, and only when an
		// activity was given.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (activity != null) {
				this.dismiss();
				activity.finish();
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		String start_fq = start.getText().toString().trim();
		String end_fq = end.getText().toString().trim();
		// Equal ends pass. "474" and "858" call setFrequencyRange(474, 858) and close the dialog,
		// while "900" and "115" fail the order check and trigger the reset.
		if (StringUtil.isNumeric(start_fq) && StringUtil.isNumeric(end_fq) && Integer.parseInt(start_fq) <= Integer.parseInt(end_fq)) {
			listener.setFrequencyRange(Integer.parseInt(start_fq), Integer.parseInt(end_fq));
			this.dismiss();
		} else {
			start.setText("115");
			end.setText("858");
			Toast.makeText(activity, "输入值有误，请重新输入", Toast.LENGTH_LONG).show();
		}
	}


}
