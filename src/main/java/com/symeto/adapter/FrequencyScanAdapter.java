/*
 * Backs the points a scan found. Each row shows its point with a MHZ suffix and a checked or
 * unchecked image. The image depends on whether the row's position is in the list given to
 * setIndex. The adapter holds no selection logic: callers replace the items or the index and then
 * redraw.
 */
package com.symeto.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeto.dvbc.R;

import java.util.ArrayList;

/**
 * Lists the locked points of a scan; the positions in setIndex's list show as checked.
 */
public class FrequencyScanAdapter extends BaseAdapter {
	private ArrayList<String> items;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so every row draws unchecked until setIndex is called.
	 */
	private ArrayList<Integer> index = new ArrayList<Integer>();

	public FrequencyScanAdapter(Activity activity, ArrayList<String> items) {
		this.inflater = activity.getLayoutInflater();
		this.items = items;
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	public void setIndex(ArrayList<Integer> index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.frequency_scan_item, null);
		}
		((ImageView) convertView.findViewById(R.id.scan_item_checkbox))
				.setImageResource(index.contains(position) ? R.drawable.checked : R.drawable.unchecked);
		((TextView) convertView.findViewById(R.id.scan_item_text)).setText(items.get(position) + "MHZ");
		return convertView;
	}
}
