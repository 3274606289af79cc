/*
 * Shows one month of step data from a server: totals for steps, distance, calorie and time, plus a
 * chart of steps per day of the month. onStart copies the date from StepDayChartActivity, requests
 * that month and wires the previous and next buttons. Those buttons change only month and year
 * before requesting again. ReceiveData sums each day record into the total fields and collects a
 * point per record, then posts to handlerUI. handlerUI calls dataRefresh, which fills the texts,
 * builds a MonthAchart and zeroes the totals.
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
import com.galnelin.wrist.activity.step.dayRun.MonthAchart;
import com.galnelin.wrist.activity.step.dayRun.StepDayChartActivity;
import com.galnelin.wrist.util.DayStatisticsUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepMonthStatisticsFragment extends Fragment 
		implements JsonUtil.GetFromServceListener {
	private final static String TAG = StepMonthStatisticsFragment.class
			.getSimpleName();
	private JsonUtil jsonUtil;
	private MonthAchart monthAchart;
	private LinearLayout layout;
	private SPrefUtil sp;

	/**
	 * Running sums over one response's records, zeroed in dataRefresh after display.
	 */
	private int step;
	private int calorie;
	private int distance;
	private int time;
	/**
	 * The day is sent with every request but is never changed by the previous and next buttons.
	 */
	private int day;
	private int year;
	/**
	 * With thisMonth, marks the latest month that nextAction may reach.
	 */
	private int thisYear;
	private int thisMonth;
	private int month;

	private TextView tvDayMonthStep;
	private TextView tvDayMonthCalorie;
	private TextView tvDayMonthTime;
	private TextView tvDayMonthDistance;
	private ProgressBar progressBar;
	private TextView currentMonth;

	/**
	 * One point per record in the response, holding the day of the month and its steps.
	 */
	private List<DayStatisticsUtil> listData;
	private StepDayChartActivity mActivity;
	private final int RECEIVE_DATA_STATUS = 0x02;
	private final int EMPTY_CODE = 0x01;
	private final int ENTITY_CODE = 0x02;
	private View view;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_step_day_month_chart, container, false);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		initView();
		initListener();
	}
	
	private void back() {
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	private void initView() {
		sp = SPrefUtil.getInstance(getActivity());
		mActivity = (StepDayChartActivity)getActivity();
		year = StepDayChartActivity.year;
		// Set from the year at each start, so the forward limit is the activity's year, not the
		// year on screen.
		thisYear = year;
		month = StepDayChartActivity.month;
		thisMonth = StepDayChartActivity.thisMonth;
		day = StepDayChartActivity.day;

		jsonUtil = new JsonUtil(mActivity);
		tvDayMonthStep = (TextView) view.findViewById(R.id.tv_day_month_step);
		tvDayMonthCalorie = (TextView) view.findViewById(R.id.tv_day_month_calorie);
		tvDayMonthTime = (TextView) view.findViewById(R.id.tv_day_month_time);
		tvDayMonthDistance = (TextView) view.findViewById(R.id.tv_day_month_distance);
		currentMonth = (TextView) view.findViewById(R.id.day_tv_current_month);
		currentMonth.setText(ToolUtil.getFormatDataYMOther(year, month));
		progressBar = (ProgressBar) view
				.findViewById(R.id.step_month_chart_progressbar);
		layout = (LinearLayout) view.findViewById(R.id.id_step_month_achart_engine);

		requestCurrentData();
	}

	private void initListener() {
		jsonUtil.setGetFromServceListener(this);
		// The buttons are only looked up here, because no other method uses them.
		LinearLayout btnPrevious = (LinearLayout) view
				.findViewById(R.id.day_btn_previous_month);
		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				previousAction();
			}
		});
		LinearLayout btnNext = (LinearLayout) view.findViewById(R.id.day_btn_next_month);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextAction();
			}
		});
	}

	private void requestCurrentData() {
		if (ToolUtil.isNetworkConnected(mActivity)) {
			progressBar.setVisibility(View.VISIBLE);
			// A month request sends both the full date and the year-month string in "month" mode.
			jsonUtil.stepModeStatisticsRequestData(
					ToolUtil.getFormatDataOther(year, month, day), "0",
					ToolUtil.getFormatDataYM(year, month), "month", "0");
		} else {
			ToolUtil.showTip(mActivity, mActivity.getResources().getString(R.string.textNetworkDisconnect));
		}
	}

	private void dataRefresh() {
		// Chart height comes from ToolUtil.getDayMonthStatisticsMaxStep over the day points.
		double maxStep = ToolUtil.getDayMonthStatisticsMaxStep(listData);
		tvDayMonthStep.setText(step + mActivity.getResources().getString(R.string.textStep));
		tvDayMonthDistance.setText(String.format("%.1f", (distance * 1.0 / 1000))
				+ "km");
		tvDayMonthCalorie.setText(String.format("%.1f", (calorie * 1.0 / 1000))
				+ "kcal");
		tvDayMonthTime.setText(String.format("%.1f", (time * 1.0 / 3600)) + "h");
		
		// With no points, the "myTarget" preference sets the chart height instead; the default "0"
		// gives 0.0, and a non-numeric stored value makes parseDouble throw.
		if (listData == null || listData.isEmpty()) {
			maxStep = Double.parseDouble(sp.getValue("myTarget", "0"));
		}
		
		monthAchart = new MonthAchart(mActivity, layout, maxStep, listData);
		step = 0;
		distance = 0;
		calorie = 0;
		time = 0;
		listData.clear();
	}

	private void previousAction() {
		if (!ToolUtil.isNetworkConnected(mActivity)) {
			ToolUtil.showTip(mActivity, mActivity.getResources().getString(R.string.textNetworkDisconnect));
		} else {
			// Month 0 wraps to December of the previous year.
			month = month - 1;
			if (month == 0) {
				month = 12;
				year = year - 1;
			}
			progressBar.setVisibility(View.VISIBLE);
			currentMonth.setText(ToolUtil.getFormatDataYMOther(year, month));
			jsonUtil.stepModeStatisticsRequestData(
					ToolUtil.getFormatDataOther(year, month, day), "0",
					ToolUtil.getFormatDataYM(year, month), "month", "0");
		}
	}

	private void nextAction() {
		if (!ToolUtil.isNetworkConnected(mActivity)) {
			ToolUtil.showTip(mActivity, mActivity.getResources().getString(R.string.textNetworkDisconnect));
		} else {
			// Going forward is allowed when the shown year is not thisYear, or when the next month
			// does not pass thisMonth. For example, with thisYear 2024 and thisMonth 5, showing
			// 2024-4 moves to 2024-5, showing 2024-5 gives the tip, and showing 2023-12 moves to
			// 2024-1.
			if (thisYear != year || !(month + 1 > thisMonth)) {
				month = month + 1;
				if (month == 13) {
					month = 1;
					year = year + 1;
				}
				progressBar.setVisibility(View.VISIBLE);
				currentMonth.setText(ToolUtil.getFormatDataYMOther(year, month));
				jsonUtil.stepModeStatisticsRequestData(
						ToolUtil.getFormatDataOther(year, month, day), "0",
						ToolUtil.getFormatDataYM(year, month), "month", "0");
			} else {
				ToolUtil.showTip(getActivity(), mActivity.getResources().getString(R.string.textToday));
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * dataRefresh runs there.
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

	@Override
	public void ReceiveData(Object object) {
		System.out.println(TAG + " get result: " + object);
		progressBar.setVisibility(View.INVISIBLE);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = RECEIVE_DATA_STATUS;
		listData = new ArrayList<>();
		// "[]" skips parsing, so dataRefresh sees no points and falls back to the target for the
		// chart height.
		if (object.equals("[]")) {
			// 未读取到数据
			bundle.putInt("resultcode", EMPTY_CODE);

		} else {
			bundle.putInt("resultcode", RECEIVE_DATA_STATUS);
			try {
				JSONArray array = new JSONArray((String) object);
				// 伴随json的读取，将数据进行存放解析保存走势图需要的数据
				for (int i = 0; i < array.length(); i++) {
					DayStatisticsUtil dayStatistics = new DayStatisticsUtil();
					JSONObject record = (JSONObject) array.opt(i);

					String timeStr = record.getString("time");
					String stepStr = record.getString("step");
					String calorieStr = record.getString("calorie");
					String distanceStr = record.getString("distance");
					// This local shadows the field day, so the day sent with later requests stays
					// unchanged.
					String day = record.getString("day");
					System.out.println(TAG + " get timeStr: " + timeStr);
					System.out.println(TAG + " get calorieStr: " + calorieStr);
					System.out.println(TAG + " get stepStr: " + stepStr);
					System.out.println(TAG + " get distanceStr: " + distanceStr);
					System.out.println(TAG + " get day: " + day);

					double intStep = Double.parseDouble(stepStr);
					// Each value is parsed as a double and cut down to int before it is added;
					// step += casts the double sum back to int.
					time += (int)Double.parseDouble(timeStr);
					step += intStep;
					calorie += (int)Double.parseDouble(calorieStr);
					distance += (int)Double.parseDouble(distanceStr);

					dayStatistics.setStep(intStep);
					// A "day" string such as "12" becomes month day 12.
					dayStatistics.setMonthDay((int)Double.parseDouble(day));

					listData.add(dayStatistics);
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// The "resultcode" extra is attached, but handlerUI acts only on msg.what.
		msg.setData(bundle);
		handlerUI.sendMessage(msg);
	}
}
