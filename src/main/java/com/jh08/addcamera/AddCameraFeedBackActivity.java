/*
 * Shows a static feedback screen. Both title icons and the Back key set RESULT_OK, finish and play
 * the outgoing animation, so a caller that started it for a result receives OK whichever way the
 * user leaves. Views are initialized before listeners, and initData has an empty body.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;

public class AddCameraFeedBackActivity extends Activity implements OnClickListener
{
	private ImageView iv_left;
	private TextView title_name;
	private ImageView iv_right;
	private RelativeLayout title;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_camera_feedback);
		initView();
		initEvents();
		initData();
	}

	private void initData()
	{
	}

	private void initEvents()
	{
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
	}

	private void initView()
	{
		iv_left = (ImageView)findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.add_camera_feedback));
		title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
        TextPaint tp = title_name.getPaint();
        tp.setFakeBoldText(true);
		iv_right = (ImageView)findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.clear_bac_selector);
		title = (RelativeLayout)findViewById(R.id.title);
	}

	@Override
	public void onClick(View arg0)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (arg0.getId())
		{
			case R.id.iv_left:
				// setResult comes before finish so that the result is the one delivered to the
				// caller.
				setResult(RESULT_OK);
				finish();
				AnimationUtils.animationRunOut(this);
				break;
			case R.id.iv_right:
				setResult(RESULT_OK);
				finish();
				AnimationUtils.animationRunOut(this);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// The event is not consumed, so super.onKeyDown still handles Back after finish has been
		// requested.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_OK);
			finish();
			AnimationUtils.animationRunOut(this);
		}

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * The wait button only dismisses the dialog. The exit button brings the main screen forward
	 * and finishes this screen without calling setResult.
	 */
	private void goBack()
	{
		DialogUtils.creatDialog_twoButton(this, getResources().getString(R.string.add_camera_back_dialog_text),
				getResources().getString(R.string.add_camera_back_diaolg_wait), getResources().getString(R.string.add_camera_back_diaolg_exit), new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DialogUtils.stopDialog_twoButton();
					}
				}, new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DialogUtils.stopDialog_twoButton();
						Intent intent = new Intent();
						intent.setClass(AddCameraFeedBackActivity.this, FragmentMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						finish();
						AnimationUtils.animationRunOut(AddCameraFeedBackActivity.this);
					}
				});
	}
}
