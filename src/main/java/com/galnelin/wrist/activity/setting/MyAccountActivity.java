/*
 * Shows the account screen, where the user sees the account name, changes the password or
 * registers, and links or unlinks QQ, WeChat and Sina Weibo through ShareSDK. onCreate reads the
 * stored username and per-platform openids from SPrefUtil and uses them to choose which rows, link
 * labels and checked boxes are visible. Tapping a platform label starts ShareSDK authorization
 * through authorize(). The ShareSDK callbacks post toast messages through UIHandler to
 * handleMessage and send a bind request with the platform user id. Unchecking a linked platform
 * opens a confirmation popup that removes the ShareSDK account and sends an unbind request.
 */
package com.galnelin.wrist.activity.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.view.HeadLineView;
import com.galnelin.wrist.view.SelectPicturePopup;

import java.util.HashMap;

/**
 * 我的账户
 */
public class MyAccountActivity extends TitleCommonActivity implements View.OnClickListener, Handler.Callback, PlatformActionListener {
    private RelativeLayout reUserNum, reChangePwd, reRegister;
    private CheckBox cbqq, cbWechat, cbWeibo;
    private TextView tvqq, tvWechat, tvWeibo, tvUserNum;
    private LinearLayout linearLayout1;
    private SPrefUtil sp;
    /**
     * Loaded once in onCreate from SPrefUtil with "" as the default, and an empty openid means
     * that platform is shown as not linked. reg_type is set in onClick and read later in
     * onComplete as the platform code passed to bindthree.
     */
    private String username, wx_openid, qq_openid, sina_openid, reg_type;

    /**
     * Message codes posted through UIHandler and switched on in handleMessage, where each code
     * maps to one toast.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // setContentSubView comes from TitleCommonActivity and takes the layout, a title text and
        // the back icon. The findViewById calls below depend on this layout being set first.
        setContentSubView(R.layout.activity_myaccount, "", getString(R.string.myAccountTitle), R.mipmap.back);
        // ShareSDK is started here and stopped in onDestroy. The Platform calls in the checkbox
        // listeners and in authorize rely on it being started.
        ShareSDK.initSDK(this);
        // 我的账户
        reUserNum = (RelativeLayout) findViewById(R.id.reUserNum);
        //更改密码
        reChangePwd = (RelativeLayout) findViewById(R.id.reChangePwd);
        //立即注册
        reRegister = (RelativeLayout) findViewById(R.id.reRegister);
        tvUserNum = (TextView) findViewById(R.id.tvUserNum);
        cbqq = (CheckBox) findViewById(R.id.cbqq);
        cbWechat = (CheckBox) findViewById(R.id.cbWechat);
        cbWeibo = (CheckBox) findViewById(R.id.cbWeibo);
        tvqq = (TextView) findViewById(R.id.tvqq);
        tvWechat = (TextView) findViewById(R.id.tvWechat);
        tvWeibo = (TextView) findViewById(R.id.tvWeibo);
        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        sp = SPrefUtil.getInstance(this);
        // With "" as the default, a missing key counts as not set in the isEmpty checks below.
        username = sp.getValue("username", "");
        wx_openid = sp.getValue("wx_openid", "");
        qq_openid = sp.getValue("qq_openid", "");
        sina_openid = sp.getValue("sina_openid", "");
        // An empty openid shows the tappable label, which starts authorization in onClick, and
        // hides the checkbox. A stored openid shows the checkbox already checked. These
        // setChecked(true) calls run before the listeners are attached, so they do not open the
        // unbind popup.
        if (qq_openid.isEmpty()) {
            tvqq.setVisibility(View.VISIBLE);
            cbqq.setVisibility(View.GONE);
        } else {
            tvqq.setVisibility(View.GONE);
            cbqq.setVisibility(View.VISIBLE);
            cbqq.setChecked(true);
        }
        if (wx_openid.isEmpty()) {
            tvWechat.setVisibility(View.VISIBLE);
            cbWechat.setVisibility(View.GONE);
        } else {
            tvWechat.setVisibility(View.GONE);
            cbWechat.setVisibility(View.VISIBLE);
            cbWechat.setChecked(true);
        }
        if (sina_openid.isEmpty()) {
            tvWeibo.setVisibility(View.VISIBLE);
            cbWeibo.setVisibility(View.GONE);
        } else {
            tvWeibo.setVisibility(View.GONE);
            cbWeibo.setVisibility(View.VISIBLE);
            cbWeibo.setChecked(true);
        }
        // Without a stored username the account-number and change-password rows are hidden and
        // only the register row shows. onClick also ignores platform taps in that case.
        if (username.isEmpty()) {
            reUserNum.setVisibility(View.GONE);
            reChangePwd.setVisibility(View.GONE);
            reRegister.setVisibility(View.VISIBLE);
        } else {
            tvUserNum.setText(username);
            reUserNum.setVisibility(View.VISIBLE);
            reChangePwd.setVisibility(View.VISIBLE);
            reRegister.setVisibility(View.GONE);
        }
        //qq点击事件
        cbqq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only unchecking reacts here. The popup asks for confirmation, and the unbinding
                // steps run only when it reports flag 3.
                if (!isChecked) {
                    final SelectPicturePopup spp = new SelectPicturePopup(MyAccountActivity.this, getString(R.string.myAccountTip1), cbqq);
                    spp.showPopup(linearLayout1);
                    spp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
                        @Override
                        public void getFlag(int flag) {
                            if (flag == 3) {
                                spp.dismiss();
                                // The local ShareSDK authorization for QQ is removed only if it is
                                // still valid. Then the label replaces the checkbox, and the
                                // server is told to unbind with code "2", the same code onClick
                                // stores in reg_type for QQ.
                                Platform plat = ShareSDK.getPlatform(MyAccountActivity.this, QQ.NAME);
                                if (plat.isValid()) {
                                    plat.removeAccount();
                                }
                                tvqq.setVisibility(View.VISIBLE);
                                // The box is already unchecked at this point, so this call does
                                // not fire the listener a second time.
                                cbqq.setChecked(false);
                                cbqq.setVisibility(View.GONE);
                                new JsonUtil(MyAccountActivity.this).unbindthree("2");
                            }
                        }
                    });
                }
            }
        });
        //微信点击事件
        cbWechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    final SelectPicturePopup spp = new SelectPicturePopup(MyAccountActivity.this, getString(R.string.myAccountTip2), cbWechat);
                    spp.showPopup(linearLayout1);
                    spp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
                        @Override
                        public void getFlag(int flag) {
                            if (flag == 3) {
                                spp.dismiss();
                                // Same sequence as for QQ, here for WeChat with code "1", which
                                // matches the reg_type onClick uses for WeChat.
                                Platform plat = ShareSDK.getPlatform(MyAccountActivity.this, Wechat.NAME);
                                if (plat.isValid()) {
                                    plat.removeAccount();
                                }
                                tvWechat.setVisibility(View.VISIBLE);
                                cbWechat.setChecked(false);
                                cbWechat.setVisibility(View.GONE);
                                new JsonUtil(MyAccountActivity.this).unbindthree("1");
                            }
                        }
                    });

                }
            }
        });
        //微博点击事件
        cbWeibo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    final SelectPicturePopup spp = new SelectPicturePopup(MyAccountActivity.this, getString(R.string.myAccountTip3), cbWeibo);
                    spp.showPopup(linearLayout1);
                    spp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
                        @Override
                        public void getFlag(int flag) {
                            if (flag == 3) {
                                spp.dismiss();
                                // Same sequence for Sina Weibo with code "3", which matches the
                                // reg_type onClick uses for Weibo.
                                Platform plat = ShareSDK.getPlatform(MyAccountActivity.this, SinaWeibo.NAME);
                                if (plat.isValid()) {
                                    plat.removeAccount();
                                }
                                tvWeibo.setVisibility(View.VISIBLE);
                                cbWeibo.setChecked(false);
                                cbWeibo.setVisibility(View.GONE);
                                new JsonUtil(MyAccountActivity.this).unbindthree("3");
                            }
                        }
                    });
                }
            }
        });
        //QQ登录
        tvqq.setOnClickListener(this);
        //微信登录
        tvWechat.setOnClickListener(this);
        //微博登录
        tvWeibo.setOnClickListener(this);


        //更改密码点击事件
        reChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, ReSetPasswordActivity.class);
                startActivity(intent);
                // Change password opens on top and keeps this screen on the back stack.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        //立即注册点击事件
        reRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, BindPhoneActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                // Unlike change password, registration finishes this screen after launching
                // BindPhoneActivity, so Back does not return here.
                finish();
            }
        });
    }

    @Override
    public void LeftButtonClick(HeadLineView hlv, View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with ShareSDK.initSDK in onCreate.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // When ToolUtil.isFastDoubleClick() returns true, only the errTip toast is shown and no
        // platform action starts.
        if (ToolUtil.isFastDoubleClick()) {
            Toast.makeText(MyAccountActivity.this, getString(R.string.errTip), Toast.LENGTH_SHORT).show();
        } else {
            switch (view.getId()) {
                //qq登录
                case R.id.tvqq:
                    // Authorization runs only when a username is stored. reg_type is assigned
                    // after authorize returns, and onComplete later reads it as the code for
                    // bindthree: "2" for QQ, "3" for Weibo and "1" for WeChat.
                    if (!username.isEmpty()) {
                        authorize(new QQ(this));
                        reg_type = "2";
                    }
                    break;
                //微博登录
                case R.id.tvWeibo:
                    if (!username.isEmpty()) {
                        authorize(new SinaWeibo(this));
                        reg_type = "3";
                    }
                    break;
                //微信登录
                case R.id.tvWechat:
                    if (!username.isEmpty()) {
                        authorize(new Wechat(this));
                        reg_type = "1";
                    }
                    break;
            }
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Receives the messages that UIHandler delivers with this activity as the callback, and
        // shows one toast for each code. For MSG_LOGIN the logining string is formatted with
        // msg.obj, which login() sets to the platform name. It returns false for every code.
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_LOGIN: {
                String text = getString(R.string.logining, msg.obj);
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
            }
            break;
        }
        return false;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
        // Only the user-info action, which showUser in authorize requests, is handled. It posts
        // the complete toast, then the login toast, then sends the platform user id and reg_type
        // to the server; the "" + prefix makes the id a String.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            login(platform.getName(), platform.getDb().getUserId(), stringObjectHashMap);
            String openid = "" + platform.getDb().getUserId();
            new JsonUtil(MyAccountActivity.this).bindthree(openid, reg_type);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The error toast is shown only for the user-info action, but the stack trace is printed
        // for any action.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // As in onError, the cancel toast is shown only for the user-info action.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    /**
     * If ShareSDK already holds a valid authorization with a non-empty user id, only the
     * user-id-found and login toasts are posted and the method returns early. In that case no
     * listener is set, so onComplete and its bindthree call do not run. Otherwise this activity
     * becomes the listener, false is passed to SSOSetting, and showUser(null) requests the user
     * info that comes back in onComplete, onError or onCancel.
     */
    private void authorize(Platform plat) {
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                login(plat.getName(), userId, null);
                return;
            }
        }
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    private void login(String plat, String userId, HashMap<String, Object> userInfo) {
        // Builds a MSG_LOGIN message whose obj is the platform name and posts it through
        // UIHandler, so handleMessage shows the logining toast.
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

}
