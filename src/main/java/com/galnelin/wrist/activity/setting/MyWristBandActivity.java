/*
 * Shows the wristband settings screen, with rows to connect a band, open reminder settings and
 * unbind, plus checkboxes for phone reminders and synchronous update. Both checkbox states are
 * stored in SPrefUtil as "true" for on and "" for off. onCreate restores them and treats a
 * connected BleUtil as turning both on, and the listeners write changes back. The phone reminder
 * can be switched on only while BleUtil reports a connection; otherwise it is reset and the user
 * is sent to SearchMBandActivity. The static instance field holds the current screen while it
 * exists.
 */
package com.galnelin.wrist.activity.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.libbluetooth.BleUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.view.HeadLineView;

/**
 * 我的手环
 */
public class MyWristBandActivity extends TitleCommonActivity implements HeadLineView.OnHeadLeftRightButtonListener {
    private RelativeLayout reSearchMband, reRemind, reUnbind;
    private CheckBox cbRemind, cbSynchronousUpdate;
    private BleUtil bleUtil;
    private SPrefUtil sp;
    /**
     * Read once in onCreate. The unbind click tests deviceAddress, so a change to the stored
     * address after onCreate is not seen by that click.
     */
    private String deviceAddress, synchronousUpdate, phoneRemind;
    /**
     * Points at the most recently created instance; it is assigned in onCreate and cleared when
     * that instance is destroyed.
     */
    public static MyWristBandActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The layout must be set before the findViewById calls below.
        setContentSubView(R.layout.activity_myweistband, "", getString(R.string.myWristbandTitle), R.mipmap.back);

        // Set before the views are wired. onDestroy clears it only if it still points at this
        // instance, so destroying an older screen does not clear a newer one.
        instance = this;
        // 连接手环
        reSearchMband = (RelativeLayout) findViewById(R.id.reSearchMband);
        //解绑手环
        reUnbind = (RelativeLayout) findViewById(R.id.reUnbind);
        //手机表盘提醒
        cbRemind = (CheckBox) findViewById(R.id.cbRemind);
        //同步更新
        cbSynchronousUpdate = (CheckBox) findViewById(R.id.cbSynchronousUpdate);
        // 提醒
        reRemind = (RelativeLayout) findViewById(R.id.reRemind);
        bleUtil = BleUtil.getInstance(this);
        sp = SPrefUtil.getInstance(this);
        deviceAddress = sp.getValue("deviceAddress", "");
        phoneRemind = sp.getValue("phoneRemind", "");
        synchronousUpdate = sp.getValue("synchronousUpdate", "");
        // The restore order is the stored sync flag, then a live BleUtil connection (which also
        // writes phoneRemind "true" and checks both boxes), then the phoneRemind value read
        // earlier. All of this runs before the listeners are attached, so checking synchronous
        // update here does not write its preference.
        if (!synchronousUpdate.isEmpty()) {
            cbSynchronousUpdate.setChecked(true);
        }
        if (bleUtil.isConnected()) {
            sp.setValue("phoneRemind", "true");
            cbRemind.setChecked(true);
            cbSynchronousUpdate.setChecked(true);
        }

        if (!phoneRemind.isEmpty()) {
            cbRemind.setChecked(true);
        }
        // 同步更新点击事件
        cbSynchronousUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores "true" when checked and "" when unchecked, which matches the isEmpty test
                // used on restore.
                if (isChecked) {
                    sp.setValue("synchronousUpdate", "true");
                } else {
                    sp.setValue("synchronousUpdate", "");
                }
            }
        });
        // 提醒 点击事件
        reRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWristBandActivity.this, RemindActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        // 手机表盘提醒点击事件
        cbRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the reminder on while connected keeps it on and stores "true". When not
                // connected it clears the preference, unchecks the box, shows a hint and opens
                // SearchMBandActivity; the uncheck fires this listener again with false, which
                // stores "" once more. Turning it off stores "".
                if (isChecked) {
                    if (bleUtil.isConnected()) {
                        cbRemind.setChecked(true);
                        sp.setValue("phoneRemind", "true");
                    } else {
                        sp.setValue("phoneRemind", "");
                        cbRemind.setChecked(false);
                        Toast.makeText(MyWristBandActivity.this, getString(R.string.myWridtbandTip2), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(MyWristBandActivity.this, SearchMBandActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                } else {
                    sp.setValue("phoneRemind", "");
                }
            }
        });
        // 解绑手环点击事件
        reUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored address only shows a hint. Otherwise UnbindMBandActivity opens
                // and this screen finishes, so Back does not return to it.
                if (deviceAddress.isEmpty()) {
                    Toast.makeText(MyWristBandActivity.this, getString(R.string.myWridtbandTip1), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MyWristBandActivity.this, UnbindMBandActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    finish();
                }
            }
        });
        // 连接手环点击事件
        reSearchMband.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the unbind path, this screen stays on the back stack.
                Intent intent = new Intent(MyWristBandActivity.this, SearchMBandActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
    }
    @Override
    public void LeftButtonClick(HeadLineView hlv, View view) {
        finish();
    }
    @Override
    public void RightButtonClick(HeadLineView hlv, View view) {
    }

    @Override
    protected void onDestroy() {
        // Compared by identity, so only the instance that last set the field clears it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
