/*
 * Shows a QR code built from the Wi-Fi name, password and encryption code that GetWifiActivity
 * passes, for the camera to scan. initView must run before initData, because initData draws into
 * the image view. One button continues to FindCameraActivity. The other asks for confirmation and
 * then returns to the main screen.
 */
package com.jh08.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.BitmapUtil;
import com.jh08.utils.MyUtils;

public class ShowQRCodeActicity extends Activity implements OnClickListener{
	private ImageView qrcode;
	private Button heardConnecting;
	private Button cancle;
	private String wifissid;
	private String wifipass;
	private int capabilities;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_qrcode_acticity);
		initView();
		initData();
		initEvent();
	}
	private void initEvent() {
		heardConnecting.setOnClickListener(this);
		cancle.setOnClickListener(this);
		
	}
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		
		if(null != bundle){			
			wifissid=bundle.getString("SSID");
			wifipass=bundle.getString("WiFiPassword");
			capabilities = bundle.getInt("capabilities");
			// 把加密方式转换为二维码中使用的加密类型
			int enctype=0;
			if(capabilities==1){
				enctype=1;}
			else if(capabilities==2){
				enctype=2;
			}else if(capabilities==3){
				enctype=10;
			}
			try {
				qrcode.setImageBitmap(BitmapUtil.createQRCode(wifissid, wifipass, enctype, 1000));
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initView() {
		qrcode= (ImageView) findViewById(R.id.showQRcode);
		heardConnecting= (Button) findViewById(R.id.heardConnecting);
		cancle= (Button) findViewById(R.id.cancle);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancle://取消按钮
			backDialog();
			break;
		case R.id.heardConnecting:
			// Unlike the normal path in GetWifiActivity, this intent carries no SSID, password or
			// capabilities extras.
			Intent intent = new Intent(this, FindCameraActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * The cancel button only closes the dialog; OK finishes this screen and returns to
	 * FragmentMainActivity.
	 */
	public void backDialog() {
		MyUtils.creatFunctionDialog(ShowQRCodeActicity.this,
				R.string.txtAddDialogMessage, R.string.txtCancle,
				R.string.txtOK, new OnClickListener() {

					@Override
					public void onClick(View v) {
						MyUtils.stopFunctionDialog();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						MyUtils.stopFunctionDialog();
						Intent intent = new Intent();
						intent.setClass(ShowQRCodeActicity.this,
								FragmentMainActivity.class);
						startActivity(intent);
						finish() ;
						MyUtils.animationRunOut(ShowQRCodeActicity.this);	
					}
				});
	}

}
