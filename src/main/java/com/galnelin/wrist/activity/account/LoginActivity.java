/*
 * On start it writes missing defaults (goals, sync switch), then goes straight to MainActivity
 * when a token is stored. Otherwise the login screen routes clicks by view id: the password login
 * hashes the password for JsonUtil.login, and the links open sign-up or password reset. The social
 * buttons ask ShareSDK for the platform user. Its onComplete passes the nickname, user id and
 * regType code to JsonUtil.three.
 */
package com.galnelin.wrist.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.setting.MyTargetActivity;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * The launcher: log in with phone and password, or with WeChat, QQ or Weibo; links to sign-up
 * and to the forgotten password. A stored token goes straight to MainActivity.
 */
public class LoginActivity extends Activity implements View.OnClickListener, PlatformActionListener {

    /**
     * Set only when the login screen is shown; the token path returns before they are assigned.
     */
    private EditText etPhone, etPassword;
    private JsonUtil jsonUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the token check, so users who skip the login screen get the default goals
        // too.
        MyTargetActivity.keepDefaults(SPrefUtil.getInstance(this));
        // The band's data is parsed only while the sync switch is on; it starts on until the user
        // turns it off on MyWristBandActivity.
        if (SPrefUtil.getInstance(this).getValue("synchronousUpdate", null) == null) {
            SPrefUtil.getInstance(this).setValue("synchronousUpdate", "true");
        }
        // Any non-empty token counts as signed in; it is not checked with the server here.
        if (!SPrefUtil.getInstance(this).getValue("token", "").isEmpty()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        // Prefills the last stored "username".
        etPhone.setText(SPrefUtil.getInstance(this).getValue("username", ""));
        jsonUtil = new JsonUtil(this);
        // One listener, this activity, serves all six views; onClick tells them apart by id.
        for (int id : new int[]{R.id.btnLogin, R.id.tvRegister, R.id.tvForgetPwd, R.id.btnWechat, R.id.btnQQ, R.id.btnWeibo}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                String phone = etPhone.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // The network is checked first, so with no connection only err404 shows and the
                // phone is not checked.
                if (!ToolUtil.isNetworkConnected(this)) {
                    ToolUtil.showTip(this, getString(R.string.err404));
                } else if (ToolUtil.checkPhone(this, phone)) {
                    // Login only requires a non-empty password, not the rules checkPassword
                    // applies at sign-up.
                    if (password.isEmpty()) {
                        ToolUtil.showTip(this, getString(R.string.PersonalAccountpwdTip7));
                    } else {
                        jsonUtil.login(phone, ToolUtil.MD5(password));
                    }
                }
                break;
            case R.id.tvRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.tvForgetPwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.btnWechat:
                signIn(Wechat.NAME);
                break;
            case R.id.btnQQ:
                signIn(QQ.NAME);
                break;
            case R.id.btnWeibo:
                signIn(SinaWeibo.NAME);
                break;
        }
    }

    /**
     * The answer to showUser comes back to this activity's onComplete, onError or onCancel.
     */
    private void signIn(String name) {
        Platform plat = ShareSDK.getPlatform(this, name);
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    /** reg_type as the server takes it: 1 WeChat, 2 QQ, 3 Weibo. */
    private static String regType(String name) {
        // Any name that is not WeChat or QQ maps to "3".
        return Wechat.NAME.equals(name) ? "1" : QQ.NAME.equals(name) ? "2" : "3";
    }

    /**
     * Called on the platform's own thread; JsonUtil.three runs its reply's Looper there.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only the user-info action is handled; a null map or missing nickname sends an empty
        // nickname.
        if (action == Platform.ACTION_USER_INFOR) {
            Object nickname = res == null ? null : res.get("nickname");
            jsonUtil.three("0", "", nickname == null ? "" : nickname.toString(),
                    platform.getDb().getUserId(), regType(platform.getName()));
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // These callbacks, like onComplete, arrive off the main thread, so the tip is posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToolUtil.showTip(LoginActivity.this, getString(R.string.auth_error));
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToolUtil.showTip(LoginActivity.this, getString(R.string.auth_cancel));
            }
        });
    }
}
