/*
 * A phone that passes checkPhone can request an SMS code tagged SMS_REGISTER. Register sends the
 * phone, password and code to JsonUtil.register, only when checkPassword accepts the password; a
 * rejected password shows PersonalAccountpwdTip2. The code itself is not checked locally.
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
 * Sign-up: an SMS code for the phone, then the account; JsonUtil then opens GenderActivity.
 */
public class RegisterActivity extends Activity {

    /** The SMS code's purpose as the server takes it. */
    static final String SMS_REGISTER = "1";

    private EditText etPhone, etCode, etPassword;
    private Button btnGetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnGetCode = (Button) findViewById(R.id.btnGetCode);
        final JsonUtil jsonUtil = new JsonUtil(this);
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                if (ToolUtil.checkPhone(RegisterActivity.this, phone)) {
                    // The purpose code tells the server this code is for sign-up, not for the
                    // reset.
                    jsonUtil.sendSms(SMS_REGISTER, phone, btnGetCode);
                }
            }
        });
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                if (ToolUtil.checkPhone(RegisterActivity.this, phone)) {
                    if (!ToolUtil.checkPassword(RegisterActivity.this, password)) {
                        ToolUtil.showTip(RegisterActivity.this, getString(R.string.PersonalAccountpwdTip2));
                    } else {
                        // The SMS code goes as typed, even when empty.
                        jsonUtil.register(phone, password, etCode.getText().toString().trim());
                    }
                }
            }
        });
    }
}
