/*
 * Shares the "username", "password" and profile keys that the earlier sign-up steps wrote to
 * SPrefUtil. Back returns to HeightActivity, and Finish stores the nickname before logging in.
 */
package com.galnelin.wrist.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnelin.wrist.R;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;

/**
 * The last step of sign-up: the nickname, then a login with the phone and password MD5 stored at
 * register; JsonUtil then sends the profile (userSet) and opens MainActivity.
 */
public class NicknameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        final EditText etNickname = (EditText) findViewById(R.id.etNickname);
        final SPrefUtil sp = SPrefUtil.getInstance(this);
        findViewById(R.id.btnLastStep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NicknameActivity.this, HeightActivity.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                finish();
            }
        });
        findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = etNickname.getText().toString().trim();
                // A blank or whitespace-only nickname shows setNickenameTip and stays here.
                if (nickname.isEmpty()) {
                    ToolUtil.showTip(NicknameActivity.this, getString(R.string.setNickenameTip));
                    return;
                }
                sp.setValue("nickname", nickname);
                // The stored password goes as it is, not hashed again; a missing username or
                // password is sent as "".
                new JsonUtil(NicknameActivity.this).login(sp.getValue("username", ""), sp.getValue("password", ""));
            }
        });
    }
}
