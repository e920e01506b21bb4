/*
 * Binds a list of frequency labels to rows that each show the label with an "MHZ" suffix, a
 * checked or unchecked icon and a progress bar. The caller supplies the labels and an optional
 * intensity array, and setIndex picks the single highlighted row. getView reuses row views through
 * a ViewHolder stored in the view tag. The bars are drawn only while both lists have the same
 * length. The setters only swap fields, so the list redraws only after the caller notifies the
 * adapter of a change.
 */
package com.symeto.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeto.dvbc.R;

import java.util.ArrayList;

public class ChangeFrequencyPointAdapter extends BaseAdapter {
	private ArrayList<String> items;
	private LayoutInflater inflater;
	/**
	 * -1 matches no position, so no row starts checked.
	 */
	private int index = -1;
	private Activity activity;
	private int[] intensitys;

	public ChangeFrequencyPointAdapter(Activity activity, ArrayList<String> al, int[] intensitys) {
		this.inflater = activity.getLayoutInflater();
		this.activity = activity;
		this.items = al;
		this.intensitys = intensitys;
	}

	public ArrayList<String> getItems() {
		return items;
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	/**
	 * The index is compared with positions in getView, so it takes effect on the next redraw; an
	 * index outside the list leaves every row unchecked.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public int[] getIntensitys() {
		return intensitys;
	}

	public void setIntensitys(int[] intensitys) {
		this.intensitys = intensitys;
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
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated without a parent, and recycled rows reuse their stored holder, so
		// the findViewById lookups run once per view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_change_frequency_point, null);
			holder = new ViewHolder();
			holder.checkBox = (ImageView) convertView.findViewById(R.id.adapter_checkbox);
			holder.intensity = (TextView) convertView.findViewById(R.id.adapter_fp);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.adapter_progressbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.intensity.setText(items.get(position) + "MHZ");
		if (position == index) {
			holder.checkBox.setImageResource(R.drawable.checked);
			holder.intensity.setBackgroundColor(0XFFFF00FF);
		} else {
			holder.checkBox.setImageResource(R.drawable.unchecked);
			holder.intensity.setBackgroundColor(0XFFFFFFFF);
		}

		// On a length mismatch the bar update is skipped, so a recycled row keeps the progress it
		// last showed.
		if (intensitys != null && items.size() == intensitys.length) {
			Log.i("xth", "intensity = " + intensitys[position]);
			// Nonzero values are shifted up by 100, so an intensity of -40 gives progress 60; zero
			// clears the bar.
			if (intensitys[position] == 0)
				holder.bar.setProgress(0);
			else
				holder.bar.setProgress(100 + intensitys[position]);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView checkBox;
		TextView intensity;
		ProgressBar bar;
	}
}
