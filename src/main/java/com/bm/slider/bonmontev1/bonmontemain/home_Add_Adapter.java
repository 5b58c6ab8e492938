/*
 * Inflates a new home_add_list cell for every position, without reusing views, and fills it from
 * the string array, whose length sets the count.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.slider.bonmontev1.R;

/** The home screen's ad line: one scrolling text cell per string. */
public class home_Add_Adapter extends BaseAdapter {

	String[] result;
	private LayoutInflater inflater;

	public home_Add_Adapter(MainActivityHome mainActivity, String[] addStr) {
		result = addStr;
		inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return result.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new cell.
		View cell = inflater.inflate(R.layout.home_add_list, parent, false);
		TextView tv = (TextView) cell.findViewById(R.id.home_add_text);
		tv.setText(result[position]);
		// a marquee scrolls only while selected
		tv.setSelected(true);
		return cell;
	}
}
