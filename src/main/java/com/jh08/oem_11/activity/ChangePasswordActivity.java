/*
 * Lets a signed-in user replace the account password. Three input fields are checked locally, then
 * a background thread sends the change request and reports the server's numeric result back to the
 * UI thread through a Handler. The email comes from the "account" SharedPreferences, and on
 * success the thread writes the new password back into the same file. Each field has its own
 * show/hide toggle, driven by a counter that alternates between 0 and 1. The back icon, the
 * hardware back key and a successful change all start FragmentMainActivity explicitly and finish
 * this screen, instead of relying on the back stack.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.MyUtils;
import com.jh08.utils.UploadUseLogUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangePasswordActivity extends Activity {

    private EditText input_oldPasswd;
    private EditText input_newPasswd;
    private EditText input_confirmPasswd;
    private String regMsg;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Set when the OK button starts a request; most handler cases interrupt it and null it once a
     * result code arrives.
     */
    private ChangePasswordThread changePasswordThread;

    private LinearLayout showOldPassword;
    private LinearLayout showNewPassword;
    private LinearLayout showconfirmNewPassword;
    private ImageView old_pass_icon;
    private ImageView new_pass_icon;
    private ImageView confirm_new_pass_icon;

    /**
     * Toggle state for the new (x), old (y) and confirm (z) fields: 0 means the text is masked and
     * the next tap reveals it, 1 means the text is shown and the next tap masks it again.
     */
    private int x = 0;
    private int y = 0;
    private int z = 0;

    /**
     * Result code parsed from the server reply and written by the worker thread; -6 is used when
     * the reply cannot be read as JSON with an integer "ret".
     */
    private int ret = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_password_activity);
        MyApplication.getInstance().addActivity(this);
        initView();

        UploadUseLogUtil.get_instance(getApplicationContext(), "null", "7", FragmentMainActivity.locationUtil).uploadUseLog();

    }

    private void initView() {
        // Mode 0 is MODE_PRIVATE. The same "account" file supplies the email for the request and
        // receives the new password after a successful change.
        preferences = getSharedPreferences("account", 0);
        editor = preferences.edit();

        input_oldPasswd = (EditText) findViewById(R.id.oldPassword);
        input_newPasswd = (EditText) findViewById(R.id.newPassword);
        input_confirmPasswd = (EditText) findViewById(R.id.confirmNewPassword);

        old_pass_icon = (ImageView) findViewById(R.id.old_pass_icon);
        // All three fields start masked, so each icon starts as the hide image, which matches a
        // counter value of 0.
        Drawable ic_show_pass_old_icon = getResources().getDrawable(R.drawable.hide_password);
        old_pass_icon.setImageDrawable(ic_show_pass_old_icon);
        showOldPassword = (LinearLayout) findViewById(R.id.showOldPassword);

        new_pass_icon = (ImageView) findViewById(R.id.new_pass_icon);
        Drawable ic_show_pass_new_icon = getResources().getDrawable(R.drawable.hide_password);
        new_pass_icon.setImageDrawable(ic_show_pass_new_icon);
        showNewPassword = (LinearLayout) findViewById(R.id.showNewPassword);

        confirm_new_pass_icon = (ImageView) findViewById(R.id.confirm_new_pass_icon);
        Drawable ic_show_pass_confirm_icon = getResources().getDrawable(R.drawable.hide_password);
        confirm_new_pass_icon.setImageDrawable(ic_show_pass_confirm_icon);
        showconfirmNewPassword = (LinearLayout) findViewById(R.id.showconfirmNewPassword);

        showOldPassword.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With y at 0 the text is revealed through HideReturnsTransformationMethod;
                // otherwise PasswordTransformationMethod masks it again. The counter then wraps
                // 0→1→0, so successive taps alternate between the two states.
                if (y == 0) {
                    old_pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.show_password));
                    input_oldPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    old_pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));
                    input_oldPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                y++;
                if (y == 2) {
                    y = 0;
                }
            }
        });
        // Same two-state toggle as the old-password field, using counter x for the new password.
        showNewPassword.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (x == 0) {
                    new_pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.show_password));
                    input_newPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    new_pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));
                    input_newPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                x++;
                if (x == 2) {
                    x = 0;
                }
            }
        });

        // Same two-state toggle again, using counter z for the confirmation field.
        showconfirmNewPassword.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (z == 0) {
                    confirm_new_pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.show_password));
                    input_confirmPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    confirm_new_pass_icon.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));
                    input_confirmPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                z++;
                if (z == 2) {
                    z = 0;
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.changepasswd_back);
        // Leaving always lands on FragmentMainActivity, because it is started explicitly before
        // this activity finishes.
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangePasswordActivity.this, FragmentMainActivity.class);
                startActivity(intent);
                finish();
                MyUtils.animationRunOut(ChangePasswordActivity.this);
            }
        });

        ImageView OK = (ImageView) findViewById(R.id.changepasswd_ok);
        OK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so leading or trailing spaces never count toward the length
                // range and are never sent to the server.
                String oldPasswd = input_oldPasswd.getText().toString().trim();
                String newPasswd = input_newPasswd.getText().toString().trim();
                String confirmPasswd = input_confirmPasswd.getText().toString().trim();
                // An empty string here means no email is saved; it is still passed on to the
                // request unchanged.
                String email = preferences.getString("email", "");
                // Checks run in a fixed order and stop at the first failure, showing one toast
                // each: old password, new password, confirmation, then old equal to new, then
                // confirmation mismatch. For example, an old password of "abc" fails the length
                // check before the new password is ever examined.
                if (oldPasswd == null || oldPasswd.equals("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_passwd_oldpasswd_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Length bounds are inclusive: 6 and 16 characters pass, while 5 or 17 characters
                // fail.
                if (oldPasswd.length() < 6 || oldPasswd.length() > 16) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_passwd_password_length), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newPasswd == null || newPasswd.equals("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_passwd_newpasswd_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newPasswd.length() < 6 || newPasswd.length() > 16) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_passwd_password_length), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (confirmPasswd == null || confirmPasswd.equals("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_passwd_confirmpasswd_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (confirmPasswd.length() < 6 || confirmPasswd.length() > 16) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_passwd_password_length), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (oldPasswd.equals(newPasswd)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_passwd_oldpasswd_newpasswd_same), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!confirmPasswd.equals(newPasswd)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_passwd_conFirmPass_diffrent), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The loading dialog stays up until the handler calls stopLoadingDialog for
                // whatever code comes back.
                MyUtils.creatLoadingDialog(ChangePasswordActivity.this);
                for (int i = 0; i < FragmentMainActivity.CameraList.size(); i++) {

                }
                // Only validated values reach the thread; each tap that passes validation starts a
                // new thread and replaces the field reference.
                changePasswordThread = new ChangePasswordThread(email, oldPasswd, newPasswd);
                changePasswordThread.start();
            }
        });
    }

    /**
     * The handler is created on the main thread, so handleMessage runs there and can touch views
     * and toasts. msg.what carries the ret code chosen by ChangePasswordThread, or -7 when no
     * reply was received.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0: // 修改成功
                    if (changePasswordThread != null) {
                        // run never checks the interrupt flag, so interrupting does not stop the
                        // preference writes that follow sendMessage on success.
                        changePasswordThread.interrupt();
                        changePasswordThread = null;
                    }
                    MyUtils.stopLoadingDialog();

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.changepwd_success), Toast.LENGTH_SHORT).show();

                    // Success returns to FragmentMainActivity in the same way as the back button.
                    Intent intent = new Intent(
                            ChangePasswordActivity.this,
                            FragmentMainActivity.class);
                    startActivity(intent);
                    finish();

                    MyUtils.animationRunOut(ChangePasswordActivity.this);

                    break;
                case 100: //系统错误
                    if (changePasswordThread != null) {
                        changePasswordThread.interrupt();
                        changePasswordThread = null;
                    }
                    MyUtils.stopLoadingDialog();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_system),
                            Toast.LENGTH_LONG).show();
                    break;
                case 101: //参数错误
                    if (changePasswordThread != null) {
                        changePasswordThread.interrupt();
                        changePasswordThread = null;
                    }
                    MyUtils.stopLoadingDialog();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_parameters),
                            Toast.LENGTH_LONG).show();
                    break;
                case 201:
                    MyUtils.stopLoadingDialog();
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.register_error_email_is_not_validated),
                            Toast.LENGTH_LONG).show();
                    break;
                case 204: //密码不正确
                    if (changePasswordThread != null) {
                        changePasswordThread.interrupt();
                        changePasswordThread = null;
                    }
                    MyUtils.stopLoadingDialog();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_password_wrong_old_password),
                            Toast.LENGTH_LONG).show();
                    break;
                case -6: // 未知错误
                    if (changePasswordThread != null) {
                        changePasswordThread.interrupt();
                        changePasswordThread = null;
                    }
                    MyUtils.stopLoadingDialog();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_error_unknow_error),
                            Toast.LENGTH_LONG).show();
                    break;
                case -7: //网络错误
                    if (changePasswordThread != null) {
                        changePasswordThread.interrupt();
                        changePasswordThread = null;
                    }
                    MyUtils.stopLoadingDialog();
                    Toast.makeText(getApplicationContext(), getResources().getString(
                            R.string.register_error_server_exception),
                            Toast.LENGTH_LONG).show();
                    break;
                // Reached by any code without its own case, such as 203 forwarded by the thread.
                default:
                    MyUtils.stopLoadingDialog();
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(
                                    R.string.register_error_unknow_error),
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Performs the network call off the UI thread. The three values are captured at construction,
     * so later edits to the fields do not change the request in flight.
     */
    private class ChangePasswordThread extends Thread {
        private String email;
        private String oldPasswd;
        private String newPasswd;

        public ChangePasswordThread(String email, String oldPasswd,
                                    String newPasswd) {
            this.email = email;
            this.oldPasswd = oldPasswd;
            this.newPasswd = newPasswd;
        }

        public void run() {
            // Stays empty when changePassword throws; the check below treats that as a network
            // failure and reports -7.
            String strResult = "";
            try {
                strResult = HttpConnectUtilV2.changePassword(email, oldPasswd, newPasswd);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-empty reply is parsed as JSON. A non-object value makes the cast throw, and a
            // missing or non-integer "ret" makes getInt throw; both cases become -6.
            if (!strResult.equals("")) {
                try {
                    JSONTokener jsonParser = new JSONTokener(strResult);
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    ret = jsonObject.getInt("ret");
                } catch (Exception e) {
                    ret = -6;
                }
                // 有网络
                if (ret == 0) { // 修改密码成功
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    // 保存修改后的密码
                    editor.putString("email", email);
                    // The email is stored again alongside the new password, so the saved pair
                    // stays together under the "account" preferences.
                    editor.putString("pass", newPasswd);
                    editor.commit();

                } else if (ret == 201) {
                    Message msg = handler.obtainMessage();
                    msg.what = 201;
                    handler.sendMessage(msg);

                } else if (ret == 204) { //密码不正确
                    Message msg = handler.obtainMessage();
                    msg.what = 204;
                    handler.sendMessage(msg);

                } else if (ret == 203) {
                    Message msg = handler.obtainMessage();
                    msg.what = 203;
                    handler.sendMessage(msg);

                } else if (ret == 204) {
                    Message msg = handler.obtainMessage();
                    msg.what = 204;
                    handler.sendMessage(msg);

                }else if (ret == 101) { //参数错误.
                    Message msg = handler.obtainMessage();
                    msg.what = 101;
                    handler.sendMessage(msg);
                }else if (ret == 100) { // 系统错误
                    Message msg = handler.obtainMessage();
                    msg.what = 100;
                    handler.sendMessage(msg);
                }else {
                    Message msg = handler.obtainMessage();
                    msg.what = -6;
                    handler.sendMessage(msg);
                }


            } else { //网络异常
                Message msg = handler.obtainMessage();
                msg.what = -7;
                handler.sendMessage(msg);
            }
        }

    }


    /**
     * The back key gets the same navigation as the back icon. super is not called for it, so only
     * this navigation runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(ChangePasswordActivity.this,
                    FragmentMainActivity.class);
            startActivity(intent);
            finish();

            MyUtils.animationRunOut(ChangePasswordActivity.this);

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
