/*
 * Shows one selectable row of a list: the constructor inflates a row layout with a name label and
 * a check box, and updateView fills both from a JH08Camera and a selection flag.
 */
package com.jh08.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh08.bean.JH08Camera;
import com.jh08.oem_11.activity.R;

public class ListItemView extends LinearLayout{

	private Context mContext;
	private View mView;
	
	private TextView mText;
	private CheckBox mCheck;
	
	public ListItemView(Context context){
		super(context);
		mContext = context;
		// Inflated with a null parent, so the row root gets its size from the LayoutParams passed
		// to addView below rather than from the XML.
		mView = LayoutInflater.from(mContext).inflate(R.layout.alert_settings_activity_item, null);
		mText = (TextView)mView.findViewById(R.id.name);
		mCheck = (CheckBox)mView.findViewById(R.id.check);
		addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public void updateView(JH08Camera bean, boolean isSelect){
		mText.setText(bean.getName());
		mCheck.setChecked(isSelect);
	}
	
	/**
	 * Returns the row's own check box, so callers can read or toggle the state that updateView
	 * sets.
	 */
	public CheckBox getCheckBox(){
		return mCheck;
	}
	
}
