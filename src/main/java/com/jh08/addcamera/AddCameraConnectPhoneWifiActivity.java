/*
 * Guides the user to connect the phone to a Wi-Fi network named in the incoming extras, then moves
 * on to location selection once the phone's current network matches it. The target SSID, password,
 * capabilities, UID, SCAN_NET and add way arrive in the launching intent and are passed unchanged
 * to the next screen. The match is checked in onResume, so returning from the system Wi-Fi
 * settings advances on its own. It is checked again when the user taps the success button, which
 * shows a toast naming the expected network on a mismatch. Back and the left arrow ask for
 * confirmation before returning to the main screen.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;
import com.jh08.utils.WifiAdmin;

//连接路由器
public class AddCameraConnectPhoneWifiActivity extends Activity implements OnClickListener
{
    private ImageView iv_left;
    private TextView title_name;
    private ImageView iv_right;
    private Button bt_succeed;
    /**
     * A TextView styled as an underlined link; tapping it opens the system Wi-Fi settings.
     */
    private TextView bt_connectAP;

    private String mDev_UID;
    /**
     * Starts at 0 and keeps that value when the intent has no extras; otherwise it is read from
     * "add_way".
     */
    private int mAddWay = 0;

    /**
     * Created in initData; its mWifiManager is queried for the current connection both on resume
     * and on the success tap.
     */
    private WifiAdmin wifiAdmin;
    private String wifi_ssid;
    private String wifi_pass;
    /**
     * Read from the intent and only carried forward in the bundle to location selection, like
     * SCAN_NET below.
     */
    private int capabilities;
    private int SCAN_NET;

    private final static String REGEXP = "^JH[A-Z0-9]{2,}_[A-Z0-9]{6}$";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_camera_connect_phone_wifi);
        initView();
        initEvents();
        initData();
    }

    private void initData()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            wifi_ssid = bundle.getString("wifi_ssid");
            wifi_pass = bundle.getString("wifi_pass");
            capabilities = bundle.getInt("capabilities");
            mDev_UID = bundle.getString("dev_uid");
            // getInt returns 0 for a missing key, so SCAN_NET, capabilities and add_way default to
            // 0.
            SCAN_NET = bundle.getInt("SCAN_NET");
            mAddWay = bundle.getInt("add_way");
        }

        wifiAdmin = new WifiAdmin(this);
        //如果有双引号去掉 方便显示
        if (wifi_ssid != null && wifi_ssid.startsWith("\"") && wifi_ssid.endsWith("\""))
        {
            // A quoted name such as "\"Home\"" (6 characters) becomes Home through substring(1,
            // 5).
            wifi_ssid = wifi_ssid.substring(1, wifi_ssid.length() - 1);
        }
        String text = getResources().getString(R.string.add_camera_connect_device_ap);
        // The resource text holds a "*" placeholder, and replace swaps every "*" for the SSID. The
        // placeholder is simply removed when no SSID was given.
        if (wifi_ssid != null && !wifi_ssid.equals(""))
        {
            text = text.replace("*", wifi_ssid);
        }
        else
        {
            text = text.replace("*", "");
        }
        bt_connectAP.setText(text);
    }

    private void initEvents()
    {
        iv_left.setOnClickListener(this);
        bt_succeed.setOnClickListener(this);
        bt_connectAP.setOnClickListener(this);
    }

    private void initView()
    {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setImageResource(R.drawable.back_bac_selector);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.add_camera_connect_phone_wifi));
        title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
        TextPaint tp = title_name.getPaint();
        tp.setFakeBoldText(true);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.INVISIBLE);
        iv_right.setImageResource(R.drawable.confirm_bac_selector);
        bt_succeed = (Button) findViewById(R.id.bt_succeed);
        bt_connectAP = (TextView) findViewById(R.id.bt_connectAP);
        // setFlags replaces all paint flags with the underline flag alone, which is why
        // anti-aliasing is switched back on in the next line.
        bt_connectAP.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        bt_connectAP.getPaint().setAntiAlias(true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Starting from "" means that, with no WifiManager, the check never matches a null or
        // non-empty target SSID.
        String ssid = "";
        if (wifiAdmin != null && wifiAdmin.mWifiManager != null)
        {
            WifiInfo wifiInfo = wifiAdmin.mWifiManager.getConnectionInfo();
            // getSSID wraps a UTF-8 network name in double quotes, so the quotes are stripped
            // before comparing with wifi_ssid, which initData already unquoted.
            ssid = wifiInfo.getSSID();
            if (ssid.startsWith("\"") && ssid.endsWith("\""))
            {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }

        // onResume also runs right after onCreate, so a phone already on the target network skips
        // this screen and goes straight to location selection.
        if (ssid.equals(wifi_ssid))
        {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(this, AddCameraSelectLocationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            bundle.putInt("SCAN_NET", SCAN_NET);
            bundle.putString("dev_uid", mDev_UID);
            bundle.putString("wifi_ssid", wifi_ssid);
            bundle.putString("wifi_pass", wifi_pass);
            bundle.putInt("capabilities", capabilities);
            bundle.putInt("add_way", mAddWay);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing here takes this screen off the stack, so Back from location selection does
            // not land on it again.
            finish();
            AnimationUtils.animationRunIn(this);
        }
    }

    @Override
    public void onClick(View arg0)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (arg0.getId())
        {
            case R.id.iv_left:
                goBack();
                break;
            case R.id.bt_connectAP:
                // Settings opens without finishing this activity; when the user comes back,
                // onResume repeats the SSID check.
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                AnimationUtils.animationRunIn(this);
                break;
            case R.id.bt_succeed:
                String ssid = "";
                if (wifiAdmin != null && wifiAdmin.mWifiManager != null)
                {
                    WifiInfo wifiInfo = wifiAdmin.mWifiManager.getConnectionInfo();
                    ssid = wifiInfo.getSSID();
                    if (ssid.startsWith("\"") && ssid.endsWith("\""))
                    {
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }
                }

                // The empty check is separate because, with wifi_ssid also "", an empty current
                // SSID would otherwise count as a match. For example, ssid "" and wifi_ssid ""
                // make the first test true, and the toast is shown.
                if (ssid.equals("") || !ssid.equals(wifi_ssid))
                {
                    // Repeats initData's quote stripping, then fills the "*" placeholder of a
                    // different string, add_camera_connect_ap, for the toast.
                    if (wifi_ssid != null && wifi_ssid.startsWith("\"") && wifi_ssid.endsWith("\""))
                    {
                        wifi_ssid = wifi_ssid.substring(1, wifi_ssid.length() - 1);
                    }
                    String text = getResources().getString(R.string.add_camera_connect_ap);
                    if (wifi_ssid != null && !wifi_ssid.equals(""))
                    {
                        text = text.replace("*", wifi_ssid);
                    }
                    else
                    {
                        text = text.replace("*", "");
                    }
                    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

                }
                else
                {
                    // Same forward path and bundle as the automatic advance in onResume.
                    intent.setClass(this, AddCameraSelectLocationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    bundle.putInt("SCAN_NET", SCAN_NET);
                    bundle.putString("dev_uid", mDev_UID);
                    bundle.putString("wifi_ssid", wifi_ssid);
                    bundle.putString("wifi_pass", wifi_pass);
                    bundle.putInt("capabilities", capabilities);
                    bundle.putInt("add_way", mAddWay);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    AnimationUtils.animationRunIn(this);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // goBack only shows the dialog, so the key is consumed with true to keep the activity open
        // until the user chooses.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack()
    {
        // Here the buttons use the cancel and confirm strings. Cancel only dismisses; confirm
        // brings the main screen forward and finishes this one.
        DialogUtils.creatDialog_twoButton(this, getResources().getString(R.string.add_camera_back_dialog_text),
                getResources().getString(R.string.cancel), getResources().getString(R.string.confirm), new OnClickListener()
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
                        intent.setClass(AddCameraConnectPhoneWifiActivity.this, FragmentMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        finish();
                        AnimationUtils.animationRunOut(AddCameraConnectPhoneWifiActivity.this);
                    }
                });
    }
}
