package com.jh08.oem_11.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.MyUtils;

public class ContactsSupportActivity extends Activity {

    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contacts_support_activity);
        MyApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // -1 equals Activity.RESULT_OK, so the caller sees the same result whichever way
                // the user leaves.
                setResult(-1);

                finish();

                MyUtils.animationRunOut(ContactsSupportActivity.this);

            }

        });

        TextView emailText = (TextView) findViewById(R.id.emailText);
        emailText.setText(getResources().getString(R.string.txtEmailConcox));

        TextView copyRightInfo = (TextView) findViewById(R.id.copyRightInfo);
        copyRightInfo.setText(getResources().getString(R.string.txtCopyRightInfo));
        if(CustomAppUtils.isWattioCustom(this)){
            copyRightInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                setResult(-1);
                finish();
                MyUtils.animationRunOut(ContactsSupportActivity.this);
            }
            break;

            default:

                break;
        }
        // Unlike the back key on the password screen, super still runs here after finish() for the
        // back key.
        return super.onKeyDown(keyCode, event);
    }

}
