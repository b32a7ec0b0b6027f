/*
 * Edits the SMS query setting for the camera: a message content and a receiving number, stored
 * together as "content=number" under "query_number". onCreate splits the stored value on "=" and
 * fills both fields only when at least two parts exist. OK saves both once neither trimmed field
 * is empty and then closes. Back closes without saving.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jh08.oem_11.activity.R;

public class QueryNumberSettingActivity extends Activity implements View.OnClickListener {
	private ImageView goBack;
	private ImageView iv_OK;
	private EditText et_sms_content;
	private EditText et_sms_Number;
	private Context mContext;
	private SharedPreferences settings;
	private String[] txt_numbers;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_query_number_setting);
		mContext = this;
		settings = this.getSharedPreferences(CameraMainSettingsActivity.devUID,0);
		String query_number = settings.getString("query_number", "");
		if (query_number!=null&&query_number!="") {
			txt_numbers = query_number.split("=");
		}
		goBack = (ImageView) findViewById(R.id.goBack);
		iv_OK = (ImageView) findViewById(R.id.iv_OK);
		et_sms_content = (EditText) findViewById(R.id.et_sms_content);
		et_sms_Number = (EditText) findViewById(R.id.et_sms_Number);
		// "abc=123" gives ["abc", "123"] and fills both fields; a value with no "=" gives one
		// part, so both fields stay blank.
		if (txt_numbers!=null&&txt_numbers.length>1) {
			et_sms_content.setText(txt_numbers[0]);
			et_sms_Number.setText(txt_numbers[1]);
		}
		iv_OK.setOnClickListener(this);
		goBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			QueryNumberSettingActivity.this.finish();
			break;
		case R.id.iv_OK:
			String sms_content = et_sms_content.getText().toString().trim();
			String rec_number = et_sms_Number.getText().toString().trim();
			// Both fields are required; if either is empty a toast is shown and the screen stays
			// open.
			if (!sms_content.isEmpty()&&!rec_number.isEmpty()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(sms_content);
				buffer.append("=");
				buffer.append(rec_number);
				// commit writes synchronously before finish closes the screen.
				settings.edit().putString("query_number", buffer.toString()).commit();
				QueryNumberSettingActivity.this.finish();
			
			}else{
				Toast.makeText(mContext, getResources().getString(R.string.txtnoempty), Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}

}
}
