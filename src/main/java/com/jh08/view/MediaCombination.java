/*
 * Compound view that inflates view_mediacombination into itself and exposes its media time label
 * and grid as public fields. Every constructor calls init, so both fields are set however the view
 * is created.
 */
package com.jh08.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh08.oem_11.activity.R;

public class MediaCombination extends LinearLayout {
	
	/**
	 * 媒体文件的标签（年、月、天）
	 */
	public TextView tv_media_time;
	/**
	 * 日历窗口
	 */
	public GridView gv_media;

	public MediaCombination(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MediaCombination(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MediaCombination(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context){
		// attachToRoot is true, so the returned view is this layout, and the label and grid are
		// looked up among its new children.
		View v = LayoutInflater.from(context).inflate(R.layout.view_mediacombination, this, true);
		tv_media_time = (TextView) v.findViewById(R.id.tv_media_time);
		gv_media = (GridView) v.findViewById(R.id.gv_media);
	}

}
