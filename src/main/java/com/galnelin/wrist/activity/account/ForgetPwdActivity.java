/*
 * A phone that passes checkPhone can request an SMS code tagged SMS_FORGET. Confirm sends the
 * phone, the hashed new password and the code to JsonUtil.changePassword. What follows the
 * server's reply is left to JsonUtil.
 */
package com.galnelin.wrist.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galnelin.wrist.R;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;

/**
 * A new password for a phone, confirmed by an SMS code; the server keeps it as login sends it
 * (MD5).
 */
public class ForgetPwdActivity extends Activity {

    /**
     * The SMS purpose sent with the request; registration uses "1".
     */
    static final String SMS_FORGET = "2";

    private EditText etPhone, etCode, etPassword;
    private Button btnGetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnGetCode = (Button) findViewById(R.id.btnGetCode);
        final JsonUtil jsonUtil = new JsonUtil(this);
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                if (ToolUtil.checkPhone(ForgetPwdActivity.this, phone)) {
                    // The button goes to sendSms along with the phone.
                    jsonUtil.sendSms(SMS_FORGET, phone, btnGetCode);
                }
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // If checkPhone fails, nothing is sent; the SMS code is not checked here and goes
                // as typed, even empty.
                if (ToolUtil.checkPhone(ForgetPwdActivity.this, phone)) {
                    if (!ToolUtil.checkPassword(ForgetPwdActivity.this, password)) {
                        ToolUtil.showTip(ForgetPwdActivity.this, getString(R.string.PersonalAccountpwdTip2));
                    } else {
                        // Hashed here with ToolUtil.MD5, as LoginActivity does, so a later login
                        // sends the same value.
                        jsonUtil.changePassword(phone, ToolUtil.MD5(password), etCode.getText().toString().trim());
                    }
                }
            }
        });
    }
}
