/*
 * Shows one night's sleep summary for a chosen date. It requests that day's sleep records through
 * JsonUtil, parses the JSON reply in ReceiveData, and posts a message to handlerUI so that
 * dataRefresh fills in the total hours and minutes, the start and end times, the time left to the
 * target, the progress ring and the per-segment list. The viewed date lives in year, month and
 * day, and the previous and next buttons move it one day at a time. thisMonth and today keep the
 * creation date so that navigation cannot pass it. ReceiveData and dataRefresh share the sleep
 * totals and start/end text, and dataRefresh clears them after drawing.
 */
package com.galnelin.wrist.activity.step.nightSleep;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.common.CommonActivity;
import com.galnelin.wrist.libbluetooth.BleUtil;
import com.galnelin.wrist.model.json.from.JsonFInfo;
import com.galnelin.wrist.util.LogUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ScreenShot;
import com.galnelin.wrist.util.StepInfo;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.dbDao.NightDBUtil;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.view.CircleProgressView;
import com.galnelin.wrist.view.HeadLineStepView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepNightActivity extends CommonActivity implements
		HeadLineStepView.OnHeadLeftRightButtonListener,
		JsonUtil.GetFromServceListener, ToolUtil.WristbandListener {

	private static final String TAG = SleepNightActivity.class.getSimpleName();

	/**
	 * The message code for a parsed server reply; handlerUI routes it to getDataFromService.
	 */
	private final int RECEIVE_DATA_STATUS = 2;
	/**
	 * The message code sent by receive when the wristband reports a code other than 1; it triggers
	 * a reload only while today is shown.
	 */
	private final int SLEEP_DATA_RECEIVE = 3;
	/**
	 * This value is stored under "resultcode" in the message bundle, which getDataFromService does
	 * not read.
	 */
	private final int ENTITY_CODE = 2;

	private BleUtil bleUtil;

	private HeadLineStepView headLineStepView;

	private CircleProgressView circleImageView;

	private TextView tvCurrentNight;
	private LinearLayout btnPrevious;
	private LinearLayout btnNext;

	private TextView tvStepNightSleepHour;
	private TextView tvStepNightSleepMinute;
	private TextView tvStepNightStartTime;
	private TextView tvStepNightEndTime;
	private TextView tvStepNightTargetHour;
	private TextView tvStepNightTargetLess;
	private ProgressBar progressBar;
	private LinearLayout layStepNightSleepList;
	private LinearLayout layNightEmptyData;

	private LinearLayout.LayoutParams LP_FW;

	private JsonUtil jsonUtil;
	private List<JsonFInfo> lists;

	private String startText;
	private String endText;

	/**
	 * This is true until ReceiveData records startText from the first segment of a reply;
	 * dataRefresh and showUI set it back to true.
	 */
	private boolean isStart = true;
	/**
	 * Deep and shallow sleep amounts parsed from the reply; dataRefresh adds them and treats the
	 * sum as seconds.
	 */
	private int depthSleep;
	private int shallowSleep;
	private int wakeTime;
	private int wake;

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	/**
	 * These hold the month and day captured at creation and are not changed by navigation;
	 * nextAction and handlerUI compare the viewed date against them.
	 */
	private int thisMonth;
	private int today;

	private long  shareTime;
	private SPrefUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// bleUtil must be assigned before initView, which reads its connection state for the
		// header icon.
		setContentSubView(R.layout.activity_stepmode_night_sleep);
		bleUtil = BleUtil.getInstance(this);
		initView();
		// This call comes after initView because it attaches listeners to btnPrevious, btnNext and
		// jsonUtil, which initView creates.
		initListener();
	}

	/**
	 * back to MainActivity
	 */
	private void back() {
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(R.anim.slide_right_out, R.anim.slide_left_in);
		finish();
	}

	private void initView() {
		// The date fields must be filled first, because the header text and requestCurrentData
		// below both use year, month and day.
		getCurrenData();
		jsonUtil = new JsonUtil(this);
		sp = SPrefUtil.getInstance(this);
		headLineStepView = (HeadLineStepView) findViewById(R.id.layout_step_night_head_line);
		headLineStepView.setLeftImage(R.mipmap.icon_menu);
		headLineStepView.setRightRecordImage(R.mipmap.icon_history);
		if (bleUtil.isConnected()) {
			headLineStepView.setRightBleImage(R.mipmap.icon_ble);
		} else
			headLineStepView.setRightBleImage(R.mipmap.icon_ble_disconnect);
		headLineStepView.setRightShareImage(R.mipmap.icon_share);
		headLineStepView.setHeadLeftRightListener(this);

		circleImageView = (CircleProgressView) findViewById(R.id.id_night_circle_progress);

		tvCurrentNight = (TextView) findViewById(R.id.tv_current_night);
		btnPrevious = (LinearLayout) findViewById(R.id.btn_previous_night);
		btnNext = (LinearLayout) findViewById(R.id.btn_next_night);

		tvStepNightSleepHour = (TextView) findViewById(R.id.tv_step_night_total_sleep_hour);
		tvStepNightSleepMinute = (TextView) findViewById(R.id.tv_step_night_total_sleep_minute);
		tvStepNightStartTime = (TextView) findViewById(R.id.tv_step_night_start_time);
		tvStepNightEndTime = (TextView) findViewById(R.id.tv_step_night_end_time);
		tvStepNightTargetHour = (TextView) findViewById(R.id.tv_step_night_target_hour);
		tvStepNightTargetLess = (TextView) findViewById(R.id.tv_step_night_target_less);
		progressBar = (ProgressBar) findViewById(R.id.night_sleep_progressbar);

		// The sleep target in whole hours comes from the "mySleep" preference; it sets the ring's
		// maximum and the target text.
		int targetHour = Integer.parseInt(sp.getValue("mySleep", ""));
		circleImageView.setProgress(0,targetHour);
		circleImageView.invalidate();
		// Multiplying by 1.0 turns the int into a double so "%.1f" can format it, for example a
		// target of 8 shows "8.0".
		tvStepNightTargetHour.setText(String.format("%.1f", (targetHour * (1.0 / 1.0))));

		layStepNightSleepList = (LinearLayout) findViewById(R.id.layout_step_night_sleep_list);
		layNightEmptyData = (LinearLayout) findViewById(R.id.layout_night_empty_data);

		tvCurrentNight.setText(ToolUtil.getFormatData(year, month, day));
		// One shared layout params object gives each added sleep row full width and wrapped
		// height.
		LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		requestCurrentData();
	}

	private void initListener() {
		ToolUtil toolUtil=new ToolUtil();
		toolUtil.setWristbandListener(this);
		((LinearLayout) findViewById(R.id.layout_step_mode_night_statistics)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statisticsAction();
			}
		});
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousAction();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextAction();
			}
		});
		jsonUtil.setGetFromServceListener(this);
	}

	private void getDataFromService(Message msg) {
		// The message is not read; the reply has already been parsed into fields by ReceiveData.
		dataRefresh();
	}

	private void dataRefresh() {
		// The sum is split into whole hours and leftover minutes. For example, 27000 gives h = 7
		// and minH = 1800 / 60 = 30.0. An exact multiple such as 28800 takes the first branch,
		// giving h = 8 and minH = 0.
		int totalSecond = (depthSleep + shallowSleep);
		System.out.println("get total second: " + totalSecond);
		double minH = 0;
		int h = 0;
		if ((totalSecond) % 3600 == 0) {
			h = ((totalSecond) / 3600);
		} else {
			h = (totalSecond) / 3600;
			minH = (totalSecond % 3600) / 60.00;
		}

		System.out.println("get minH: " + minH + " h: " + h);
		tvStepNightSleepHour.setText(h + "");
		tvStepNightSleepMinute.setText(((int) minH) + "");
		tvStepNightStartTime.setText(startText);
		tvStepNightEndTime.setText(endText);

		tvStepNightTargetHour.setText(String.format("%.1f", (Integer.parseInt(sp.getValue("mySleep", "")) * (1.0 / 1.0))));
		// The remaining time is target minus slept hours, with minutes as a fraction. For a target
		// of 8 and 7 h 30 min, less = 8 - 7 - 0.5 = 0.5, shown as "0.5" plus the hour text. Only a
		// negative value shows the completed text, so exactly meeting the target shows "0.0".
		double less = Double.parseDouble(sp.getValue("mySleep", "0")) - h - (minH / 60);
		if (less < 0) {
			tvStepNightTargetLess.setText(getResources().getString(R.string.textCompleted));
		} else {

			tvStepNightTargetLess.setText(String.format("%.1f", less) + getResources().getString(R.string.textHour));
		}
		// The ring shows the fractional hours slept against the target, here 7.5 of 8.
		circleImageView.setProgress((float) (h + minH / 60), Integer.parseInt(sp.getValue("mySleep", "")));
		circleImageView.invalidate();
		layStepNightSleepList.removeAllViews();
		// An empty or null list, which includes a "[]" reply or one whose segments are all under
		// 60, shows the empty-data view.
		if (lists == null || lists.isEmpty()) {
			layNightEmptyData.setVisibility(View.VISIBLE);
		} else {
			layNightEmptyData.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_sleep_character)).setVisibility(View.VISIBLE);
			for (JsonFInfo json : lists) {
				layStepNightSleepList.addView(ToolUtil.nightSleepLayout(this,
						json.getType(), json.getCreate_time(), json.getTime()), LP_FW);
			}
		}
		// The totals are cleared once drawn, so the next response starts from zero.
		isStart = true;
		depthSleep = 0;
		shallowSleep = 0;
		wakeTime = 0;
		startText = "";
		endText = "";
	}

	private void showUI() {
		layStepNightSleepList.removeAllViews();
		// This builds the display from locally stored records instead of the server reply, adding
		// up each record's begin-to-end interval in minutes.
		NightDBUtil nightDBUtil = NightDBUtil.getInstance(SleepNightActivity.this);
		List<StepInfo> stepInfo = new ArrayList<StepInfo>();
		try {
			stepInfo = nightDBUtil.findAccount();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
		if (stepInfo == null || stepInfo.isEmpty()) {
			((TextView) findViewById(R.id.tv_sleep_character)).setVisibility(View.INVISIBLE);
		} else {
			int temp = 0;
			int minute = 0;
			for (StepInfo info : stepInfo) {
				temp++;
				layStepNightSleepList.addView(ToolUtil.nightSleepLayout(this,
						info.getType(), info.getBegin() + "~" + info.getEnd(), ""), LP_FW);
				minute += ToolUtil.getDateIntervalHm(info.getBegin(), info.getEnd());
				System.out.println("db get minute: " + minute);
			}
			// Minutes become hours and minutes, for example 450 gives 7 h 30 min. The first
			// record's begin and the last record's end mark the night's span.
			int h = minute / 60;
			int m = minute % 60;
			tvStepNightSleepHour.setText(h + "");
			tvStepNightSleepMinute.setText(m + "");
			tvStepNightStartTime.setText(stepInfo.get(0).getBegin());
			tvStepNightEndTime.setText(stepInfo.get(stepInfo.size() - 1).getEnd());
			tvStepNightTargetHour.setText(sp.getValue("mySleep", ""));
			tvStepNightTargetLess.setText(String.format("%.1f", (Double.parseDouble(sp.getValue("mySleep", "0")) - (double) h - (m * 1.0 / 60))));
			circleImageView.setProgress((float) (h + (m * 1.0 / 60)), Integer.parseInt(sp.getValue("mySleep", "")));
			circleImageView.invalidate();
			isStart = true;
			depthSleep = 0;
			shallowSleep = 0;
			wakeTime = 0;
		}
	}

	private void getCurrenData() {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added to make month run from 1 to 12, matching the
		// arithmetic in previousAction and nextAction.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DATE);

		thisMonth = month;
		today = day;
	}

	private void previousAction() {
		if (!ToolUtil.isNetworkConnected(this)) {
			ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
		} else {
			// Stepping back from day 1 moves to the previous month's last day as given by
			// ToolUtil.getDaysOfMonth. From January 1 it wraps to December of the prior year.
			day -= 1;
			if (day == 0) {
				month -= 1;
				if (month == 0) {
					month = 12;
					year -= 1;
				}
				day = ToolUtil.getDaysOfMonth(year, month);
			}
			progressBar.setVisibility(View.VISIBLE);
			tvCurrentNight.setText(ToolUtil.getFormatData(year, month, day));
			// Only the date argument changes between requests; the other three arguments are the
			// same in every call in this class.
			jsonUtil.stepNightRequestData(ToolUtil.getFormatDataOther(year, month, day), "0", "day", "0");
		}
	}

	private void nextAction() {
		if (!ToolUtil.isNetworkConnected(this)) {
			ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
		} else {
			// While the viewed month is the current month of this year, the day cannot move past
			// today, and a tip is shown instead.
			if (thisMonth == month && year == Calendar.getInstance().get(Calendar.YEAR) && today < (day + 1)) {
				ToolUtil.showTip(this, getResources().getString(R.string.textToday));
			} else {
				// Stepping past the month's last day moves to day 1 of the next month, for example
				// from 31 to 32 then to 1. From December it wraps to January of the next year.
				day += 1;
				int days = ToolUtil.getDaysOfMonth(year, month);
				if (day == days + 1) {
					day = 1;
					month += 1;
					if (month == 13) {
						month = 1;
						year += 1;
					}
				}
				progressBar.setVisibility(View.VISIBLE);
				tvCurrentNight.setText(ToolUtil.getFormatData(year, month, day));
				jsonUtil.stepNightRequestData(ToolUtil.getFormatDataOther(year, month, day), "0", "day", "0");
			}
		}
	}

	private void statisticsAction() {
		if (!ToolUtil.isNetworkConnected(this)) {
			ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
		} else {
			// The chart screen gets both the viewed date and the creation date, so it can apply
			// the same limit on today.
			Intent intent = new Intent(this, SleepDayChartActivity.class);
			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("day", day);
			intent.putExtra("thisMonth", thisMonth);
			intent.putExtra("today", today);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	/**
	 * The progress bar stays visible until ReceiveData hides it when the reply arrives.
	 */
	private void requestCurrentData() {
		if (!ToolUtil.isNetworkConnected(this)) {
			ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
		} else {
			progressBar.setVisibility(View.VISIBLE);
			jsonUtil.stepNightRequestData(ToolUtil.getFormatDataOther(year, month, day),
					"0", "day", "0");
		}
	}

	/**
	 * All screen updates after a reply or a wristband notice go through this handler, so
	 * ReceiveData and receive only build and send messages.
	 */
	private Handler handlerUI = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RECEIVE_DATA_STATUS:
					getDataFromService(msg);
					break;
				case SLEEP_DATA_RECEIVE:
					// The reload runs only when the viewed month and day match the creation date,
					// so a past night stays on screen. The year is not compared.
					if (thisMonth == month && day == today) {
						requestCurrentData();
					}
					break;
			}

			super.handleMessage(msg);
		}
	};


	@Override
	public void LeftButtonClick(HeadLineStepView parent, View leftImage) {
		openDrawer();
	}

	@Override
	public void RightRecordButtonClick(HeadLineStepView parent, View rightImage) {
		statisticsAction();
	}

	@Override
	public void RightBleButtonClick(HeadLineStepView parent, View rightImage) {
	}

	@Override
	public void RightShareButtonClick(HeadLineStepView parent, View rightImage) {
		// Sharing runs only while "shareFlag" is "false". The flag is set to "true" first, so
		// later taps do nothing until other code sets it back to "false". The screen is saved to
		// ToolUtil.path and then shared.
		if (sp.getValue("shareFlag", "true").equals("false")) {
			sp.setValue("shareFlag", "true");
			if (!ToolUtil.isNetworkConnected(this)) {
				ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
			} else {
				ScreenShot.saveView(this, new File(ToolUtil.path));
				ToolUtil.shareSelete(this,ToolUtil.path, sp);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity and finishes this one, and the key event is still passed to the
		// superclass afterward.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void ReceiveData(Object result) {
		System.out.println(TAG + " get result: " + result);
		// The spinner is hidden and the old list is replaced before parsing, so a failed or empty
		// reply still leads to a refresh with no rows.
		progressBar.setVisibility(View.INVISIBLE);
		Message msg = new Message();
		Bundle data = new Bundle();
		msg.what = RECEIVE_DATA_STATUS;
		((TextView) findViewById(R.id.tv_sleep_character)).setVisibility(View.INVISIBLE);
		// "[]" means no sleep data. In that case lists stays empty, so the empty view shows.
		lists = new ArrayList<JsonFInfo>();
		if (!result.equals("[]")) {
			try {
				// The reply must be an object with "list", "deep", "shallow", "sober" and "count".
				// "list" holds a JSON array as a string, which is parsed separately below. A
				// missing key or bad number stops parsing, and anything already added to lists or
				// the totals is kept.
				JSONObject jsonStr = new JSONObject((String) result);
				String strJsonArrays = jsonStr.getString("list");

				String deep = jsonStr.getString("deep");
				String shallow = jsonStr.getString("shallow");
				String sober = jsonStr.getString("sober");
				String num = jsonStr.getString("count");
				System.out.println(TAG + " get deep: " + deep + " get shallow: " + shallow +
						" get sober: " + sober + " get num: " + num);

				JSONArray jsonArray = new JSONArray(strJsonArrays);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					JsonFInfo jsonFInfo = new JsonFInfo();
					String type = jsonObject.getString("type");
					String time = jsonObject.getString("time");
					String startTime = jsonObject.getString("start_time");
					String endTime = jsonObject.getString("end_time");
					// startText comes from the first segment and endText from the last one. This
					// includes segments too short to be listed below.
					if (isStart) {
						isStart = false;
						startText = ToolUtil.getDateHm(startTime);
					}
					endText = ToolUtil.getDateHm(endTime);
					// Only segments whose time is 60 or more get a row; shorter ones still affect
					// the start and end text.
					if ((int)Double.parseDouble(time)>= 60) {
						jsonFInfo.setType(type);
						jsonFInfo.setCreate_time((ToolUtil.getDateHm(startTime) + "~" +
								ToolUtil.getDateHm(endTime)));
						jsonFInfo.setTime(time);
						lists.add(jsonFInfo);
					}
				}
				// The totals are set only after every segment parses. dataRefresh adds deep and
				// shallow together, and sober is stored but not drawn.
				depthSleep=(int)Double.parseDouble(deep);
				shallowSleep=(int)Double.parseDouble(shallow);
				wakeTime=(int)Double.parseDouble(sober);
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
		data.putInt("resultcode", ENTITY_CODE);
		msg.setData(data);
		handlerUI.sendMessage(msg);
	}


	@Override
	public void sportSingleData(int year, int month, int day, int hour, int minute, int step, int cal, int distance) {

	}


	@Override
	public void receive(int code) {
		Message msg=new Message();
		// A code of 1 sends a message whose what field is 0, and the handler's switch has no case
		// for it. Any other code sends SLEEP_DATA_RECEIVE.
		if(code == 1){
		}else{
			msg.what=SLEEP_DATA_RECEIVE;
		}
		handlerUI.sendMessage(msg);
	}
}
