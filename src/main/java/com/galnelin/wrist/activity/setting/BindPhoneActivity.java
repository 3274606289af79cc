/*
 * Binds a phone number and password to the account. The user enters the number, requests an SMS
 * code, types the code and a password, and the bind button is enabled only while the protocol box
 * is ticked. Sending the code and binding both check the network and the number first, then hand
 * the request to JsonUtil. The protocol text opens the protocol screen on top of this one without
 * finishing it.
 */
package com.galnelin.wrist.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galnelin.wrist.R;
import com.galnelin.wrist.util.NetWorkUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;

public class BindPhoneActivity extends Activity {

	private EditText etPhoneNumber, etMsg, etPassword;
	private ToggleButton tbPasswordEye;
	private Button btnBind, btVerificationCode;
	private TextView tvProtocol;
	private CheckBox cbReadProtocol;

	//Sp
	private SPrefUtil sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置状态栏和导航栏透明(API>19)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_bindphone);
		etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
		etMsg = (EditText) findViewById(R.id.etMsg);
		etPassword = (EditText) findViewById(R.id.etPassword);
		tbPasswordEye = (ToggleButton) findViewById(R.id.tbPasswordEye);
		btnBind = (Button) findViewById(R.id.btnBind);
		btVerificationCode = (Button) findViewById(R.id.btVerificationCode);
		tvProtocol = (TextView) findViewById(R.id.tvProtocol);
		cbReadProtocol= (CheckBox) findViewById(R.id.cbReadProtocol);
		sp = SPrefUtil.getInstance(this);
		
		//可见或不可见密码
		tbPasswordEye.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Checked shows the password as plain text; unchecked masks it again.
				if (tbPasswordEye.isChecked()) {
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		//获取验证码的点击事件
		btVerificationCode.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 检查网络连接
				if (!NetWorkUtil.isNetworkConnected(BindPhoneActivity.this)) {
					ToolUtil.showTip(BindPhoneActivity.this,
							BindPhoneActivity.this.getString(R.string.err404));
					return;
				} 
				else {
					// 判断手机号
					if (ToolUtil.checkPhone(BindPhoneActivity.this,
							etPhoneNumber.getText().toString().trim())) {
						// 发送验证码
						String phone = etPhoneNumber.getText().toString().trim();
						new JsonUtil(BindPhoneActivity.this)
						.sendSms("1", phone, btVerificationCode);
					} 
					else {
						// An invalid number is cleared from the field and no code is sent.
						etPhoneNumber.getText().clear();
					}					
				} 
			}
		});
		
		//CheckBox的点击事件
		cbReadProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The bind button follows the protocol box: ticking enables it and unticking
				// disables it.
				if (isChecked) {
					btnBind.setEnabled(true);
				} else {
					btnBind.setEnabled(false);
				}				
			}
		});
		//协议文字
		tvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线  
		tvProtocol.getPaint().setAntiAlias(true);//抗锯齿 
		tvProtocol.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindPhoneActivity.this,ProtocolActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		//输入框方面的过滤
		etPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The trimmed text is compared with its filtered form, and text is written back
				// only when stringFilter changed it.
				String str = etPassword.getText().toString().trim();
				String newStr = ToolUtil.stringFilter(str);
				if (!str.equals(newStr)) {
					// setText fires this watcher again, so a write only happens while the filtered
					// text still differs from what is shown.
					etPassword.setText(newStr);
					etPassword.setSelection(newStr.length());// 游标放到尾部
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//btnBind
		btnBind.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!NetWorkUtil.isNetworkConnected(BindPhoneActivity.this)) {
					ToolUtil.showTip(BindPhoneActivity.this,
							BindPhoneActivity.this
							.getString(R.string.err404));
					return;
				} 
				else {
					// Checks run in order: network, phone number, empty password, then password
					// rules; the first failure stops the bind.
					if (ToolUtil.checkPhone(BindPhoneActivity.this,
							etPhoneNumber.getText().toString())) {
						
						String phone = etPhoneNumber.getText().toString().trim();
						String verify = etMsg.getText().toString().trim();
						String password = etPassword.getText().toString().trim();
						// An empty password gets its own message before the password rule check
						// runs.
						if (TextUtils.isEmpty(password)) {
							Toast.makeText(
									BindPhoneActivity.this,
									BindPhoneActivity.this
											.getString(R.string.registerErroTip),
									Toast.LENGTH_LONG).show();
							return;
						}
						
						if (ToolUtil.checkPassword(
								BindPhoneActivity.this, password)) {
							// 绑定手机: the phone and password are stored, and the profile steps
							// open, once the server has bound them (JsonUtil)
							new JsonUtil(BindPhoneActivity.this)
							.bindMobile(phone,
									password,
									verify);
						} else {
							Toast.makeText(
									BindPhoneActivity.this,
									BindPhoneActivity.this
											.getString(R.string.passwordError),
									Toast.LENGTH_LONG).show();
						}
					}					
				}
			}
		});


	}
}
