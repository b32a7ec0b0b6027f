/*
 * Adapter for the time-zone rows. getView inflates time_zone_activity_item once per recycled row,
 * keeps its three views in a ViewHold tag, and binds them from the TimeZone at that position. The
 * adapter holds no selection of its own; the caller moves the selection by changing the items'
 * icons.
 */
package com.jh08.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.bean.TimeZone;
import com.jh08.oem_11.activity.R;

import java.util.ArrayList;

/**
 * Rows of the time-zone lists: name, offset and the check mark of the chosen zone. The list is
 * the caller's own, so changes to its items show after notifyDataSetChanged.
 */
public class TimeZoneAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<TimeZone> list;

	public TimeZoneAdapter(Context context, ArrayList<TimeZone> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.time_zone_activity_item, parent, false);
			hold = new ViewHold();
			hold.name = (TextView) convertView.findViewById(R.id.name);
			hold.offSet = (TextView) convertView.findViewById(R.id.offSet);
			hold.icon = (ImageView) convertView.findViewById(R.id.image);
			// The views are cached in the tag, which avoids three findViewById calls each time
			// ListView reuses a row.
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		TimeZone item = list.get(position);
		hold.name.setText(item.getName());
		hold.offSet.setText(item.getOffSet());
		// The icon is set on every bind, including to null, so a reused row doesn't keep the check
		// mark of the zone it showed before.
		hold.icon.setImageDrawable(item.getIcon());
		return convertView;
	}

	private static class ViewHold {
		TextView name;
		TextView offSet;
		ImageView icon;
	}
}
