/*
 * Loads one night's sleep record at a time from a server and shows its totals, start and end
 * times, and a chart. Each onStart, initView copies the date fields from SleepDayChartActivity and
 * requests that day, and initListener attaches this fragment as the JsonUtil listener and wires
 * the previous and next buttons, which move the date one day and request again. ReceiveData parses
 * the reply into the counter fields and lists, then posts a message that makes dataRefresh show
 * those values and reset them. The fields are shared this way: ReceiveData writes them and
 * dataRefresh reads them once, then clears them.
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
import com.galnelin.wrist.model.json.from.JsonFInfo;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepStepDayStatisticsFragment extends Fragment implements JsonUtil.GetFromServceListener {

    private static final String TAG = SleepStepDayStatisticsFragment.class.getSimpleName();

    private SleepDayChartActivity mActivity;

    private View view;
    private TextView tvNightSleepTime;
    private TextView tvNightDepthSleep;
    private TextView tvNightShallowSleep;
    private TextView tvNightWakeTime;
    private TextView tvNightWake;
    private TextView tvCurrentDay;
    private ProgressBar progressBar;
    private LinearLayout layout;

    private LinearLayout btnPrevious;
    private LinearLayout btnNext;

    private JsonUtil jsonUtil;

    private TextView tvSleepStartT;
    private TextView tvSleepEndT;
    /**
     * Minutes of each kind and the entry count are set by ReceiveData and zeroed again by
     * dataRefresh after display.
     */
    private int depthSleep; // 深睡
    private int shallowSleep;// 浅睡
    private int wakeTime;// 清醒时长
    private int num; // 集合长度
    private String time;
    private int year;
    private int month;
    private int day;

    private int thisMonth;
    private int today;

    private String startText;
    private String endText;
    /**
     * True until the first list entry of a reply is read, so startText comes only from that first
     * entry.
     */
    private boolean isStart = true;

    private final int RECEIVE_DATA_STATUS = 2;
    private final int EMPTY_CODE = 1;
    private final int ENTITY_CODE = 2;

    private List<JsonFInfo> lists;

    /**
     * Finishes the host activity and plays the slide-out animation pair.
     */
    private void back() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_right_out);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates here; the views are looked up later in initView, which relies on this
        // field being set.
        view = inflater.inflate(R.layout.activity_sleep_night_chart, container, false);
        return view;
    }

    private void initView() {


        // The cast assumes the host is SleepDayChartActivity; any other host throws
        // ClassCastException.
        mActivity = (SleepDayChartActivity) getActivity();

        // Each onStart copies these static values again, so the shown date returns to the
        // activity's date whenever the fragment restarts.
        year = SleepDayChartActivity.year;
        month = SleepDayChartActivity.month;
        day = SleepDayChartActivity.day;

        thisMonth = SleepDayChartActivity.thisMonth;
        today = SleepDayChartActivity.today;

        jsonUtil = new JsonUtil(mActivity);

        tvNightSleepTime = (TextView) view.findViewById(R.id.tv_night_sleep_time);
        tvNightDepthSleep = (TextView) view.findViewById(R.id.tv_night_depth_sleep);
        tvNightShallowSleep = (TextView) view.findViewById(R.id.tv_night_shallow_sleep);
        tvNightWakeTime = (TextView) view.findViewById(R.id.tv_night_wake_time);
        tvNightWake = (TextView) view.findViewById(R.id.tv_night_wake);
        tvCurrentDay = (TextView) view.findViewById(R.id.day_tv_current_night);

        tvCurrentDay.setText(ToolUtil.getFormatData(year, month, day));

        progressBar = (ProgressBar) view.findViewById(R.id.sleep_night_chart_progressbar);

        layout = (LinearLayout) view.findViewById(R.id.id_step_night_achart_engine);

        btnPrevious = (LinearLayout) view.findViewById(R.id.btn_previous_night);
        btnNext = (LinearLayout) view.findViewById(R.id.btn_next_night);

        tvSleepStartT = (TextView) view.findViewById(R.id.tv_sleep_day_start_time);
        tvSleepEndT = (TextView) view.findViewById(R.id.tv_sleep_day_end_time);

        // The first request is sent before initListener registers this fragment with jsonUtil, so
        // onStart calls initView first and initListener second.
        requestCurrentData();
    }

    private void initListener() {
        //注册监听事件
        jsonUtil.setGetFromServceListener(this);

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousAction();
            }
        });

        /**
         * 下一天
         */
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });
    }


    private void requestCurrentData() {

        // If there is no network, only a tip is shown and no request is made, so the progress bar
        // stays as it was.
        boolean isNetworkConnected = ToolUtil.isNetworkConnected(mActivity);

        if (!isNetworkConnected) {
            ToolUtil.showTip(mActivity, mActivity.getResources().getString(R.string.textNetworkDisconnect));
        } else {
            progressBar.setVisibility(View.VISIBLE);
            jsonUtil.stepNightRequestData(ToolUtil.getFormatDataOther(year, month, day), "0", "day", "0");
        }
    }

    /**
     * 上前一天
     */
    private void previousAction() {

        boolean isNetworkConnected = ToolUtil.isNetworkConnected(mActivity);

        if (!isNetworkConnected) {
            ToolUtil.showTip(mActivity, mActivity.getResources().getString(R.string.textNetworkDisconnect));
        } else {

            // Stepping back from the 1st moves to the last day of the previous month. For example,
            // 1 January gives day 0, then month 0 becomes 12 and the year drops by one, and day
            // becomes what ToolUtil.getDaysOfMonth reports for that December.
            --day;

            if (day == 0) {
                month--;
                if (month == 0) {
                    month = 12;
                    year--;
                }
                day = ToolUtil.getDaysOfMonth(year, month);
            }

            progressBar.setVisibility(View.VISIBLE);
            tvCurrentDay.setText(ToolUtil.getFormatData(year, month, day));
            jsonUtil.stepNightRequestData(ToolUtil.getFormatDataOther(year, month, day), "0", "day", "0");
        }

    }

    /**
     * 下一天
     */
    private void nextAction() {

        boolean isNetworkConnected = ToolUtil.isNetworkConnected(mActivity);

        if (!isNetworkConnected) {
            ToolUtil.showTip(mActivity, mActivity.getResources().getString(R.string.textNetworkDisconnect));
        } else {
            // This stops stepping past today. With day and today both 15, day + 1 = 16 exceeds
            // today and the tip shows. The month is compared with thisMonth, in this year.
            if (thisMonth == month && year == Calendar.getInstance().get(Calendar.YEAR) && today < day + 1) {
                ToolUtil.showTip(getActivity(), mActivity.getResources().getString(R.string.textToday));
            } else {

                // Stepping past the month's length wraps forward. For example, on 31 December day
                // becomes 32, which equals 31 + 1, so day becomes 1 and month becomes 13, which
                // wraps to January of the next year.
                ++day;
                int daysOfMonth = ToolUtil.getDaysOfMonth(year, month);
                if (day == daysOfMonth + 1) {
                    day = 1;
                    month++;
                    if (month == 13) {
                        month = 1;
                        year++;
                    }
                }
                progressBar.setVisibility(View.VISIBLE);
                // 往后一天
                tvCurrentDay.setText(ToolUtil.getFormatData(year, month, day));
                jsonUtil.stepNightRequestData(ToolUtil.getFormatDataOther(year, month, day), "0", "day", "0");
            }
        }

    }

    /**
     * Handler() with no Looper binds to the looper of the thread that builds the fragment, so
     * dataRefresh runs there whatever thread calls ReceiveData.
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
        }
    };

    private void dataRefresh() {

        // Total sleep is deep plus shallow, and wake time is left out. For example, 120 deep and
        // 300 shallow gives 420.
        int sleepTotalTime = depthSleep + shallowSleep;

        tvSleepStartT.setText(startText);
        tvSleepEndT.setText(endText);

        tvNightSleepTime.setText(ToolUtil.sleepStatisticsTextView(mActivity, sleepTotalTime));
        tvNightDepthSleep.setText(ToolUtil.sleepStatisticsTextView(mActivity, depthSleep));
        tvNightShallowSleep.setText(ToolUtil.sleepStatisticsTextView(mActivity, shallowSleep));

        tvNightWakeTime.setText(ToolUtil.sleepStatisticsTextView(mActivity, wakeTime));
        // The count shown here is num, the number of entries in the reply's list, followed by the
        // textTiem string.
        tvNightWake.setText(num + mActivity.getResources().getString(R.string.textTiem));

        // 加在数据
        layout.removeAllViews();
        // The chart is rebuilt from the total and the entries in lists each time, replacing the
        // previous one.
        layout.addView(ToolUtil.addViewLayout(getActivity(), sleepTotalTime, lists));

        // 重置
        depthSleep = 0;
        shallowSleep = 0;
        wakeTime = 0;
        num = 0;
        // Resetting isStart lets the next reply set startText from its own first entry. An empty
        // reply then shows zeros and blank times rather than the previous day's values.
        isStart = true;
        startText = "";
        endText = "";

    }

    @Override
    public void onStart() {
        super.onStart();
        initView();
        initListener();
    }

    @Override
    public void ReceiveData(Object object) {

        System.out.println(TAG + " get result: " + object);

        Message msg = new Message();

        // The progress bar is hidden before parsing, so it is also hidden when parsing fails or
        // the reply is "[]".
        progressBar.setVisibility(View.INVISIBLE);

        Bundle bundle = new Bundle();
        msg.what = RECEIVE_DATA_STATUS;
        // A new list is made for every reply, so an empty or failed reply gives the chart no
        // entries.
        lists = new ArrayList<>();
        String result;

        // An empty array reply skips parsing, and the counter fields keep whatever they held,
        // which is zero after any earlier dataRefresh.
        if (object.equals("[]")) {
        } else {
            try {
                result = (String) object;
                JSONObject jsonObject = new JSONObject(result);

                String list = jsonObject.getString("list");
                String deep = jsonObject.getString("deep");
                String shallow = jsonObject.getString("shallow");
                String sober = jsonObject.getString("sober");
                String count = jsonObject.getString("count");
                // Totals arrive as decimal strings and are cut to whole numbers. For example,
                // "95.7" becomes 95.
                depthSleep = (int) Double.parseDouble(deep);
                shallowSleep = (int) Double.parseDouble(shallow);
                wakeTime = (int) Double.parseDouble(sober);
                JSONArray jsonArray = new JSONArray(list);

                // 集合
                num = jsonArray.length();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = (JSONObject) jsonArray.opt(i);
                    JsonFInfo readFInfo = new JsonFInfo();
                    String type = json.getString("type");

                    time = json.getString("time");
                    String start_time = json.getString("start_time");
                    String end_time = json.getString("end_time");

                    readFInfo.setType(type);
                    readFInfo.setTime(ToolUtil.getDateHms(start_time) + "~" + ToolUtil.getDateHms(end_time));
                    readFInfo.setWeight(time);
                    lists.add(readFInfo);
                    // For entries from 23:10 to 01:00 and from 01:00 to 06:30, startText comes
                    // from 23:10 and endText is overwritten each time, ending at 06:30.
                    if (isStart) {
                        isStart = false;
                        startText = ToolUtil.getDateHm(start_time);
                    }
                    endText = ToolUtil.getDateHm(end_time);
                }

            } catch (JSONException | NumberFormatException e) {
                // On a parse error, any fields set before the failure are kept and the refresh
                // message is still sent below.
                e.printStackTrace();
            }

        }

        bundle.putInt("resultcode", RECEIVE_DATA_STATUS);
        msg.setData(bundle);
        // The message is sent on every path, so dataRefresh always runs once for each reply and
        // resets the fields.
        handlerUI.sendMessage(msg);

    }


}
