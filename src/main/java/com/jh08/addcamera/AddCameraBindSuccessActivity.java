/*
 * Shows the screen reached after a camera was bound, with two ways onward. Next, or the Back key,
 * returns to the main screen with an "isFromAddCameraSuccess" flag. More settings opens location
 * selection and carries along the UID and MyCamera received in the intent. Views are set up before
 * listeners and before the extras are read. Both outgoing paths finish this activity, so it does
 * not stay on the back stack.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.bean.MyCamera;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;

public class AddCameraBindSuccessActivity extends Activity implements OnClickListener {
    private ImageView iv_left;
    private TextView title_name;
    /**
     * Typed as a TextView here, unlike the ImageView cast used for the same id on the other
     * add-camera screens; it is only hidden on this screen.
     */
    private TextView iv_right;

    private Button bt_next;
    private Button bt_more_setting;

    private String dev_uid;
    /**
     * Deserialized from the "camera" extra; it is null when the extras are missing and is
     * forwarded as is to location selection.
     */
    private MyCamera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_camera_bind_success);
        initView();
        initEvents();
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dev_uid = bundle.getString("dev_uid");
            camera = (MyCamera) bundle.getSerializable("camera");
        }
    }

    private void initEvents() {
        bt_next.setOnClickListener(this);
        bt_more_setting.setOnClickListener(this);
    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_left);

        // With the back arrow hidden, the only ways off this screen are the two buttons and the
        // Back key.
        iv_left.setVisibility(View.INVISIBLE);

        iv_left.setImageResource(R.drawable.return_add_camera_btn_selector);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.add_camera_bind_success));
        title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
        TextPaint tp = title_name.getPaint();
        tp.setFakeBoldText(true);
        iv_right = (TextView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        bt_next = (Button) findViewById(R.id.bt_next);
        bt_more_setting = (Button) findViewById(R.id.bt_more_setting);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.bt_next:
                // Calls the no-argument helper below, not Activity.startActivity(Intent); the
                // empty argument list picks that overload.
                startActivity();
                break;
            case R.id.bt_more_setting:
                Intent intent = new Intent();
                intent.setClass(this, AddCameraSelectLocationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Bundle extra = new Bundle();
                extra.putString("dev_uid", dev_uid);
                // Location selection receives the same UID and camera read in initData, including
                // null values if they were absent.
                extra.putSerializable("camera", camera);

                intent.putExtras(extra);
                startActivity(intent);
                finish();
                AnimationUtils.animationRunIn(this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unlike the other add-camera screens, the event is not consumed here, so control
            // falls through to super.onKeyDown after the helper runs.
            startActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startActivity() {
        Intent intent = new Intent();
        // The flag travels on an intent with REORDER_TO_FRONT. If the main screen already exists,
        // that instance moves to the top and receives the intent through onNewIntent rather than
        // onCreate.
        intent.putExtra("isFromAddCameraSuccess", true);
        intent.setClass(AddCameraBindSuccessActivity.this, FragmentMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
        AnimationUtils.animationRunIn(this);
    }
}
