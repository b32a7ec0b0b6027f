/*
 * Wraps a PopupWindow around an inflated ListView whose adapter reads itemList. addItems appends
 * to that list and notifies the adapter, so items can be added before or after the menu is shown.
 * showAsDropDown lowers the host window's alpha, and the dismiss listener sets it back to 1.
 * Because of that listener, every way the popup closes, including an outside touch, restores the
 * activity's brightness.
 */
package com.jh08.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jh08.oem_11.activity.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A drop-down list of text items shown under a view. While it is open the activity behind it
 * is dimmed; a touch outside or dismiss() closes it.
 */
public class PopMenu {
	/**
	 * Window alpha while the popup is open; 1 is fully opaque.
	 */
	private static final float DIM_ALPHA = 0.7f;

	private ArrayList<String> itemList = new ArrayList<String>();
	private Context context;
	private Activity activity;
	private PopupWindow popupWindow;
	private ListView listView;

	public PopMenu(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;

		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new PopAdapter());
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);

		// The width is fixed by the popmenu_width dimension, and the height wraps the list's rows.
		popupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// a background is needed for touches outside and Back to close the window
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs for dismiss() and for outside touches alike, so the dimming never outlives
				// the popup.
				setBackgroundAlpha(1f);
			}
		});
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void addItems(String[] items) {
		// Items are appended and never replaced, so passing the same array twice lists each item
		// twice.
		itemList.addAll(Arrays.asList(items));
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	/** Opens the list under parent, as wide as the popmenu_width dimension. */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent, 0,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		// Dimming is applied after the popup is shown; onDismiss undoes it.
		setBackgroundAlpha(DIM_ALPHA);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private void setBackgroundAlpha(float alpha) {
		// Without an activity or its window there is nothing to dim, so both dimming and restoring
		// do nothing.
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		// The window's own attributes are changed and then set back, because setAttributes is what
		// applies the new alpha.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	private final class PopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			// Rows are recycled: the TextView is found once, kept in the tag, and taken from the
			// tag when convertView comes back.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, parent, false);
				text = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(text);
			} else {
				text = (TextView) convertView.getTag();
			}
			text.setText(itemList.get(position));
			return convertView;
		}
	}
}
