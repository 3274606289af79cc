/*
 * Shows one week of night-sleep statistics inside SleepDayChartActivity, numbering weeks within a
 * month through ToolUtil.weekOfMonth. The cursor is year, month and weekNum, and maxWeek is the
 * last week number of the shown month. Stepping below week 1 or above maxWeek rolls into the
 * neighbouring month. The first request from initView sends the activity's full date, while button
 * navigation sends an empty date with the year-month and week number. Replies follow the same path
 * as the month view: ReceiveData parses into fields and a new list, posts to handlerUI, and
 * dataRefresh shows the values and then zeroes them.
 */
package com.galnelin.wrist.activity.step.nightfragment;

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
import com.galnelin.wrist.activity.step.nightSleep.SleepDayChartActivity;
import com.galnelin.wrist.activity.step.nightSleep.SleepWeekAchart;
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

public class SleepStepWeekStatisticsFragment extends Fragment implements JsonUtil.GetFromServceListener {

    private static final String TAG = SleepStepWeekStatisticsFragment.class.getSimpleName();

    /**
     * Per-weekday entries from the latest reply. ReceiveData replaces it, and dataRefresh empties
     * it.
     */
    private List<DayStatisticsUtil> listData;

    private SleepDayChartActivity mActivity;

    private SPrefUtil sp;

    private JsonUtil jsonUtil;

    private LinearLayout layout;

    private TextView tvNightSleepTime;
    private TextView tvNightDepthSleep;
    private TextView tvNightShallowSleep;
    private TextView tvNightWakeTime;
    private TextView tvNightWake;
    private TextView tvCurrentWeek;

    private ProgressBar progressBar;

    private SleepWeekAchart sleepWeekAchart;

    /**
     * year, month and weekNum form the cursor. thisMonth comes from the activity, and thisWeek is
     * today's week-of-month; nextAction compares the two.
     */
    private int year;
    private int month;
    private int day;
    private int today;
    private int weekNum;
    private int thisMonth;
    private int thisWeek;
    private int maxWeek;

    /**
     * Chart scale: the largest per-entry minutes from the reply, or the saved "mySleep" value when
     * no entries arrived. It is reset to 0 after each refresh.
     */
    private int maxTime;
    private int depthSleep;
    private int shallowSleep;
    private int wakeTime;
    private String wake = "0";

    private View view;

    private final int RECEIVE_DATA_STATUS = 2;
    private final int EMPTY_CODE = 1;
    private final int ENTITY_CODE = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_sleep_night_week_chart, container, false);

        return view;
    }

    /**
     * Closes the host activity and plays the slide-out animation for that exit.
     */
    private void back(){

        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
    }


    /**
     * Called from onStart, so every restart resets the cursor to the activity's date and requests
     * that week again.
     */
    private void initView() {

        sp = SPrefUtil.getInstance(getActivity());
        mActivity = (SleepDayChartActivity) getActivity();
        jsonUtil = new JsonUtil(mActivity);

        year = mActivity.year;
        month = mActivity.month;
        thisMonth = mActivity.thisMonth;
        day = mActivity.day;
        today = mActivity.today;

        tvNightSleepTime = (TextView) view.findViewById(R.id.tv_night_week_sleep_time);
        tvNightDepthSleep = (TextView) view.findViewById(R.id.tv_night_week_depth_sleep);
        tvNightShallowSleep = (TextView) view.findViewById(R.id.tv_night_week_shallow_sleep);
        tvNightWakeTime = (TextView) view.findViewById(R.id.tv_night_week_wake_time);
        tvNightWake = (TextView) view.findViewById(R.id.tv_night_week_wake);
        tvCurrentWeek = (TextView) view.findViewById(R.id.night_tv_current_week);
        progressBar = (ProgressBar) view.findViewById(R.id.sleep_week_chart_progressbar);

        // The label shows the month and week number but not the year.
        tvCurrentWeek.setText(month + mActivity.getResources().getString(R.string.textMonth)
                + mActivity.getResources().getString(R.string.textBy)
                + ToolUtil.weekOfMonth(ToolUtil.getFormatDataOther(year, month, day))
                + mActivity.getResources().getString(R.string.textWeek));
        layout = (LinearLayout) view.findViewById(R.id.id_step_night_week_achart_engine);

        weekNum = ToolUtil.weekOfMonth(ToolUtil.getFormatDataOther(year, month, day));
        thisWeek = ToolUtil.weekOfMonth(ToolUtil.getCurrentDateYMD());
        // maxWeek is the week number of the month's last day, for example 5 when the last day
        // falls in the fifth week.
        maxWeek = ToolUtil.weekOfMonth(
                ToolUtil.getFormatDataOther(year, month, ToolUtil.getMaxDayOfMonth(year, month)));

        requestCurrentData();
    }


    private void initListener() {
        
        jsonUtil.setGetFromServceListener(SleepStepWeekStatisticsFragment.this);
        
        LinearLayout back = (LinearLayout) view.findViewById(R.id.night_btn_previous_week);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousAction();
            }
        });
        
        LinearLayout next = (LinearLayout) view.findViewById(R.id.night_btn_next_week);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });
        
    }

    /**
     * With no network only a tip is shown. Otherwise the request carries the full date plus the
     * week number, worked out from that date exactly as weekNum is.
     */
    private void requestCurrentData() {

        if (!ToolUtil.isNetworkConnected(mActivity)) {

            ToolUtil.showTip(mActivity,
                    mActivity.getResources().getString(R.string.textNetworkDisconnect));

        } else {

            progressBar.setVisibility(View.VISIBLE);
            jsonUtil.stepNightRequestData(ToolUtil.getFormatDataOther(year, month, day),
                    ToolUtil.getFormatDataYM(year,month),"week",
                    ToolUtil.weekOfMonth(ToolUtil.getFormatDataOther(year, month, day)) + "");
        }
    }

    /**
     * 获取上一周的数据
     */

    private void previousAction() {

        if (!ToolUtil.isNetworkConnected(mActivity)) {

            ToolUtil.showTip(mActivity,
                    mActivity.getResources().getString(R.string.textNetworkDisconnect));

        } else {

            // Moving back from week 1 gives 0. That switches to the previous month (wrapping month
            // 1 of year Y to month 12 of year Y-1) and to its last week, worked out from its final
            // day.
            weekNum--;
            if (weekNum == 0) {
                month--;
                if (month == 0) {
                    month = 12;
                    year--;
                }

                weekNum = ToolUtil.weekOfMonth(ToolUtil.getFormatDataOther(year, month,
                        ToolUtil.getDaysOfMonth(year, month)));
                maxWeek = weekNum; // the last week of the month now shown
            }

            progressBar.setVisibility(View.VISIBLE);
            tvCurrentWeek.setText(month + mActivity.getResources().getString(R.string.textMonth)
                    + mActivity.getResources().getString(R.string.textBy) + weekNum
                    + mActivity.getResources().getString(R.string.textWeek));
            // In navigation requests the date argument is empty, so only the year-month and week
            // number identify the period.
            jsonUtil.stepNightRequestData("",ToolUtil.getFormatDataYM(year,month),"week",weekNum + "");
        }
    }

    /**
     * 获取下一周的数据
     */

    private void nextAction() {

        if (!ToolUtil.isNetworkConnected(mActivity)) {

            ToolUtil.showTip(mActivity,
                    mActivity.getResources().getString(R.string.textNetworkDisconnect));

        } else if (thisMonth == month && year == Calendar.getInstance().get(Calendar.YEAR) && thisWeek < weekNum + 1) {
            // Forward is refused only in the current month of the current year, once the next week
            // number would pass thisWeek. For example, with thisWeek 3 and weekNum 3, 4 > 3 shows
            // the tip.
            ToolUtil.showTip(getActivity(),mActivity.getResources().getString(R.string.textToday));
        } else {

            // Passing maxWeek rolls into the next month at week 1 and recomputes maxWeek for that
            // month. For example, with maxWeek 5, week 5 → 6 → month + 1, week 1.
            weekNum++;
            if (weekNum > maxWeek) {
                month++;
                if (month == 13) {
                    month = 1;
                    year++;
                }

                maxWeek = ToolUtil.weekOfMonth(ToolUtil.getFormatDataOther(year, month,
                        ToolUtil.getMaxDayOfMonth(year, month)));
                weekNum = 1;
            }

            progressBar.setVisibility(View.VISIBLE);
            tvCurrentWeek.setText(month + mActivity.getResources().getString(R.string.textMonth)
                    + mActivity.getResources().getString(R.string.textBy) + weekNum
                    + mActivity.getResources().getString(R.string.textWeek));
            jsonUtil.stepNightRequestData("",ToolUtil.getFormatDataYM(year,month),"week",weekNum + "");
        }
    }


    /**
     * The text fields show the parsed totals. Total sleep is deep plus shallow in the reply's own
     * units, with wake time excluded.
     */
    private void dataRefresh() {

        int totalSecond = depthSleep + shallowSleep;
        tvNightSleepTime.setText(ToolUtil.sleepStatisticsTextView(mActivity, totalSecond));
        tvNightDepthSleep.setText(ToolUtil.sleepStatisticsTextView(mActivity, depthSleep));
        tvNightShallowSleep.setText(ToolUtil.sleepStatisticsTextView(mActivity, shallowSleep));
        tvNightWakeTime.setText(ToolUtil.sleepStatisticsTextView(mActivity, wakeTime));
        tvNightWake.setText(wake + mActivity.getResources().getString(R.string.textTiem));
        if (listData == null || listData.isEmpty()) {

            System.out.println(" get empty data !");
            // With no entries the scale falls back to the saved "mySleep" value, default "480",
            // read with Integer.parseInt.
            maxTime = Integer.parseInt(sp.getValue("mySleep",
                    "480"));
        }

        sleepWeekAchart = new SleepWeekAchart(mActivity, layout, maxTime, listData);

        // Zeroing here makes a reply without totals show zeros instead of the previous week's
        // values.
        depthSleep = 0;
        shallowSleep = 0;
        wakeTime = 0;
        wake = "0";
        maxTime = 0;
        listData.clear();
    }

    /**
     * 接收handle信息
     */

    private Handler handlerUI = new Handler(){

        // Bound to the Looper of the thread that built the fragment, so dataRefresh runs on that
        // queue. Any other message code is ignored.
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


    @Override
    public void onStart() {
        super.onStart();
        initView();
        initListener();
    }

    /**
     * JsonUtil的数据接收接口
     * @param object 返回类型的数据
     */
    @Override
    public void ReceiveData(Object object) {

        System.out.println(TAG + " get result: " + object);

        // Hidden before parsing, so it clears even when the reply cannot be read.
        progressBar.setVisibility(View.INVISIBLE);

        Message msg = new Message();
        Bundle bundle = new Bundle();

        msg.what = RECEIVE_DATA_STATUS;
        listData = new ArrayList<>();

        // A body of exactly "[]" skips parsing, which leaves the list empty and the totals as last
        // zeroed.
        if (!object.equals("[]")) {

            try {

                String jsonText = (String) object;
                JSONObject jsonStr = new JSONObject(jsonText);
                String jsArray = jsonStr.getString("list");

                String deep = jsonStr.getString("deep");
                String shallow = jsonStr.getString("shallow");
                String sober = jsonStr.getString("sober");

                wake = jsonStr.getString("count");

                JSONArray jsonArray = new JSONArray(jsArray);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

                    DayStatisticsUtil dataStatistics = new DayStatisticsUtil();

                    // Every entry must have all five keys: getString throws JSONException on a
                    // missing one and ends the loop, even for values not used afterwards.
                    String type = jsonObject.getString("type");
                    String time = jsonObject.getString("time");
                    String date = jsonObject.getString("date");
                    String start_time = jsonObject.getString("start_time");
                    String end_time = jsonObject.getString("end_time");
                    // The cast happens before dividing by 60: "1830.9" → 1830 → 30 minutes.
                    int timeI = (int) Double.parseDouble(time) / 60;

                    if (timeI > maxTime) {
                        maxTime = timeI;
                    }

                    // Entries are placed by weekday, derived from the date text with
                    // ToolUtil.dayForWeekOther.
                    dataStatistics.setWeekDay(ToolUtil.dayForWeekOther(date));
                    dataStatistics.setTime(timeI);

                    listData.add(dataStatistics);
                }
                // The totals hold also when "list" is empty.
                depthSleep = (int) Double.parseDouble(deep);
                shallowSleep = (int) Double.parseDouble(shallow);
                wakeTime = (int) Double.parseDouble(sober);


            } catch (JSONException e) {
                // A failure inside the loop stops before the totals are assigned, so only "count"
                // and the entries parsed so far are kept.
                e.printStackTrace();
            } catch (Exception e) {
                // Catches other failures such as a non-numeric time (NumberFormatException) or a
                // non-String reply (ClassCastException), with the same partial-data result.
                e.printStackTrace();
            }
        }

        // The refresh message is posted whether parsing succeeded or not, so the view always
        // leaves its loading state.
        bundle.putInt("resultcode", ENTITY_CODE);
        msg.setData(bundle);
        handlerUI.sendMessage(msg);
    }
}
