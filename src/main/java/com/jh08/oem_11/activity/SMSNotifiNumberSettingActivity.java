/*
 * Keeps a list of up to six SMS notification numbers for the current device, stored as one
 * "="-joined string under the key "sms_number" in a preferences file named by
 * CameraMainSettingsActivity.devUID. onResume reloads that string into listNumberData and shows
 * either the list or the empty placeholder. The add button opens a dialog whose OK path validates
 * the input and hands it to saveNumber, while each row's delete icon calls deleteNumber. Both
 * write paths rebuild the whole string from the list, and the adapter holds this same list object,
 * so notifyDataSetChanged sees their edits.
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
import android.view.View.OnClickListener;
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

import java.util.ArrayList;
import java.util.List;

public class SMSNotifiNumberSettingActivity extends Activity implements OnClickListener{
	private SharedPreferences settings;
	private Context mContext;
	/**
	 * In-memory copy of the stored numbers; adapters are built on this instance, so it is cleared
	 * and refilled rather than replaced.
	 */
	private List<String> listNumberData=new ArrayList<String>();
	private ImageView goBack;
	private ListView numberlist;
	private RelativeLayout nonumber_rl;
	private ImageView number_add;
	private EditText et_number;
	private Button btncancel;
	private Button btnok;
	private NumberAdapter numberAdapter;
	
	private String[] numbers;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smsnotifi_number_setting);
		mContext=this;
		nonumber_rl=(RelativeLayout) findViewById(R.id.nonumber_rl);
		numberlist=(ListView) findViewById(R.id.numberlist);
		goBack=(ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);
		number_add=(ImageView) findViewById(R.id.number_add);
		number_add.setOnClickListener(this);
		// onCreate runs before onResume, so this file is open before getListFromSP first reads it.
		settings=getSharedPreferences(CameraMainSettingsActivity.devUID, Context.MODE_PRIVATE);
	}
	
	@Override
	protected void onResume() {
		Log.i("SMSNotifiNumberSettingActivity","====onResume===");
		// Reloaded on every resume, and a fresh adapter is attached whenever the list is
		// non-empty.
		getListFromSP();
		if(listNumberData.size()>0){
			numberlist.setVisibility(View.VISIBLE);
			numberAdapter=new NumberAdapter(listNumberData);
			numberlist.setAdapter(numberAdapter);
			nonumber_rl.setVisibility(View.GONE);
			numberAdapter.notifyDataSetChanged();
		}else{
			numberlist.setVisibility(View.GONE);
			nonumber_rl.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	// Numbers are stored as one "="-separated string
	private void getListFromSP() {
		// Clearing first stops entries from doubling each time onResume runs again.
		listNumberData.clear();
		String sms_number=settings.getString("sms_number", "");
		// The empty check matters because "".split("=") returns one empty element; without it an
		// empty store would show one blank row. Example: "111=222" gives ["111", "222"].
		if(!sms_number.isEmpty()){
			numbers=sms_number.split("=");
			for(int i=0;i<numbers.length;i++){
				listNumberData.add(numbers[i]);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			finish();
			break;
		case R.id.number_add:
			// At six entries a toast is shown instead of the dialog.
			if(listNumberData.size()<6){
				showDialog();
			}else{
				Toast.makeText(mContext, this.getResources().getString(R.string.txtnumber6), Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}
	/**
	 * The dialog cannot be dismissed by back or outside touch, so only Cancel or a valid OK closes
	 * it.
	 */
	private void showDialog(){
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		View view = View.inflate(mContext, R.layout.dialog_add_notifinumber, null);
		et_number = (EditText)view.findViewById(R.id.et_number);
		btncancel = (Button) view.findViewById(R.id.btn_cancel);
		btnok = (Button) view.findViewById(R.id.btn_ok);

		btncancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String number=et_number.getText().toString().trim();
				if(number!=null&&!number.isEmpty()){
					// Input is trimmed first, so surrounding spaces count toward neither the empty
					// check nor the 15-character limit; a 16-character entry leaves the dialog
					// open.
					if(number.length()>15){
						Toast.makeText(mContext, SMSNotifiNumberSettingActivity.this.getResources().getString(R.string.txtnumberlengthnoover15), Toast.LENGTH_SHORT).show();
					}else{
						saveNumber(number);
						dialog.dismiss();
					}
				}else{
					Toast.makeText(mContext, SMSNotifiNumberSettingActivity.this.getResources().getString(R.string.txtnoempty), Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void saveNumber(String number) {
		// Each existing entry is followed by "=" and the new number goes last, so there is no
		// trailing separator: ["111", "222"] plus "333" stores "111=222=333".
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<listNumberData.size();i++){
			sb.append(listNumberData.get(i)+"=");
		}
		sb.append(number);
		boolean commit=settings.edit().putString("sms_number", sb.toString()).commit();
		// The list changes only after a successful commit, keeping memory and storage in step.
		if(commit){
			numberlist.setVisibility(View.VISIBLE);
			nonumber_rl.setVisibility(View.GONE);
			listNumberData.add(number);
			// The adapter is null when the list was empty at the last resume.
			if(null!=numberAdapter){
				numberAdapter.notifyDataSetChanged();
			}else{
				numberAdapter=new NumberAdapter(listNumberData);
				numberlist.setAdapter(numberAdapter);
			}
		}
	}
	class NumberAdapter extends BaseAdapter{

		private List<String> listNumberData;

		public NumberAdapter(List<String> listNumberData){
			this.listNumberData=listNumberData;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			Viewholder viewholder;
			// Rows are recycled, with the holder caching the looked-up views in the row's tag.
			if(convertView==null){
				viewholder=new Viewholder();
				convertView=View.inflate(mContext, R.layout.item_notifinumber, null);
				viewholder.item_notifinumber=(TextView) convertView.findViewById(R.id.item_notifinumber);
				viewholder.iv_deletenimber=(ImageView) convertView.findViewById(R.id.iv_deletenimber);
				convertView.setTag(viewholder);
			}else{
				viewholder=(Viewholder) convertView.getTag();
			}
			viewholder.item_notifinumber.setText(listNumberData.get(position));
			// The listener is set again on every bind so a recycled row deletes its current
			// position, not the one it was built for.
			viewholder.iv_deletenimber.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteNumber(position);

				}
			});

			return convertView;
		}

	}
	private void deleteNumber(int position) {
		// The position check skips indexes that no longer fit the current list.
		if(position<listNumberData.size()){
			listNumberData.remove(position);
			if(listNumberData.size()!=0){
				StringBuffer sb=new StringBuffer();
				for(int i=0;i<listNumberData.size();i++){
					sb.append(listNumberData.get(i)+"=");
				}
				// Drops the final "=", so ["111", "333"] is stored as "111=333".
				sb.deleteCharAt(sb.length()-1);
				settings.edit().putString("sms_number", sb.toString()).commit();
				if(null!=numberAdapter){
					numberAdapter.notifyDataSetChanged();
				}
			}else{
				// An empty string is stored so getListFromSP yields no entries; the list is hidden
				// instead of refreshed.
				settings.edit().putString("sms_number", "").commit();
				numberlist.setVisibility(View.GONE);
				nonumber_rl.setVisibility(View.VISIBLE);
			}
			
		}
	}
	/**
	 * Holds a row's text and delete-icon views so getView skips findViewById on reuse.
	 */
	class Viewholder{
		public TextView item_notifinumber;
		public ImageView iv_deletenimber;
	}
	class NotifiNumber{
		public String id;
		public String number;
	}
}
