/*
 * Backs a list of frequency point strings and also edits it. Each row shows its point with a MHZ
 * suffix. Only the row equal to the marked position shows the delete image and its word. Tapping
 * that image removes the item from the very list the caller passed in, clears the mark, saves the
 * list through StringUtil.saveFrequencyPointList and redraws.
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
import com.symeto.util.StringUtil;

import java.util.ArrayList;

/**
 * Lists the stored frequency points. The row marked by setPosition shows the delete image, and
 * tapping it removes that point and saves the list.
 */
public class FrequencyPointAdapter extends BaseAdapter {
	private ArrayList<String> items;
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * -1 marks no row.
	 */
	private int position = -1;

	public FrequencyPointAdapter(Activity activity, ArrayList<String> items) {
		this.inflater = activity.getLayoutInflater();
		this.activity = activity;
		this.items = items;
	}

	/**
	 * Only swaps the reference and does not redraw by itself.
	 */
	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	public void setPosition(int position) {
		this.position = position;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_frequency_point, null);
		}
		((TextView) convertView.findViewById(R.id.item_frequency_point_text)).setText(items.get(position) + "MHZ");
		ImageView delete = (ImageView) convertView.findViewById(R.id.item_frequency_point_image);
		delete.setVisibility(position == this.position ? View.VISIBLE : View.INVISIBLE);
		// The word view copies the image's visibility, so both appear or hide together.
		convertView.findViewById(R.id.item_frequency_point_word).setVisibility(delete.getVisibility());
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除该频点并保存
				items.remove(position);
				// position is the row index captured when the row was bound. Removing it shifts
				// later items up, e.g. deleting row 1 of 474, 482, 490 leaves 474, 490, and the
				// mark is cleared so no row shows delete.
				FrequencyPointAdapter.this.position = -1;
				StringUtil.saveFrequencyPointList(activity, items);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
