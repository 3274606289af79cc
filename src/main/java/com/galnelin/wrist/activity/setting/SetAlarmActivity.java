/*
 * Lets the user pick a time on two cyclic wheels and any set of weekdays, then saves them to the
 * alarm slot named by the "alarm" preference. Each day checkbox recolours itself and its underline
 * view when toggled, and nothing is stored until Save is tapped. On save, the checked days become
 * a comma-separated label string and a seven-character 0/1 mask ordered Monday to Sunday. These
 * are stored with the hour and minute under keys ending in 1 or 2, then RemindActivity opens and
 * this screen finishes.
 */
package com.galnelin.wrist.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.view.BWheelView;
import com.galnelin.wrist.view.HeadLineView;
import com.galnelin.wrist.view.NumericWheelAdapter;

import java.util.Calendar;

public class SetAlarmActivity extends TitleCommonActivity {
	/**
	 * Day checkboxes from Monday to Sunday; each is paired with the underline view of the same day
	 * declared below.
	 */
	private CheckBox cbMon, cbTues, cbWed, cbThur, cbFir, cbSat, cbSun;
	private View vMon,vTues,vWed,vThur,vFir,vSat,vSun;
	private BWheelView hour, mins;
	private LinearLayout ll;
	/**
	 * Current hour and minute, used as the wheels' starting positions.
	 */
	private int curHour, curMins;
	private Calendar c;
	private Button btnSave;
	private LayoutInflater inflater = null;
	/**
	 * The label text and 0/1 mask are rebuilt from scratch on every Save tap.
	 */
	private StringBuffer sbDateTxt = null;
	private SPrefUtil sp;
	/**
	 * Slot name read from preferences in onCreate. "alarm1" and "alarm2" select which keys are
	 * written; any other value saves nothing, but Save still opens RemindActivity.
	 */
	private String alarm;
	private StringBuffer sbDateVal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//透明导航栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		}
		setContentSubView(R.layout.activity_setalarm,
				getString(R.string.setAlarmTitle), "", R.mipmap.back);
		c = Calendar.getInstance();
		ll = (LinearLayout) findViewById(R.id.ll);
		cbMon = (CheckBox) findViewById(R.id.cbMon);
		cbTues = (CheckBox) findViewById(R.id.cbTues);
		cbWed = (CheckBox) findViewById(R.id.cbWed);
		cbThur = (CheckBox) findViewById(R.id.cbThur);
		cbFir = (CheckBox) findViewById(R.id.cbFir);
		cbSat = (CheckBox) findViewById(R.id.cbSat);
		cbSun = (CheckBox) findViewById(R.id.cbSun);

		vMon = findViewById(R.id.vMon);
		vTues = findViewById(R.id.vTues);
		vWed = findViewById(R.id.vWed);
		vThur = findViewById(R.id.vThur);
		vFir = findViewById(R.id.vFir);
		vSat = findViewById(R.id.vSat);
		vSun = findViewById(R.id.vSun);

		sp = SPrefUtil.getInstance(this);
		alarm = sp.getValue("alarm","");

		// The inflater has to be set before getTimePick runs, because getTimePick inflates the
		// wheel layout with it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ll.addView(getTimePick());

		// Every day listener follows the same pattern: checked uses the heightBackground colour
		// for both the label and its underline, and unchecked uses hintcolor.
		cbMon
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cbMon.setTextColor(getResources().getColor(R.color.heightBackground));
							vMon.setBackgroundColor(getResources().getColor(R.color.heightBackground));
						} else {
							cbMon.setTextColor(getResources().getColor(R.color.hintcolor));
							vMon.setBackgroundColor(getResources().getColor(R.color.hintcolor));
						}
					}
				});
		cbTues
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked){
							cbTues.setTextColor(getResources().getColor(R.color.heightBackground));
							vTues.setBackgroundColor(getResources().getColor(R.color.heightBackground));
						} else {
							cbTues.setTextColor(getResources().getColor(R.color.hintcolor));
							vTues.setBackgroundColor(getResources().getColor(R.color.hintcolor));
						}
					}
				});
		cbWed
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cbWed.setTextColor(getResources().getColor(R.color.heightBackground));
							vWed.setBackgroundColor(getResources().getColor(R.color.heightBackground));
						} else {
							cbWed.setTextColor(getResources().getColor(R.color.hintcolor));
							vWed.setBackgroundColor(getResources().getColor(R.color.hintcolor));
						}
					}
				});
		cbThur
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cbThur.setTextColor(getResources().getColor(R.color.heightBackground));
							vThur.setBackgroundColor(getResources().getColor(R.color.heightBackground));
						} else {
							cbThur.setTextColor(getResources().getColor(R.color.hintcolor));
							vThur.setBackgroundColor(getResources().getColor(R.color.hintcolor));
						}
					}
				});
		cbFir
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cbFir.setTextColor(getResources().getColor(R.color.heightBackground));
							vFir.setBackgroundColor(getResources().getColor(R.color.heightBackground));
						} else {
							cbFir.setTextColor(getResources().getColor(R.color.hintcolor));
							vFir.setBackgroundColor(getResources().getColor(R.color.hintcolor));
						}
					}
				});
		cbSat
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cbSat.setTextColor(getResources().getColor(R.color.heightBackground));
							vSat.setBackgroundColor(getResources().getColor(R.color.heightBackground));
						} else {
							cbSat.setTextColor(getResources().getColor(R.color.hintcolor));
							vSat.setBackgroundColor(getResources().getColor(R.color.hintcolor));
						}
					}
				});
		cbSun
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked){
							cbSun.setTextColor(getResources().getColor(R.color.heightBackground));
							vSun.setBackgroundColor(getResources().getColor(R.color.heightBackground));
						} else {
							cbSun.setTextColor(getResources().getColor(R.color.hintcolor));
							vSun.setBackgroundColor(getResources().getColor(R.color.hintcolor));
						}
					}
				});
	}

	/**
	 * 设置时间选择器
	 * 
	 */
	private View getTimePick() {
		Calendar c = Calendar.getInstance();
		// The wheel index is saved directly as the hour or minute, which matches because both
		// adapters start at 0, for example 0 to 23 for hours.
		curHour = c.get(Calendar.HOUR_OF_DAY);
		curMins = c.get(Calendar.MINUTE);
		View view = inflater.inflate(R.layout.timepick, null);
		hour = (BWheelView) view.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setLabel("时");
		// Cyclic wheels wrap around, so scrolling past 23 returns to 0 and past 59 returns to 0.
		hour.setCyclic(true);
		mins = (BWheelView) view.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setLabel("分");
		mins.setCyclic(true);
		hour.setCurrentItem(curHour);
		mins.setCurrentItem(curMins);
		Button bt = (Button) view.findViewById(R.id.btnSave);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: with Tuesday and Friday checked, the mask becomes "0100100" and the
				// text becomes a comma, the Tuesday label, a comma and the Friday label, before
				// the leading comma is trimmed.
				sbDateTxt = new StringBuffer();
				sbDateVal = new StringBuffer();
				// Monday is appended without a comma, and every later checked day adds a leading
				// comma, so the text starts with a comma whenever Monday is unchecked.
				if (cbMon.isChecked()) {
					sbDateTxt.append(cbMon.getText().toString());
					sbDateVal.append("1");
				} else {
					sbDateVal.append("0");
				}
				if (cbTues.isChecked()) {
					sbDateTxt
							.append("," + cbTues.getText().toString());
					sbDateVal.append("1");
				} else {
					sbDateVal.append("0");
				}
				if (cbWed.isChecked()) {
					sbDateTxt.append("," + cbWed.getText().toString());
					sbDateVal.append("1");
				} else {
					sbDateVal.append("0");
				}
				if (cbThur.isChecked()) {
					sbDateTxt
							.append("," + cbThur.getText().toString());
					sbDateVal.append("1");
				} else {
					sbDateVal.append("0");
				}
				if (cbFir.isChecked()) {
					sbDateTxt.append("," + cbFir.getText().toString());
					sbDateVal.append("1");
				} else {
					sbDateVal.append("0");
				}
				if (cbSat.isChecked()) {
					sbDateTxt.append("," + cbSat.getText().toString());
					sbDateVal.append("1");
				} else {
					sbDateVal.append("0");
				}
				if (cbSun.isChecked()) {
					sbDateTxt.append("," + cbSun.getText().toString());
					sbDateVal.append("1");
				} else {
					sbDateVal.append("0");
				}
				// 去掉开头多余的逗号
				if (!sbDateTxt.toString().isEmpty()){
					// Only the first character is checked. Text starting with "周" is kept, and any
					// other first character is deleted. With no day checked, the text stays empty
					// and the mask is "0000000".
					String str = sbDateTxt.substring(0,1);
					if (!str.equals("周") && !str.isEmpty()){
						sbDateTxt.deleteCharAt(0);
					}
				}

				// All values are saved as strings, including the hour and minute, and the slot
				// flag is set to "true".
				if (alarm.equals("alarm1")) {
					sp.setValue("alarm1", "true");
					sp.setValue("sbDateTxt1", "" + sbDateTxt);
					sp.setValue("sbDateVal1", "" + sbDateVal);
					sp.setValue("hour1", "" + hour.getCurrentItem());
					sp.setValue("mins1", "" + mins.getCurrentItem());
				}
				else if (alarm.equals("alarm2")) {
					sp.setValue("alarm2", "true");
					sp.setValue("sbDateTxt2", "" + sbDateTxt);
					sp.setValue("sbDateVal2", "" + sbDateVal);
					sp.setValue("hour2", "" + hour.getCurrentItem());
					sp.setValue("mins2", "" + mins.getCurrentItem());
				}
				// Goes to RemindActivity explicitly with a slide animation and finishes, so this
				// screen does not remain on the back stack.
				Intent intent = new Intent(SetAlarmActivity.this,RemindActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				SetAlarmActivity.this.finish();
			}
		});
		return view;
	}

	@Override
	public void LeftButtonClick(final HeadLineView parent, View leftImage) {
		// The back icon closes the screen without saving.
		super.LeftButtonClick(parent, leftImage);
		finish();
	}
}
