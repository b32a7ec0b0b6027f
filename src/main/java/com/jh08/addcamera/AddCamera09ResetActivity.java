/*
 * Shows the reset step for another camera layout and forwards to the QR scanning screen with the
 * values it received. The device UID and add-way value are read from the launching intent after
 * the views are bound and the listeners set. The next button hands both values to CaptureActivity
 * under the same keys and finishes this screen. The title-bar back image and the hardware back key
 * share one confirm dialog that can return to FragmentMainActivity.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;
import com.jh08.zbar.CaptureActivity;

public class AddCamera09ResetActivity extends Activity implements OnClickListener
{
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView title_name;
	private String mDev_UID;
	/**
	 * Defaults to 0 if the intent carries no extras or lacks "add_way", and is forwarded as read.
	 */
	private int mAddWay;
	private Button bt_next;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_add_camera_reset_09);
		
		// Order matters: initEvents calls setOnClickListener on views that initView looks up, so
		// swapping the two would dereference null fields.
		initView();
		initEvents();
		initData();
	}

	
	private void initData() {
		// 获取外部系统发送的intent消息中的bundle
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// Null when the key is absent; the value is passed on as is, with no check here.
			mDev_UID = bundle.getString("dev_uid");
			mAddWay = bundle.getInt("add_way");
		}
	}



	private void initEvents()
	{
		iv_left.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}
	
	private void initView()
	{
		// 设置标题栏的左键属性
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		
		// 设置标题栏中显示的标题
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.add_camera_reset));
		title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
		title_name.getPaint().setFakeBoldText(true);
 
		// 设置标题栏的右键属性
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE); // 隐藏右键
		// The icon is still applied although the view is invisible, so only visibility has to
		// change to use it.
		iv_right.setImageResource(R.drawable.confirm_bac_selector);

		
		bt_next = (Button) findViewById(R.id.bt_next);

	}




	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();


		// Only iv_left and bt_next are registered with this listener, so other ids fall through to
		// default.
		switch (v.getId())
		{
		case R.id.iv_left:
			goBack();
			break;
		case R.id.bt_next:
			intent.setClass(AddCamera09ResetActivity.this, CaptureActivity.class);
			// Reuses an existing CaptureActivity instance if one is in the task; finish() below
			// removes this screen so back does not return to it.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			bundle.putString("dev_uid", mDev_UID);
			bundle.putInt("add_way", mAddWay);
			intent.putExtras(bundle);
			AddCamera09ResetActivity.this.startActivity(intent);
			AddCamera09ResetActivity.this.finish();
			AnimationUtils.animationRunIn(AddCamera09ResetActivity.this);
			break;
		default:
			break;
		}
	}


	// 点击手机上的返回按钮调用的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The dialog is shown, and the key event is consumed so the default handling does not finish the screen.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	

	/**
	 * 点击返回按钮 ，弹出对话框 【退出添加】 【继续配置】
	 */
	private void goBack() 
	{
		// Cancel only dismisses the dialog; confirm dismisses it, opens FragmentMainActivity and
		// finishes this screen with the exit animation.
		DialogUtils.creatDialog_twoButton(AddCamera09ResetActivity.this,
				getResources().getString(R.string.add_camera_back_dialog_text),
				getResources().getString(R.string.cancel),
				getResources().getString(R.string.confirm),
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DialogUtils.stopDialog_twoButton();
					}
				},
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DialogUtils.stopDialog_twoButton();

						Intent intent = new Intent();
						intent.setClass(AddCamera09ResetActivity.this, FragmentMainActivity.class);
						// Brings an existing main screen to the front instead of creating a new
						// one.
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						AddCamera09ResetActivity.this.startActivity(intent);
						AddCamera09ResetActivity.this.finish();
						AnimationUtils.animationRunOut(AddCamera09ResetActivity.this);
					}
				});
	}

}
