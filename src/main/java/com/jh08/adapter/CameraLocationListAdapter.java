/*
 * Binds a list of strings that the caller owns to rows of add_camera_select_location_item, one
 * string per row. Each recycled row keeps its TextView as the view tag.
 */
package com.jh08.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh08.oem_11.activity.R;

import java.util.ArrayList;

/**
 * The location names a new camera can be given, one row each.
 */
public class CameraLocationListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> list;

	public CameraLocationListAdapter(Context context, ArrayList<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty; ListView only asks getItem and getView for positions below
		// this count.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_camera_select_location_item, parent, false);
			text = (TextView) convertView.findViewById(R.id.text);
			// The TextView itself is stored as the tag, so a recycled row skips findViewById.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(list.get(position));
		return convertView;
	}
}
