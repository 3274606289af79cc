/*
 * Lets the user pick a birthday on three cyclic wheels (year from 1900 to the current year, month,
 * day) and save it. onCreate splits the stored birthday into parts and mirrors them under the
 * birthday_year, birthday_month and birthday_day keys. getDataPick builds the wheels and positions
 * them. Each finished scroll rewrites those three keys from the wheels and resizes the day wheel
 * through initDay and getDay. When the network is up, the save button rejects invalid or future
 * dates, then joins the three stored keys into the birthday value, posts a BirthdayEvent and calls
 * JsonUtil.userSet.
 */
package com.galnelin.wrist.activity.account;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.model.BirthdayEvent;
import com.galnelin.wrist.util.DateUtil;
import com.galnelin.wrist.util.NetWorkUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.view.BWheelView;
import com.galnelin.wrist.view.HeadLineView;
import com.galnelin.wrist.view.NumericWheelAdapter;
import com.galnelin.wrist.view.OnWheelScrollListener;
import com.galnelin.wrist.view.TWheelView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * 设置生日页面
 *
 */
public class SetBirthdayActivity extends TitleCommonActivity {

	private LinearLayout ll;

	private LayoutInflater inflater = null;
	private BWheelView year;
	private BWheelView month;
	private BWheelView day;
	private Button btnSave;

	/**
	 * Captured once in getDataPick; the save checks compare the picked date against it, so "today"
	 * is the moment the picker was built.
	 */
	private Calendar c;
	/**
	 * Today's date at first, replaced by the stored birthday's parts when one exists; used only to
	 * position the wheels.
	 */
	private int curYear;
	private int curMonth;
	private int curDate;
	/**
	 * Last picked date, written by the finished-scroll callback.
	 */
	int n_year, n_month, n_day;
	/**
	 * Parts of the stored birthday, with month and day kept without leading zeros; reloaded from
	 * preferences on save.
	 */
	private String birthday_year;
	private String birthday_month;
	private String birthday_day;
	private String srcYear;
	private String srcMonth;
	private String srcDay;
	private SPrefUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		this.setContentSubView(R.layout.activity_setbirthday, getString(R.string.birthday), "", R.mipmap.back);
		ll = (LinearLayout) this.findViewById(R.id.ll);

		sp = SPrefUtil.getInstance(this);

		// The birthday is stored whole ("1990-05-17", as login and sign-up store it); its three parts
		// start the picker and are what a save sends until a wheel is scrolled. Empty means no
		// birthday is stored yet, and the picker then starts at today.
		String[] ymd = sp.getValue("birthday", "").split("-");
		this.birthday_year = ymd.length == 3 ? ymd[0] : "";
		// parseInt drops a leading zero, so "05" is kept as "5", the same form the scroll listener
		// later writes.
		this.birthday_month = ymd.length == 3 ? String.valueOf(Integer.parseInt(ymd[1])) : "";
		this.birthday_day = ymd.length == 3 ? String.valueOf(Integer.parseInt(ymd[2])) : "";
		// Mirrors the parts under their own keys; the scroll listener overwrites these and the
		// save reads them back.
		sp.setValue("birthday_year", birthday_year);
		sp.setValue("birthday_month", birthday_month);
		sp.setValue("birthday_day", birthday_day);

		srcYear = getString(R.string.year);
		srcMonth = getString(R.string.month);
		srcDay = getString(R.string.day);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ll.addView(this.getDataPick());
	}

	private View getDataPick() {
		c = Calendar.getInstance();
		curYear = c.get(Calendar.YEAR);
		curMonth = c.get(Calendar.MONTH) + 1;
		curDate = c.get(Calendar.DATE);

		View datepickerView = inflater.inflate(R.layout.setbirthday_datapick, null);
		btnSave = (Button) datepickerView.findViewById(R.id.btnSave);
		year = (BWheelView) datepickerView.findViewById(R.id.year);
		// Item index i is year 1900 + i, hence the -1900 and +1900 around every set and read of
		// this wheel.
		year.setAdapter(new NumericWheelAdapter(1900, curYear));
		year.setLabel(srcYear);
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		month = (BWheelView) datepickerView.findViewById(R.id.month);
		// Index 0 is January, so the month is index + 1.
		month.setAdapter(new NumericWheelAdapter(1, 12));
		month.setLabel(srcMonth);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (BWheelView) datepickerView.findViewById(R.id.day);
		// The day range is first sized for today's month, or the stored birthday's below. It is
		// resized after each finished scroll to match the picked year and month.
		initDay(curYear, curMonth);
		day.setLabel(srcDay);
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);

		// Positions are each value minus its adapter start: 1990-5-17 gives year item 90, month
		// item 4 and day item 16.
		if (!this.birthday_year.isEmpty() && !this.birthday_month.isEmpty()) {
			curYear = Integer.parseInt(this.birthday_year);
			curMonth = Integer.parseInt(this.birthday_month);
			curDate = Integer.parseInt(this.birthday_day);
			initDay(curYear, curMonth); // the stored month's days
			year.setCurrentItem(curYear - 1900);
			month.setCurrentItem(curMonth - 1);
			day.setCurrentItem(curDate - 1);// 初始化时间
		} else {
			year.setCurrentItem(curYear - 1900);
			month.setCurrentItem(curMonth - 1);
			day.setCurrentItem(curDate - 1);// 初始化时间
		}
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!NetWorkUtil.isNetworkConnected(SetBirthdayActivity.this)){
					ToolUtil.showTip(SetBirthdayActivity.this, getString(R.string.err404));
				}else {
					// Built from the wheel positions only to validate; e.g. items 90, 4 and 16
					// give "1990-5-17".
					String newBirthday = (year.getCurrentItem() + 1900) + "-" + (month.getCurrentItem() + 1) + "-" + (day.getCurrentItem() + 1);
					if (!DateUtil.isValidDate(newBirthday)) {
						Toast t = Toast.makeText(SetBirthdayActivity.this, getString(R.string.birthdayTip2), Toast.LENGTH_LONG);
						t.show();
					} else if ((year.getCurrentItem() + 1900) == c.get(Calendar.YEAR) && (month.getCurrentItem() + 1) > (c.get(Calendar.MONTH) + 1)) {
						Toast t = Toast.makeText(SetBirthdayActivity.this, getString(R.string.birthdayTip2), Toast.LENGTH_LONG);
						t.show();
					} else if ((year.getCurrentItem() + 1900) == c.get(Calendar.YEAR) && (month.getCurrentItem() + 1) == (c.get(Calendar.MONTH) + 1) && (day.getCurrentItem() + 1) > (c.get(Calendar.DATE))) {
						Toast t = Toast.makeText(SetBirthdayActivity.this, getString(R.string.birthdayTip2), Toast.LENGTH_LONG);
						t.show();
					} else {
						// What is saved is the last set of parts the scroll listener stored, or
						// the ones loaded in onCreate if no wheel was scrolled.
						birthday_year = sp.getValue("birthday_year", "");
						birthday_month = sp.getValue("birthday_month", "");
						birthday_day = sp.getValue("birthday_day", "");
						sp.setValue("birthday_year", birthday_year);
						sp.setValue("birthday_month", birthday_month);
						sp.setValue("birthday_day", birthday_day);

						//Send message
						BirthdayEvent event = new BirthdayEvent();
						// Joined without padding, e.g. "1990-5-17".
						event.setBirthday(birthday_year + "-" + birthday_month + "-" + birthday_day);
						EventBus.getDefault().post(event);//post

						// The activity stays open after a save.
						sp.setValue("birthday", birthday_year + "-" + birthday_month + "-" + birthday_day);
						JsonUtil jsonUtil = new JsonUtil(SetBirthdayActivity.this);
						jsonUtil.userSet();
					}
				}
			}
		});
		return datepickerView;
	}

	/**
	 * Only the BWheelView finish callback does work; the other three only log.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(TWheelView wheel) {

			Log.e("asd","asd1");
		}
		@Override
		public void onScrollingFinished(TWheelView wheel) {
			Log.e("asd","asd3");

		}

		public void onScrollingStarted(BWheelView wheel) {
			Log.e("asd","asd2");

		}
		public void onScrollingFinished(BWheelView wheel) {
			n_year = year.getCurrentItem() + 1900;
			n_month = month.getCurrentItem() + 1;

			n_day = day.getCurrentItem() + 1;
			sp.setValue("birthday_year", n_year + "");
			sp.setValue("birthday_month", n_month + "");
			sp.setValue("birthday_day", n_day + "");

			Log.e("asd",n_year + "-" + n_month + "-" + n_day);

			// Resizes the day wheel for the newly picked year and month, e.g. 2016 and 2 give 29
			// days.
			initDay(n_year, n_month);
		}
	};

	/**
	 * Replaces the day adapter with 1 to getDay(year, month) days, shown two-digit ("%02d" shows 5
	 * as "05").
	 */
	private void initDay(int year, int month) {
		day.setAdapter(new NumericWheelAdapter(1,
				getDay(year, month), "%02d"));
	}

	/**
	 * Days in the given month, 1 to 12. February gets 29 in leap years, e.g. 2016 -> 29, and 2015
	 * and 1900 -> 28. Any month number not listed gets 30.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		// Leap test: divisible by 4, and either not by 100 or by 400. For 2000 all three hold, so
		// it is leap.
		switch (year % 4) {
			case 0:
				flag = year % 100 != 0 || year % 400 == 0;
				break;
			default:
				flag = false;
				break;
		}
		switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				day = 31;
				break;

			case 2:
				day = flag ? 29 : 28;
				break;
			default:
				day = 30;
		}
		return day;
	}

	@Override
	public void LeftButtonClick(HeadLineView parent, View leftImage) {
		super.LeftButtonClick(parent, leftImage);
		// The back arrow closes the page; parts written by a scroll stay stored under their keys
		// even if not saved.
		finish();
	}
}
