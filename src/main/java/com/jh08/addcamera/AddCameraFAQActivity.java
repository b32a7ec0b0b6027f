/*
 * Shows an FAQ web page in a WebView and picks the page by the device language. Wi-Fi and device
 * extras from the add flow are read into fields before the page loads. The left arrow and the Back
 * key first step back through WebView history, and return to the main screen only when no history
 * is left. The right icon always returns straight to the main screen.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;

import java.util.Locale;

//FAQ
public class AddCameraFAQActivity extends Activity implements OnClickListener
{
    private ImageView iv_left;
    private TextView title_name;
    private ImageView iv_right;
    private Button bt_next;
    private RelativeLayout title;
    private WebView web_view;

    private String wifi_ssid;
    private String wifi_pass;
    private int capabilities;
    private int enctype = 0;
    private String mDev_UID;
    private int mAddWay;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_camera_faq);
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
            mAddWay = bundle.getInt("add_way");
        }


        // Both settings are applied before loadUrl below, so they govern the first load. With
        // LOAD_CACHE_ELSE_NETWORK, cached entries are used even after they expire.
        WebSettings webSetting = web_view.getSettings();
        // 设置WebView是否支持Javascript.
        webSetting.setJavaScriptEnabled(true);
        // 优先使用缓存, 无缓存时使用网络
        web_view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 加载网页资源.
        // 根据语言选择不同的url
        Locale locale = getResources().getConfiguration().locale;
        // getLanguage gives a lowercase code such as "zh" or "en". For codes that are two letters
        // long, endsWith behaves as equality. A language matching neither test loads no page.
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            web_view.loadUrl("http://faq.example:8899/cameraServer2/v2/faq/faq_zh.html");
        // The two tests are separate ifs, and at most one can match a given language code.
        if (language.endsWith("en"))
            web_view.loadUrl("http://faq.example:8899/cameraServer2/v2/faq/faq_en.html");
    }

    private void initEvents()
    {
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        // 设置WebChromeClient
        web_view.setWebChromeClient(webChromeClient);
    }

    private void initView()
    {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setImageResource(R.drawable.back_bac_selector);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.add_camera_faq_title));
        title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
        TextPaint tp = title_name.getPaint();
        tp.setFakeBoldText(true);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.clear_bac_selector);
        title = (RelativeLayout) findViewById(R.id.title);
        bt_next = (Button) findViewById(R.id.bt_next);
        web_view = (WebView) findViewById(R.id.web_view);
    }


    //进度条
    private WebChromeClient webChromeClient = new WebChromeClient()
    {
        // Progress updates reach this client but nothing is done with them.
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
        }
    };


    @Override
    public void onClick(View arg0)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (arg0.getId())
        {
            case R.id.iv_left:
                // WebView history is walked first. For example, after following two links, two
                // taps step back through those pages and a third tap leaves the screen.
                if (web_view.canGoBack())
                    web_view.goBack();
                else
                    goBack();
                break;
            case R.id.iv_right:
                // Skips the page history and leaves directly, using the forward-in animation,
                // while goBack uses the out animation.
                intent.setClass(this, FragmentMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                AnimationUtils.animationRunIn(this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returns true only when the key is used for history; after goBack the event still
            // reaches super.onKeyDown.
            if (web_view.canGoBack())
            {
                web_view.goBack();
                return true;
            }
            else
            {
                goBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * No confirmation dialog here. It closes any open two-button dialog, brings the main screen
     * forward and finishes this activity.
     */
    private void goBack()
    {
        DialogUtils.stopDialog_twoButton();
        Intent intent = new Intent();
        intent.setClass(this, FragmentMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
        AnimationUtils.animationRunOut(this);
    }
}
