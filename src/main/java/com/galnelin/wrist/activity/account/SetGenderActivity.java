/*
 * Lets the user pick a gender with two radio buttons and save it. The stored gender is "0" for
 * male and "1" for female. onCreate checks the matching button, and the group listener tracks the
 * choice in the gender field. When the network is up, the save button stores it, posts a
 * GenderEvent, calls JsonUtil.userSet and closes the page.
 */
package com.galnelin.wrist.activity.account;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.model.GenderEvent;
import com.galnelin.wrist.util.NetWorkUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.view.HeadLineView;

import de.greenrobot.event.EventBus;

/**
 * 设置性别页面
 *
 */
public class SetGenderActivity extends TitleCommonActivity {
	private Button btnSave;
	private RadioGroup rgSexGroup;
	private RadioButton rbSexMale, rbSexFemale;
	/**
	 * Holds the stored value (empty if nothing was stored) until a button is checked, then "0" or
	 * "1".
	 */
	private String gender;
	private SPrefUtil sp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		this.setContentSubView(R.layout.activity_setgender,
				getString(R.string.setGenderTitle), "", R.mipmap.back);
		btnSave = (Button) findViewById(R.id.btnSave);
		rgSexGroup = (RadioGroup) findViewById(R.id.rgSexGroup);
		rbSexMale = (RadioButton) findViewById(R.id.rbSexMale);
		rbSexFemale = (RadioButton) findViewById(R.id.rbSexFemale);

		sp = SPrefUtil.getInstance(this);
		gender = sp.getValue("gender", "");

		// Any other stored value, empty included, leaves both buttons unchecked; saving without a
		// choice then stores that value unchanged.
		if(gender.equals("0")){
			rbSexMale.setChecked(true);
		}else if(gender.equals("1")){
			rbSexFemale.setChecked(true);
		}

		// Added after the initial setChecked, so the field starts from the stored value rather
		// than from a callback.
		rgSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rbSexFemale.getId()) {
					gender = "1";
				} else if (checkedId == rbSexMale.getId()) {
					gender = "0";
				}
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Offline, only a tip is shown; nothing is stored, posted or sent.
				if(!NetWorkUtil.isNetworkConnected(SetGenderActivity.this)){
					ToolUtil.showTip(SetGenderActivity.this, getString(R.string.err404));
				}else {
					sp.setValue("gender", gender);

					//Send message
					GenderEvent event = new GenderEvent();
					event.setGender(gender);
					EventBus.getDefault().post(event);//post

					JsonUtil jsonUtil = new JsonUtil(SetGenderActivity.this);
					jsonUtil.userSet();
					// Closes the page once the save has been handed to JsonUtil.
					SetGenderActivity.this.finish();
				}
			}
		});
	}

	@Override
	public void LeftButtonClick(HeadLineView parent, View leftImage) {
		super.LeftButtonClick(parent, leftImage);
		finish();
	}
}
