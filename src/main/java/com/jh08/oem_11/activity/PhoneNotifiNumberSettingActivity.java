/*
 * Manages the phone numbers set for the camera. They are stored as one "="-joined string under
 * "phone_number" in the camera's preferences file. onResume reloads them each time and switches
 * between the number list and an empty-state layout. The add image opens a dialog that validates
 * input and appends through saveNumber. Each row's delete icon calls deleteNumber, which rewrites
 * the whole stored string. The activity and NumberAdapter hold the same list object, so a change
 * to listNumberData appears after notifyDataSetChanged.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.oem_11.activity.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneNotifiNumberSettingActivity extends Activity implements View.OnClickListener {
	private ImageView goBack;
	private ImageView number_add;//添加手机号码
	private RelativeLayout nonumber_rl;//无号码
	private ListView numberlist;
	private Context mContext;
	/**
	 * In-memory copy of the stored numbers, rebuilt by getListFromSP on each resume.
	 */
	private List<String> listNumberData = new ArrayList<String>();
	private SharedPreferences settings;
	private String[] numbers;
	private NumberAdapter numberAdapter;
	private EditText et_number;
	private Button btncancel;
	private Button btnok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_phonenotifi_number_setting);
		mContext = this;
		initView();
	}
	
	/**
	 * init view
	 */
    private void initView(){
    	nonumber_rl = (RelativeLayout) findViewById(R.id.nonumber_rl);
    	numberlist = (ListView) findViewById(R.id.numberlist);
        goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        number_add = (ImageView) findViewById(R.id.number_add);
        number_add.setOnClickListener(this);
        
        // Assigned during onCreate, before onResume first reads it through getListFromSP.
        settings = this.getSharedPreferences(CameraMainSettingsActivity.devUID,0);
    }
    
    @Override
    protected void onResume() {
    	Log.i("PhoneNotifiNumberSettingActivity", "==PhoneNotifiNumberSettingActivity==onResume===");
    	// getListFromSP clears the list first, so repeated resumes do not duplicate entries.
    	getListFromSP();
    	if (listNumberData.size()>0) {
			numberlist.setVisibility(View.VISIBLE);
			// A new adapter is bound on each resume, but it still wraps the same listNumberData
			// object.
			numberAdapter = new NumberAdapter(listNumberData);
			numberlist.setAdapter(numberAdapter);
			nonumber_rl.setVisibility(View.GONE);
			numberAdapter.notifyDataSetChanged();
		}else{
			numberlist.setVisibility(View.GONE);
			nonumber_rl.setVisibility(View.VISIBLE);
		}
    	super.onResume();
    }
    
    /**
     * click
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			PhoneNotifiNumberSettingActivity.this.finish();
			break;
		case R.id.number_add:
			// Adding stops at six entries: with six numbers listed, a toast is shown instead of
			// the dialog.
			if (listNumberData.size()<6) {
				showDialog();
			}else{
				Toast.makeText(mContext, getResources().getString(R.string.txtnumber6), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 通过sharedperferences从存储器获取号码
	 */
	private void getListFromSP(){
		// Clearing first means an empty or missing value leaves the list empty after the early
		// return.
		listNumberData.clear();
		String sms_number = settings.getString("phone_number", "");
		if (sms_number!=null&&!sms_number.isEmpty()) {
			// For example, "123=456" gives ["123", "456"].
			numbers = sms_number.split("=");
			for (int i = 0; i < numbers.length; i++) {
				listNumberData.add(numbers[i]);
			}
		}
		else {
			return;
		}
		
	}
	
	/**
	 * 存号码
	 */
	private void saveNumber(String number){
		// Rebuilds the string from the current list and appends the new number last: ["123",
		// "456"] plus "789" gives "123=456=789", and an empty list gives just "789".
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < listNumberData.size(); i++) {
			buffer.append(listNumberData.get(i)+"=");
		}
		buffer.append(number);
		// The in-memory list and the screen change only if commit returns true, so they stay in
		// step with what was stored.
		boolean issaveok = settings.edit().putString("phone_number", buffer.toString()).commit();
		if (issaveok) {
			listNumberData.add(number);
			// numberAdapter is still null when onResume found no numbers, so the first addition
			// binds a new one.
			if (numberAdapter!=null) {
				numberAdapter.notifyDataSetChanged();
			}else{
				numberAdapter = new NumberAdapter(listNumberData);
				numberlist.setAdapter(numberAdapter);
			}
			numberlist.setVisibility(View.VISIBLE);
			nonumber_rl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * delete number
	 * @param position
	 */
	private void deleteNumber(int position){
		// Positions past the end are ignored, so the list and the stored string stay unchanged.
		if (position <listNumberData.size()) {
			listNumberData.remove(position);  //从list里删除该号码，然后把剩余的号码存到手机
			if (listNumberData.size()!=0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < listNumberData.size(); i++) {
					buffer.append(listNumberData.get(i)+"=");
				}
				// Drops the trailing "=": ["123", "789"] builds "123=789=", which becomes
				// "123=789".
				buffer.deleteCharAt(buffer.length()-1);
				settings.edit().putString("phone_number", buffer.toString()).commit();
				if (numberAdapter!=null) {
					numberAdapter.notifyDataSetChanged();
				}
			}else{
				// When the last number is removed, an empty string is stored, which getListFromSP
				// reads as no numbers; the empty-state layout is shown.
				settings.edit().putString("phone_number", "").commit();
				numberlist.setVisibility(View.GONE);
				nonumber_rl.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 弹出dialog填写接收通知的号码
	 */
	private void showDialog() {
		// Built fresh on each call, so et_number and both buttons are reassigned to the new
		// dialog's views.
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window dialog_window = dialog.getWindow();
		dialog_window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = dialog_window.getAttributes();
		params.gravity = Gravity.CENTER;
		// Dims the screen behind the dialog to half strength.
		params.dimAmount = 0.5f;
		View view = View.inflate(mContext, R.layout.dialog_add_notifinumber,
				null);
		et_number = (EditText) view.findViewById(R.id.et_number);
		btncancel = (Button) view.findViewById(R.id.btn_cancel);
		btnok = (Button) view.findViewById(R.id.btn_ok);
		btncancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});

		btnok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The input is trimmed. An empty result gives a toast, more than 15 characters
				// gives another toast, and in both cases the dialog stays open.
				String number = et_number.getText().toString().trim();
				if (number!=null&&!number.isEmpty()) {
					
					if (number.length()>15) {
						Toast.makeText(mContext, PhoneNotifiNumberSettingActivity.this.getResources().getString(R.string.txtnumberlengthnoover15), Toast.LENGTH_SHORT).show();
					} else {
						saveNumber(number);
						dialog.dismiss();
					}
					
				}else{
					Toast.makeText(mContext, PhoneNotifiNumberSettingActivity.this.getResources().getString(R.string.txtnoempty), Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.setContentView(view);
		// Not cancelable, so only Cancel or a valid OK closes it.
		dialog.setCancelable(false);
		dialog.show();
	}

	class NumberAdapter extends BaseAdapter{
		/**
		 * Refers to the activity's list rather than a copy, so saveNumber and deleteNumber changes
		 * show through this adapter.
		 */
		private List<String> listNumberData;
		public NumberAdapter(List<String> listNumberData){
			this.listNumberData = listNumberData;
		}
		@Override
		public int getCount() {
			return listNumberData.size();
		}

		@Override
		public Object getItem(int position) {
			return listNumberData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			Viewholder viewholder;
			if (convertView == null) {
				viewholder = new Viewholder();
				convertView = View.inflate(mContext, R.layout.item_notifinumber, null);
				viewholder.item_notifinumber = (TextView) convertView.findViewById(R.id.item_notifinumber);
				viewholder.iv_deletenimber = (ImageView) convertView.findViewById(R.id.iv_deletenimber);
				convertView.setTag(viewholder);
			}
			else {
				viewholder = (Viewholder) convertView.getTag();
			}
			viewholder.item_notifinumber.setText(listNumberData.get(position));
			// The listener is set again on every getView call, so a recycled row deletes the
			// position it currently shows.
			viewholder.iv_deletenimber.setOnClickListener(new View.OnClickListener() {  //删除按钮
				
				@Override
				public void onClick(View view ) {
					deleteNumber(position);
				}
			});
			
			return convertView;
		}
		
	}
	
	class NotifiNumber{
		public String id;
		public String number;
	}
	
	class Viewholder{
		public TextView item_notifinumber;
		public ImageView iv_deletenimber;
	}
}
