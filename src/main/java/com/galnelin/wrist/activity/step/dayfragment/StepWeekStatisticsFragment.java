/*
 * Shows one week's step totals and a per-day chart for a chosen month and week-of-month, fetching
 * the data from a server through JsonUtil. onStart copies the starting date from the hosting
 * StepDayChartActivity and requests that week. It also wires the previous and next buttons, which
 * move weekNum across month and year boundaries and request again. Replies arrive in ReceiveData,
 * which fills running totals and a list of per-day entries held in fields. It then posts a message
 * to handlerUI, whose dataRefresh draws the text and WeekAchart and resets those fields for the
 * next reply.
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
import com.galnelin.wrist.activity.step.dayRun.StepDayChartActivity;
import com.galnelin.wrist.activity.step.dayRun.WeekAchart;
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

public class StepWeekStatisticsFragment extends Fragment implements JsonUtil.GetFromServceListener{
    private static final String TAG = StepWeekStatisticsFragment.class.getSimpleName();
    /**
     * Message.what that routes a parsed reply to dataRefresh in handlerUI.
     */
    private static final int RECEIVE_DATA_STATUS = 2;
    /**
     * Stored under "resultcode" in the message bundle: EMPTY_CODE for a "[]" reply, ENTITY_CODE
     * otherwise.
     */
    private static final int EMPTY_CODE = 1;
    private static final int ENTITY_CODE = 2;
    private SPrefUtil sp;
    private View view;
    private LinearLayout layout;
    private StepDayChartActivity mActivity;
    private TextView tvCurrentWeek, tvDayWeekStep, tvDayWeekTime, tvDayWeekDistance, tvDayWeekCalorie;
    private ProgressBar progressBar;

    private WeekAchart weekAchart;
    private JsonUtil jsonUtil;
    /**
     * Largest single-day step count in the current reply, or the stored target when the reply
     * holds no days; handed to WeekAchart as the chart's upper value.
     */
    private double maxStep;
    /**
     * weekNum and maxWeek are week-of-month indices for the shown month, with 1 as the first week;
     * step, distance, calorie and time are totals summed by ReceiveData and reset to zero by
     * dataRefresh.
     */
    private int year, month, day, weekNum, maxWeek, thisMonth, thisWeek, today, step, distance, calorie, time;
    /**
     * Per-day entries for the chart; replaced with a new list on every reply and cleared after
     * drawing.
     */
    private List<DayStatisticsUtil> listData;
    public StepWeekStatisticsFragment() {}

    private void back() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the child views are looked up later in initView through this view field,
        // so onStart depends on it being set here.
        view =  inflater.inflate(R.layout.activity_step_day_week_chart, container, false);
        return view;
    }

    /**
     * Casting the host to StepDayChartActivity means any other host fails here. weekNum is the
     * week containing the given day, thisWeek the week containing the current date, and maxWeek
     * the week containing the month's last day, which is the bound nextAction checks before
     * rolling into the next month. Ends by requesting the starting week.
     */
    private void initView() {
        sp = SPrefUtil.getInstance(getActivity());
        mActivity = (StepDayChartActivity) getActivity();
        year = mActivity.year;
        month = mActivity.month;
        day = mActivity.day;
        thisMonth = mActivity.thisMonth;
        today = mActivity.today;
        jsonUtil = new JsonUtil(mActivity);

        tvDayWeekStep = (TextView) view.findViewById(R.id.tv_day_week_step);
        tvDayWeekCalorie = (TextView) view.findViewById(R.id.tv_day_week_calorie);
        tvDayWeekTime = (TextView) view.findViewById(R.id.tv_day_week_time);
        tvDayWeekDistance = (TextView) view.findViewById(R.id.tv_day_week_distance);
        tvCurrentWeek = (TextView) view.findViewById(R.id.day_tv_current_week);
        progressBar = (ProgressBar) view.findViewById(R.id.step_week_chart_progressbar);
        tvCurrentWeek.setText(month + getResources().getString(R.string.textMonth) + mActivity.getResources().getString(R.string.textBy)
                + ToolUtil.weekOfMonth(ToolUtil.getFormatDataOther(year, month, day)) + mActivity.getResources().getString(R.string.textWeek));
        layout = (LinearLayout) view.findViewById(R.id.id_step_week_achart_engine);
        weekNum = ToolUtil.weekOfMonth(ToolUtil.getFormatDataOther(year, month, day));
        thisWeek = ToolUtil.weekOfMonth(ToolUtil.getCurrentDateYMD());
        maxWeek = ToolUtil.weekOfMonth(ToolUtil.getFormatDataOther(year,month,ToolUtil.getMaxDayOfMonth(year,month)));
        requestCurrentData();
    }

    private void initListener() {
        // Routes server replies to ReceiveData on this fragment.
        jsonUtil.setGetFromServceListener(this);
        LinearLayout btnPreviousWeek = (LinearLayout) view.findViewById(R.id.day_btn_previous_week);
        btnPreviousWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousAction();
            }
        });

        LinearLayout btnNextWeek = (LinearLayout) view.findViewById(R.id.day_btn_next_week);
        btnNextWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextAction();
            }
        });

    }

    /**
     * The starting request sends the full date as well as year-month and week index, while the
     * previous and next moves send an empty date and rely on year-month and week index alone.
     * Offline, only a tip is shown and the progress bar stays hidden.
     */
    private void requestCurrentData() {
        if(ToolUtil.isNetworkConnected(mActivity)) {
            progressBar.setVisibility(View.VISIBLE);
            jsonUtil.stepModeStatisticsRequestData(ToolUtil.getFormatDataOther(year, month, day), "0",ToolUtil.getFormatDataYM(year, month),  "week", ToolUtil.weekOfMonth(ToolUtil.getFormatDataOther(year, month, day))  + "");
        }else {
            ToolUtil.showTip(mActivity, mActivity.getResources().getString(R.string.textNetworkDisconnect));
        }
    }

    private void previousAction(){
        if(!ToolUtil.isNetworkConnected(mActivity)){
            ToolUtil.showTip(mActivity, mActivity.getResources().getString(R.string.textNetworkDisconnect));
        }else{
            // State changes only after the network check passes, so an offline tap leaves the
            // shown week unchanged.
            weekNum -=1;
            // Stepping back from week 1 moves to the last week of the previous month, e.g. week 1
            // of January goes to the last week of December of the year before. maxWeek is set to
            // match so nextAction later rolls forward at the right point.
            if (weekNum == 0) {
                month -= 1;
                if (month == 0) {
                    month = 12;
                    year -= 1;
                }
                weekNum = ToolUtil.weekOfMonth(ToolUtil.getFormatDataOther(year,month,ToolUtil.getDaysOfMonth(year,month)));
                maxWeek = weekNum; // the last week of the month now shown
            }
            progressBar.setVisibility(View.VISIBLE);
            tvCurrentWeek.setText(month + mActivity.getResources().getString(R.string.textMonth) + mActivity.getResources().getString(R.string.textBy)
                    +weekNum + mActivity.getResources().getString(R.string.textWeek));
            jsonUtil.stepModeStatisticsRequestData("", "0",ToolUtil.getFormatDataYM(year, month), "week", weekNum + "");
        }
    }

    private void nextAction() {
        if(!ToolUtil.isNetworkConnected(mActivity)){
            ToolUtil.showTip(mActivity, mActivity.getResources().getString(R.string.textNetworkDisconnect));
        }else {
            // Forward moves stop once the shown month is the current month of this year and the
            // shown week is not before the current week.
            if (thisMonth == month && year == Calendar.getInstance().get(Calendar.YEAR) && !(thisWeek > weekNum)) {
                    ToolUtil.showTip(getActivity(), mActivity.getResources().getString(R.string.textToday));
                } else {
                    weekNum += 1;
                    // Example: with maxWeek 5 and weekNum 5, the next tap makes weekNum 6, which
                    // exceeds maxWeek, so the view moves to week 1 of the following month and
                    // maxWeek is recomputed for it; month 12 rolls to month 1 of the next year.
                    if (weekNum > maxWeek) {
                        month += 1;
                        if (month == 13) {
                            month = 1;
                            year += 1;
                        }
                        maxWeek = ToolUtil.weekOfMonth(ToolUtil.getFormatDataOther(year,month,ToolUtil.getMaxDayOfMonth(year,month)));
                        weekNum = 1;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    tvCurrentWeek.setText(month + mActivity.getResources().getString(R.string.textMonth) + mActivity.getResources().getString(R.string.textBy)
                            + weekNum + mActivity.getResources().getString(R.string.textWeek));
                    jsonUtil.stepModeStatisticsRequestData("", "0", ToolUtil.getFormatDataYM(year, month), "week", weekNum + "");
                }
            }
        }

    private void dataRefresh() {
        // Raw totals are scaled for display: distance and calorie divided by 1000, time by 3600,
        // so distance 2500 shows "2.5km" and time 5400 shows "1.5h".
        tvDayWeekStep.setText(step + mActivity.getResources().getString(R.string.textStep));
        tvDayWeekDistance.setText(String.format("%.1f",distance*1.0 / 1000) + "km");
        tvDayWeekCalorie.setText(String.format("%.1f", calorie*1.0/1000) + "kcal");
        tvDayWeekTime.setText(String.format("%.1f", time*1.0/3600) + "h");
        // With no days in the reply, the chart's upper value falls back to the stored "myTarget"
        // setting, read as "0" when unset.
        if (listData == null || listData.isEmpty()) {
            maxStep = Double.parseDouble(sp.getValue("myTarget", "0"));
        }
        weekAchart = new WeekAchart(mActivity, layout, maxStep, listData);
        // The reset is needed because ReceiveData adds onto these fields; without it the next
        // week's totals and maximum would include this week's.
        step = 0;
        distance = 0;
        calorie = 0;
        time = 0 ;
        maxStep = 0.0;
        listData.clear();
    }

    @Override
    public void onStart() {
        // initView and initListener run on every start, so returning to the fragment rebuilds
        // JsonUtil, reloads the date from the host activity and requests that week again.
        super.onStart();
        initView();
        initListener();
    }

    @Override
    public void ReceiveData(Object object) {
        System.out.println(TAG + " get result: " + object);
        progressBar.setVisibility(View.INVISIBLE);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = RECEIVE_DATA_STATUS;
        // Each reply gets a fresh list, and a "[]" reply leaves it empty. Otherwise every element
        // must carry time, step, calorie, distance, month and day strings; a missing key or bad
        // number stops parsing, and the days read before it are still drawn.
        listData = new ArrayList<>();
        if (object.equals("[]")) {
            bundle.putInt("resultcode", EMPTY_CODE);
        } else {
            bundle.putInt("resultcode", ENTITY_CODE);
            try {
                String result = (String) object;
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                    String timeStr = jsonObject.getString("time");
                    String stepStr = jsonObject.getString("step");
                    String calorieStr = jsonObject.getString("calorie");
                    String distanceStr = jsonObject.getString("distance");
                    // month and day are concatenated without a separator and passed to
                    // ToolUtil.dayForWeek to place the entry on the chart.
                    String day = jsonObject.getString("month") + jsonObject.getString("day");
                    System.out.println(TAG + " get timeStr: " + timeStr);
                    System.out.println(TAG + " get calorieStr: " + calorieStr);
                    System.out.println(TAG + " get stepStr: " + stepStr);
                    System.out.println(TAG + " get distanceStr: " + distanceStr);
                    System.out.println(TAG + " get day: " + day);
                    double intStep = Double.parseDouble(stepStr);
                    if(intStep > maxStep) maxStep = intStep;
                    // time, calorie and distance are truncated per entry before summing; step +=
                    // intStep narrows the double sum back to int, e.g. 100 plus 50.7 stores 150.
                    time += (int) Double.parseDouble(timeStr);
                    step += intStep;
                    calorie += (int) Double.parseDouble(calorieStr);
                    distance += (int) Double.parseDouble(distanceStr);
                    DayStatisticsUtil dayUtil = new DayStatisticsUtil();
                    dayUtil.setStep(intStep);
                    dayUtil.setWeekDay(ToolUtil.dayForWeek(day));

                    listData.add(dayUtil);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        msg.setData(bundle);
        // Drawing is deferred to handlerUI, so dataRefresh runs on the handler's thread rather
        // than the one that called ReceiveData.
        handlerUI.sendMessage(msg);
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment; any message other than RECEIVE_DATA_STATUS is ignored.
     */
    private Handler handlerUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECEIVE_DATA_STATUS:
                    dataRefresh();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
