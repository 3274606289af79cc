/*
 * Lets the user change the account password from three fields: the current password, the new one
 * and its confirmation. Each field has a clear icon, a focus listener and a text watcher. They
 * share the three icons, and focusing a field hides the other two. The submit button validates the
 * trimmed entries in a fixed order and stops at the first failure, showing one toast. If every
 * check passes, it passes the ToolUtil.MD5 digests of all three to JsonUtil.updatePassword. All
 * wiring happens in onCreate, and the title bar's back button just finishes the activity.
 */
package com.galnelin.wrist.activity.setting;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.util.NetWorkUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.view.HeadLineView;

public class ReSetPasswordActivity extends TitleCommonActivity
{
    private EditText etPwd, etNewPwd, etConfirmNewPwd;
    private ImageView ivClear1, ivClear2, ivClear3;
    private Button btnSubmit;
    /**
     * Toast texts read once in onCreate. The submit handler picks one per failed check, so these
     * must be assigned before the button can be pressed.
     */
    private String PersonalAccountpwdTip1, PersonalAccountpwdTip2, PersonalAccountpwdTip3, PersonalAccountpwdTip4,
            PersonalAccountpwdTip5, PersonalAccountpwdTip6, PersonalAccountpwdTip7, PersonalAccountpwdTip8, PersonalAccountpwdTip9;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bar flags exist from API 19 (KITKAT), so older
        // releases skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentSubView(R.layout.activity_reset_password, "", getString(R.string.setResetPwdTitle), R.mipmap.back);

        //实例化界面元素
        etPwd = (EditText) findViewById(R.id.etPwd);
        etNewPwd = (EditText) findViewById(R.id.etNewPwd);
        etConfirmNewPwd = (EditText) findViewById(R.id.etConfirmNewPwd);
        ivClear1 = (ImageView) findViewById(R.id.ivClear1);
        ivClear2 = (ImageView) findViewById(R.id.ivClear2);
        ivClear3 = (ImageView) findViewById(R.id.ivClear3);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        PersonalAccountpwdTip1 = getString(R.string.PersonalAccountpwdTip1);
        PersonalAccountpwdTip2 = getString(R.string.PersonalAccountpwdTip2);
        PersonalAccountpwdTip3 = getString(R.string.PersonalAccountpwdTip3);
        PersonalAccountpwdTip4 = getString(R.string.PersonalAccountpwdTip4);
        PersonalAccountpwdTip5 = getString(R.string.PersonalAccountpwdTip5);
        PersonalAccountpwdTip7 = getString(R.string.PersonalAccountpwdTip7);
        PersonalAccountpwdTip8 = getString(R.string.PersonalAccountpwdTip8);
        PersonalAccountpwdTip9 = getString(R.string.PersonalAccountpwdTip9);

        //清除输入的原密码
        ivClear1.setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick(View view) {
                // Clearing the Editable fires this field's text watcher with empty text, which
                // then hides ivClear1 again.
                etPwd.getText().clear();
            }
        });

        //清除输入的密码
        ivClear2.setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick(View view) {
                etNewPwd.getText().clear();
            }
        });

        //清除输入的密码
        ivClear3.setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick(View view) {
                etConfirmNewPwd.getText().clear();
            }
        });

        //获得焦点时只显示本输入框的清除按钮
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
        public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is handled. Losing focus leaves the icons alone, because the
                // next field's own focus listener hides this one.
                if (hasFocus) {
                    ivClear2.setVisibility(View.GONE);
                    ivClear3.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                        ivClear1.setVisibility(View.VISIBLE);
                    } else {
                        ivClear1.setVisibility(View.GONE);
                    }
                }
            }
        });

        //原密码输入框的监听事件
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = etPwd.getText().toString().trim();
                String output = ToolUtil.stringFilter(input);
                // Trimming happens before the comparison, so spaces at either end never cause a
                // rewrite; only characters that stringFilter changes do. setText re-enters this
                // watcher, and the nested call writes again only if filtering the new text changes
                // it once more.
                if (!input.equals(output)) {
                    etPwd.setText(output);
                    // 设置新的光标所在位置
                    etPwd.setSelection(output.length());
                }
                // Visibility follows the trimmed text, so a field holding only spaces shows no
                // clear icon. This runs on every change, not only while the field is focused.
                if (!TextUtils.isEmpty(input)) {
                    ivClear1.setVisibility(View.VISIBLE);
                } else {
                    ivClear1.setVisibility(View.GONE);
                }
            }


            @Override
        public void afterTextChanged(Editable s) {

            }
        });


        //获得焦点时只显示本输入框的清除按钮
        etNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
        public void onFocusChange(View v, boolean hasFocus) {
                // Same focus rule as the current-password field, here keeping only ivClear2.
                if (hasFocus) {
                    ivClear1.setVisibility(View.GONE);
                    ivClear3.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(etNewPwd.getText().toString().trim())) {
                        ivClear2.setVisibility(View.VISIBLE);
                    } else {
                        ivClear2.setVisibility(View.GONE);
                    }
                }
            }
        });

        //新密码输入框的监听事件
        etNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same trim, filter and write-back rule as the current-password watcher, applied
                // to the new password.
                String input = etNewPwd.getText().toString().trim();
                String output = ToolUtil.stringFilter(input);
                if (!input.equals(output)) {
                    etNewPwd.setText(output);
                    // 设置新的光标所在位置
                    etNewPwd.setSelection(output.length());
                }
                if (!TextUtils.isEmpty(input)) {
                    ivClear2.setVisibility(View.VISIBLE);
                } else {
                    ivClear2.setVisibility(View.GONE);
                }
            }


            @Override
        public void afterTextChanged(Editable s) {

            }
        });

        //获得焦点时只显示本输入框的清除按钮
        etConfirmNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
        public void onFocusChange(View v, boolean hasFocus) {
                // Same focus rule, here keeping only ivClear3.
                if (hasFocus) {
                    ivClear1.setVisibility(View.GONE);
                    ivClear2.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(etConfirmNewPwd.getText().toString().trim())) {
                        ivClear3.setVisibility(View.VISIBLE);
                    } else {
                        ivClear3.setVisibility(View.GONE);
                    }
                }
            }
        });

        //确认密码输入框的监听事件
        etConfirmNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same trim, filter and write-back rule, applied to the confirmation field.
                String input = etConfirmNewPwd.getText().toString().trim();
                String output = ToolUtil.stringFilter(input);
                if (!input.equals(output)) {
                    etConfirmNewPwd.setText(output);
                    // 设置新的光标所在位置
                    etConfirmNewPwd.setSelection(output.length());
                }
                if (!TextUtils.isEmpty(input)) {
                    ivClear3.setVisibility(View.VISIBLE);
                } else {
                    ivClear3.setVisibility(View.GONE);
                }
            }


            @Override
        public void afterTextChanged(Editable s) {

            }
        });

        //事件处理
        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // All three values are trimmed, so spaces around a password are neither checked
                // nor hashed.
                String typedPassword = etPwd.getText().toString().trim();
                String typedNewPassword = etNewPwd.getText().toString().trim();
                String typedConfirmPassword = etConfirmNewPwd.getText().toString().trim();
                // Digests are computed on every press, whichever check later fails; only the final
                // branch uses them.
                String password = ToolUtil.MD5(typedPassword);
                String new_password = ToolUtil.MD5(typedNewPassword);
                String confirm_new_password = ToolUtil.MD5(typedConfirmPassword);

                // The order is network, then each empty field, then checkPassword on each field,
                // then mismatch, then reuse of the current password. For example, current
                // "abc123", new "abc124" and confirm "abc125", all accepted by checkPassword, stop
                // at the mismatch test and show PersonalAccountpwdTip4.
                if (!NetWorkUtil.isNetworkConnected(ReSetPasswordActivity.this))
                {
                    ToolUtil.showTip(ReSetPasswordActivity.this, getString(R.string.err404));
                }
                else if (typedPassword.isEmpty())
                {
                    Toast.makeText(ReSetPasswordActivity.this, PersonalAccountpwdTip7, Toast.LENGTH_LONG).show();
                }
                else if (typedNewPassword.isEmpty())
                {
                    Toast.makeText(ReSetPasswordActivity.this, PersonalAccountpwdTip8, Toast.LENGTH_LONG).show();
                }
                else if (typedConfirmPassword.isEmpty())
                {
                    Toast.makeText(ReSetPasswordActivity.this, PersonalAccountpwdTip9, Toast.LENGTH_LONG).show();
                }
                else if (!ToolUtil.checkPassword(ReSetPasswordActivity.this, typedPassword))
                {
                    Toast.makeText(ReSetPasswordActivity.this, PersonalAccountpwdTip1, Toast.LENGTH_LONG).show();
                }
                else if (!ToolUtil.checkPassword(ReSetPasswordActivity.this, typedNewPassword))
                {
                    Toast.makeText(ReSetPasswordActivity.this, PersonalAccountpwdTip2, Toast.LENGTH_LONG).show();
                }
                else if (!ToolUtil.checkPassword(ReSetPasswordActivity.this, typedConfirmPassword))
                {
                    Toast.makeText(ReSetPasswordActivity.this, PersonalAccountpwdTip3, Toast.LENGTH_LONG).show();
                }
                else if (!typedNewPassword.equals(typedConfirmPassword))
                {
                    Toast.makeText(ReSetPasswordActivity.this, PersonalAccountpwdTip4, Toast.LENGTH_LONG).show();
                }
                else if (typedNewPassword.equals(typedPassword) || typedConfirmPassword.equals(typedPassword))
                {
                    Toast.makeText(ReSetPasswordActivity.this, PersonalAccountpwdTip5, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // updatePassword receives the three digests computed above, not the typed
                    // text.
                    JsonUtil jsonUtil = new JsonUtil(ReSetPasswordActivity.this);
                    jsonUtil.updatePassword(password, new_password, confirm_new_password);

                }
            }
        });
    }

    @Override
    public void LeftButtonClick(HeadLineView headview, View leftbutton)
    {
        // The title bar's back icon closes the screen without submitting anything.
        finish();
    }
}
