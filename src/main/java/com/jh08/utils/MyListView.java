package com.jh08.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
	}

	public void onRefreshComplete() {
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
