/*
 * Shows one day of step data from a server: totals for steps, distance, calorie and time, plus a
 * chart of steps per hour. onStart takes the date from static fields of StepDayChartActivity and
 * requests that day. It then wires the previous and next buttons, which move the date and request
 * again. Each response reaches ReceiveData, which adds the records into the total fields and
 * hourly buckets and posts a message. handlerUI then calls dataRefresh, which fills the texts,
 * builds a new DayAchart and zeroes the totals for the next response.
 */
package com.galnelin.wrist.activity.step.dayfragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.step.dayRun.DayAchart;
import com.galnelin.wrist.activity.step.dayRun.StepDayChartActivity;
import com.galnelin.wrist.util.DayStatisticsUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepDayStatisticsFragment extends Fragment 
		implements JsonUtil.GetFromServceListener {
	private final static String TAG = StepDayStatisticsFragment.class
			.getSimpleName();
	private JsonUtil jsonUtil;
	private DayAchart dayAchart;
	private LinearLayout layout;
	private SPrefUtil sp;

	/**
	 * step, calorie, distance and time are running sums over one response's records; ReceiveData
	 * adds with +=, so dataRefresh must zero them before the next response.
	 */
	private int step;
	private int calorie;
	private int distance;
	private int time;
	/**
	 * Largest single hourly bucket of the current response, passed to DayAchart as the chart's top
	 * value.
	 */
	private double maxStep;
	/**
	 * year, month and day hold the date on screen; thisMonth and today come from the activity and
	 * cap how far nextAction may move forward.
	 */
	private int year;
	private int thisMonth;
	private int month;
	private int day;
	private int today;

	/**
	 * Needs the "myTarget" preference to hold an integer; the empty default would make
	 * Integer.parseInt throw NumberFormatException.
	 */
	private int totalStep;
	private TextView tvDayWalk;
	private TextView tvDayCalorie;
	private TextView tvDayTime;
	private TextView tvDayDistance;
	private ProgressBar progressBar;
	private TextView tvCurrentDay;
	private LinearLayout btnPrevious;
	private LinearLayout btnNext;

	/**
	 * Hourly chart points built by ReceiveData and handed to DayAchart.
	 */
	private List<DayStatisticsUtil> listData;
	private StepDayChartActivity mActivity;
	/**
	 * The msg.what value that handlerUI reacts to.
	 */
	private final int RECEIVE_DATA_STATUS = 0x02;
	
	private final int EMPTY_CODE = 0x01;
	private final int ENTITY_CODE = 0x02;
	private View view;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so initView can find child views after onCreateView returns.
		view = inflater.inflate(R.layout.activity_step_day_chart, container, false);
		return view;
	}
	
	/**
	 * initView must run first because initListener uses jsonUtil and the button views that
	 * initView sets; the date is re-read from the activity on every start.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initView();
		initListener();
	}
	
	private void back() {
		getActivity().finish();
		// Called right after finish so the slide animation applies to closing the activity.
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	private void initView() {
		sp = SPrefUtil.getInstance(getActivity());
		mActivity = (StepDayChartActivity)getActivity();
		year = StepDayChartActivity.year;
		month = StepDayChartActivity.month;
		day = StepDayChartActivity.day;
		thisMonth = StepDayChartActivity.thisMonth;
		today = StepDayChartActivity.today;
		jsonUtil = new JsonUtil(mActivity);
		String mTarget = mActivity.getResources().getString(R.string.textTarget) + ": %s" +
				mActivity.getResources().getString(R.string.textStep);
		totalStep = Integer.parseInt(sp.getValue("myTarget", ""));
		tvDayWalk = (TextView) view.findViewById(R.id.tv_day_walk);
		tvDayCalorie = (TextView) view.findViewById(R.id.tv_day_calorie);
		tvDayTime = (TextView) view.findViewById(R.id.tv_day_time);
		tvDayDistance = (TextView) view.findViewById(R.id.tv_day_distance);
		progressBar = (ProgressBar) view
				.findViewById(R.id.step_day_chart_progressbar);
		tvCurrentDay = (TextView) view.findViewById(R.id.tv_day_current_day);
		tvCurrentDay.setText(ToolUtil.getFormatData(year, month, day));
		btnPrevious = (LinearLayout) view.findViewById(R.id.btn_previous);
		btnNext = (LinearLayout) view.findViewById(R.id.btn_next);
		layout = (LinearLayout) view.findViewById(R.id.id_step_day_achart_engine);

		// Loads the date that was just copied from the activity.
		requestCurrentData();
	}

	private void initListener() {
		jsonUtil.setGetFromServceListener(this);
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
	}

	/**
	 * When offline, only a tip is shown; no request is sent and the progress bar stays as it is.
	 */
	private void requestCurrentData() {
		if (ToolUtil.isNetworkConnected(mActivity)) {
			progressBar.setVisibility(View.VISIBLE);
			jsonUtil.stepModeStatisticsRequestData(
					ToolUtil.getFormatDataOther(year, month, day), "0", "0",
					"day", "0");
		} else {
			ToolUtil.showTip(mActivity, mActivity.getResources().getString(R.string.textNetworkDisconnect));
		}
	}

	private void previousAction() {
		if (!ToolUtil.isNetworkConnected(mActivity)) {
			ToolUtil.showTip(mActivity, mActivity.getResources().getString(R.string.textNetworkDisconnect));
		} else {
			// Stepping back from the 1st gives day 0, which moves to the last day of the previous
			// month; from January it also wraps to December of the previous year.
			day = day - 1;
			if (day == 0) {
				month = month - 1;
				if (month == 0) {
					month = 12;
					year = year - 1;
				}
				day = ToolUtil.getDaysOfMonth(year, month);
			}
			// The label and spinner update before the request, so the new date shows at once;
			// ReceiveData hides the spinner again.
			progressBar.setVisibility(View.VISIBLE);
			tvCurrentDay.setText(ToolUtil.getFormatData(year, month, day));
			jsonUtil.stepModeStatisticsRequestData(
					ToolUtil.getFormatDataOther(year, month, day), "0", "0",
					"day", "0");
		}
	}

	private void nextAction() {
		if (!ToolUtil.isNetworkConnected(mActivity)) {
			ToolUtil.showTip(mActivity, mActivity.getResources().getString(R.string.textNetworkDisconnect));
		} else {
			// Going forward is blocked only when the shown month equals thisMonth of this year and
			// the next day would pass today. For example, with today = 15, showing the 15th gives
			// 15 < 16, so the toast is shown instead. Showing the 14th moves to the 15th.
			if (thisMonth != month || year != Calendar.getInstance().get(Calendar.YEAR) || !(today < day + 1)) {
				day = day + 1;
				// Stepping past the month's last day, for example 31 + 1 = 32 in a 31-day
				// December, resets to the 1st, and month 13 wraps to January of the next year.
				int days = ToolUtil.getDaysOfMonth(year, month);
				if (day == days + 1) {
					day = 1;
					month = month + 1;
					if (month == 13) {
						month = 1;
						year = year + 1;
					}
				}
				progressBar.setVisibility(View.VISIBLE);
				tvCurrentDay.setText(ToolUtil.getFormatData(year, month, day));
				jsonUtil.stepModeStatisticsRequestData(
						ToolUtil.getFormatDataOther(year, month, day), "0", "0",
						"day", "0");
			} else {
				ToolUtil.showTip(getActivity(), mActivity.getResources().getString(R.string.textToday));
			}
		}
	}

	private void dataRefresh() {
		tvDayWalk.setText(step + mActivity.getResources().getString(R.string.textStep));
		// Raw distance and calorie are divided by 1000 and time by 3600, each shown with one
		// decimal; for example time 5400 gives "1.5h" and distance 2300 gives "2.3km".
		tvDayDistance.setText(String.format("%.1f", (distance * 1.0 / 1000))
				+ "km");
		tvDayCalorie.setText(String.format("%.1f", (calorie * 1.0 / 1000))
				+ "kcal");
		tvDayTime.setText(String.format("%.1f", (time * 1.0 / 3600)) + "h");
		
		System.out.println("create an new chart!!!");
		// A new chart is built on each refresh from maxStep and the hourly points.
		dayAchart = new DayAchart(mActivity, layout, maxStep, listData);
		
		// Resets the sums so the next response starts from zero.
		step = 0;
		distance = 0;
		calorie = 0;
		time = 0;
		maxStep = 0.0;
		listData.clear();
	}

	/**
	 * A Handler made with no argument binds to the Looper of the thread that creates the fragment,
	 * so dataRefresh runs there and not in the caller of ReceiveData.
	 */
	private Handler handlerUI = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RECEIVE_DATA_STATUS:
				dataRefresh();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Expects object to be the JSON array text; "[]" skips parsing, so the totals stay zero and an
	 * empty chart is drawn.
	 */
	@Override
	public void ReceiveData(Object object) {
		progressBar.setVisibility(View.INVISIBLE);
		// One bucket per hour of the day; ToolUtil.getDateHour must return 0 to 23, and any other
		// value throws ArrayIndexOutOfBoundsException, which the catch below does not handle.
		int[] yValue = new int[24];
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = RECEIVE_DATA_STATUS;
		listData = new ArrayList<>();
		if (object.equals("[]")) {
			// 未读取到数据
			bundle.putInt("resultcode", ENTITY_CODE);

		} else {
			bundle.putInt("resultcode", ENTITY_CODE);
			try {
				JSONArray array = new JSONArray((String) object);
				// 伴随json的读取，将数据进行存放解析保存走势图需要的数据
				for (int i = 0; i < array.length(); i++) {
					JSONObject record = (JSONObject) array.opt(i);
					String timeStr = record.getString("time");
					String stepStr = record.getString("step");
					String calorieStr = record.getString("calorie");
					String distanceStr = record.getString("distance");
					String creatTime = record.getString("create_time");

					double intStep = Double.parseDouble(stepStr);
					// A time of "1" counts as a fixed 900 seconds, and other values as parsed
					// seconds cut down to int; records "1" and "600" give 1500 seconds, shown as
					// "0.4h".
					if (timeStr.equals("1")) {
						time += 15 * 60;
					} else {
						time += (int)Double.parseDouble(timeStr);
					}
					// Compound assignment casts the double sum back to int, dropping any
					// fractional part.
					step += intStep;
					calorie += (int)Double.parseDouble(calorieStr);
					distance += (int)Double.parseDouble(distanceStr);

					int dateHour = ToolUtil.getDateHour(creatTime);
					yValue[dateHour] += intStep;
				}

				// Only hours with steps become points, in hour order. For example, buckets 9 = 300
				// and 14 = 1200 give two points and maxStep 1200.
				for (int i = 0; i < yValue.length; i++) {
					if (yValue[i] > 0) {
						DayStatisticsUtil dayStatistics = new DayStatisticsUtil();
						if (yValue[i] > maxStep) {
							maxStep = yValue[i];
						}
						dayStatistics.setStep(yValue[i]);
						dayStatistics.setTime(i);
						listData.add(dayStatistics);
					}
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// handlerUI switches only on msg.what, so the "resultcode" extra does not affect what it
		// does.
		bundle.putInt("resultcode", RECEIVE_DATA_STATUS);
		msg.setData(bundle);
		handlerUI.sendMessage(msg);
	}
}
