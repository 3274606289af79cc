/*
 * Lets the user edit a nickname and save it. The field starts with the stored nickname. A text
 * watcher shows the clear icon only while the trimmed text is non-empty, and tapping the icon
 * empties the field. When the network is up, saving trims the text and drops disallowed
 * characters, then stores the rest, posts both a NicknameEvent and a CommNicknameEvent with it and
 * calls JsonUtil.userSet. If nothing is left, it shows a tip and clears the field.
 */
package com.galnelin.wrist.activity.account;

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
import com.galnelin.wrist.model.CommNicknameEvent;
import com.galnelin.wrist.model.NicknameEvent;
import com.galnelin.wrist.util.NetWorkUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.view.HeadLineView;

import de.greenrobot.event.EventBus;

/**
 * 设置昵称页面
 *
 */
public class SetNicknameActivity extends TitleCommonActivity {
	private EditText etNickname;
	private ImageView ivClear;
	private Button btnSave;

	private String nickname;
	private SPrefUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		this.setContentSubView(R.layout.activity_setnickname,
				getString(R.string.setNickenameTitle), "", R.mipmap.back);

		etNickname = (EditText) findViewById(R.id.etNickname);
		ivClear = (ImageView) findViewById(R.id.ivClear);
		btnSave = (Button) findViewById(R.id.btnSave);

		sp = SPrefUtil.getInstance(this);

		this.nickname = sp.getValue("nickname", "");
		// Set before the watcher is added, so the clear icon's starting visibility comes from the
		// layout, not from this text.
		etNickname.setText(nickname);

		etNickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				String typed = etNickname.getText().toString().trim();
				if (typed.isEmpty()) {
					ivClear.setVisibility(View.GONE);
				} else {
					ivClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String typed = etNickname.getText().toString().trim();
				if (typed.isEmpty()) {
					ivClear.setVisibility(View.GONE);
				} else {
					ivClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing goes through the watcher, which then hides the icon.
				etNickname.getText().clear();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!NetWorkUtil.isNetworkConnected(SetNicknameActivity.this)){
					ToolUtil.showTip(SetNicknameActivity.this, getString(R.string.err404));
				}else {
					// A local that shadows the field; only this trimmed, typed text is filtered
					// and saved.
					String nickname = etNickname.getText().toString().trim();
					// Keeps ASCII letters, digits, underscore and CJK ideographs U+4E00 to U+9FA5;
					// anything else, spaces included, is removed.
					String notAllowed = "[^a-zA-Z0-9\u4E00-\u9FA5_]";
					// e.g. "a b-1!" becomes "ab1".
					String filtered = nickname.replaceAll(notAllowed, "");
					if (!TextUtils.isEmpty(filtered)) {//若不为空
						// The filtered text is stored, while the edit field still shows what was
						// typed.
						sp.setValue("nickname", filtered);

						//Send message
						NicknameEvent event = new NicknameEvent();
						event.setNickname(filtered);
						EventBus.getDefault().post(event);//post

						// A second event type carrying the same filtered nickname, posted right
						// after the first.
						CommNicknameEvent comm_event = new CommNicknameEvent();
						comm_event.setNickname(filtered);
						EventBus.getDefault().post(comm_event);//post

						JsonUtil jsonUtil = new JsonUtil(SetNicknameActivity.this);
						jsonUtil.userSet();
					} else {
						// Reached when the text was empty or held only removed characters, e.g.
						// "!!!".
						Toast t = Toast.makeText(SetNicknameActivity.this, getString(R.string.setNickenameTip), Toast.LENGTH_LONG);
						t.show();
						etNickname.getText().clear();
					}
				}
			}
		});
	}

	@Override
	public void LeftButtonClick(HeadLineView parent, View leftImage) {
		super.LeftButtonClick(parent, leftImage);
		// The back arrow closes the page without storing the edited text.
		finish();
	}
}
