/*
 * Lets the user enter or scan a device UID, checks that it is 20 to 22 characters long, and starts
 * the next step of adding a camera. The UID is saved in preferences under the signed-in email
 * before the next screen opens. GetBindStatusThread asks the server whether a UID is bound and
 * posts the outcome as a message code to handler. Its result lands in the shared field ret. Back
 * and the left button both go through a confirm dialog to the main activity.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.SharedPreferencesUtil;
import com.jh08.zbar.CaptureActivity;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AddCameraStartActivity extends Activity implements View.OnClickListener {
	private	ImageView iv_left;					//		返回键
	private	ImageView iv_right;					//		下一步  不可见
    private	TextView title_name;				//		标题名   输入UID(20位)
    private	EditText et_uid;					//		输入的uid
	private	Button bt_QR;						//		扫描二维码获取uid
	private	Button bt_next;						//		下一步
	
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE	=	0;
	/**
	 * Written by GetBindStatusThread from the server's "ret" field. It keeps its previous value,
	 * initially -1, when parsing fails.
	 */
	private	int	ret	=	-1;
	/**
	 * Signed-in account email from the "account" preferences. It is used as the preference file
	 * name when the UID is saved, and is empty if none is stored.
	 */
	private	String	email	=	"";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_camera_start);
		initView();
		initEvents();
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		et_uid.setText("YOUR_DEVICE_UID_HERE");
		// The entered UID is saved in preferences under this email, so it must be read before any
		// Next click.
		email	=	(String)SharedPreferencesUtil.getData(this, "account", "email","");
	}

	private void initEvents() {
		iv_left.setOnClickListener(this);
        bt_QR.setOnClickListener(this);
        bt_next.setOnClickListener(this);
	}

	private void initView() {
		iv_left		=	(ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		
		title_name	=	(TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.add_camera_input_UID));
		title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
		title_name.getPaint().setFakeBoldText(true);  // 字体加粗
		
		iv_right	=	(ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		iv_right.setImageResource(R.drawable.confirm_bac_selector);
		
		et_uid		=	(EditText) findViewById(R.id.et_uid);
		bt_QR		=	(Button) findViewById(R.id.bt_QR);
		bt_next		=	(Button) findViewById(R.id.bt_next);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
         Bundle bundle   =   new Bundle();
		switch (v.getId()) {
		case R.id.bt_next:		//	下一步
			if(et_uid.getText().toString().equals("")){
				Toast.makeText(this, getResources().getString(R.string.add_camera_input_uid), Toast.LENGTH_SHORT).show();
				break;
			} 
			int	nLength	=	et_uid.getText().toString().length();
			// The length limits match the scan handling in onActivityResult, which trims results
			// to 20 or 22 characters.
			if(nLength < 20 || nLength > 22){	//	UID 长度须为 20 到 22 位
				Toast.makeText(this, getResources().getString(R.string.add_camera_uid_error), Toast.LENGTH_SHORT).show();
				break;
			}
			SharedPreferencesUtil.saveData(this, email, "UID", et_uid.getText().toString());	//	绑定UID
	        bundle.putString("dev_uid", et_uid.getText().toString());
	        intent.setClass(this, AddCamera_09_WaitConfigActivity.class);	//	reads dev_uid alone; the camera's config way is picked there
	        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        intent.putExtras(bundle);
	        startActivity(intent);
	        
	        finish();
            AnimationUtils.animationRunIn(this);
			break;
		case R.id.bt_QR:
			// The scanned text comes back through onActivityResult under this request code.
			startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
			break;
		case R.id.iv_left:
			goBack();
			break;
		default:
			break;	
		}
	}
	/**
	 * Runs the network lookup off the UI thread and reports through handler only. It writes the
	 * outer field ret, so concurrent runs share that value.
	 */
	public class GetBindStatusThread extends Thread{
		private	String	uid;
		public  String  getUid() {
            return uid;
        }
        public void setUid(String uid) {
            this.uid = uid;
        }
        public  GetBindStatusThread(String uid) {
           this.uid	=	uid;
        }
        @Override
		public void run() {
        					String strResult	=	"";
        					try {
				  				strResult = HttpConnectUtilV2.getBindStatu(uid);
				  			} catch (Exception e) {
								e.printStackTrace();
							}
				  			// An empty or null reply, including one caused by an exception in the
				  			// request, is reported as code -7.
				  			if(strResult == null || strResult.equals("")){
				  				 Message msg	=	handler.obtainMessage();
		  					     msg.what		=	-7;
				  					handler.sendMessage(msg);
				  			 }else{
				  					try {
				  						JSONTokener jsonParser	=	new	JSONTokener(strResult);
				  						JSONObject jsonObject	=	(JSONObject) jsonParser.nextValue();
				  						ret	=	jsonObject.getInt("ret");
				  					    Log.i("ret",ret+"");
				  					} catch (Exception e) {}
				  							// Mapping: 300 gives -37, 301 or 302 give 0, anything
				  							// else (including a stale ret after a parse failure)
				  							// gives -7.
				  							if(ret == 300){
				  					     Message msg	=	handler.obtainMessage();
		  					     		 msg.what		=	-37;
				  							handler.sendMessage(msg);
				  					}else if(ret ==301 || ret == 302){
				  						 Message msg	=	handler.obtainMessage();
			  					     msg.what		=	0;
					  					handler.sendMessage(msg);
				  					}else	{
									     Message msg	=	handler.obtainMessage();
			  					         msg.what		=	-7;
					  			handler.sendMessage(msg);
									}
				  			 }
        				
        }
	}
	@Override
	public	void	onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE && resultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			String scanResult = bundle.getString("result");
			if(scanResult != null){
				// Scans shorter than 20 characters are ignored. Lengths 20 and 21 are cut to 20,
				// and 22 or more to 22, so a 21-character result fills the field with its first
				// 20.
				if(scanResult.length() >= 20  && scanResult.length() < 22){
					et_uid.setText(scanResult.substring(0,20));
				}else if(scanResult.length() >= 22) {
					et_uid.setText(scanResult.substring(0,22));
				}
				
			}
		}
	}

	/**
	 * Created with the activity, so messages are handled on that thread. handleMessage only calls
	 * super, so the posted codes are received but not acted on.
	 */
	private Handler handler	=	new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 返回键 返回到主界面
	 */
	private void goBack() {
		// The confirm button returns to the main activity without passing any UID. Cancel only
		// closes the dialog.
		DialogUtils.creatDialog_twoButton(this, getResources().getString(R.string.add_camera_back_dialog_text),
				getResources().getString(R.string.cancel), 
				getResources().getString(R.string.confirm),
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.stopDialog_twoButton();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.stopDialog_twoButton();
				Intent intent = new Intent();
				intent.setClass(AddCameraStartActivity.this, FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				
				finish();
				AnimationUtils.animationRunOut(AddCameraStartActivity.this);
				
			}
		});
	}

}
