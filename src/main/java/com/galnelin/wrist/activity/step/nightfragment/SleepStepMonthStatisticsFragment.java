/*
 * Shows one month of night-sleep statistics inside SleepDayChartActivity, using a year/month
 * cursor that starts from the activity's date and moves one month at a time. onStart runs
 * initView, which reads the cursor and sends the first request, and then initListener, which
 * registers this fragment with JsonUtil and wires the previous/next buttons. Each reply comes to
 * ReceiveData. It parses the totals and per-day durations into fields and a fresh list, then posts
 * a message to handlerUI. dataRefresh then writes the text views, builds the chart and zeroes
 * those fields for the next reply.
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
import com.galnelin.wrist.activity.step.nightSleep.SleepMonthAchart;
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

/**
 * 夜间睡眠页面
 */

public class SleepStepMonthStatisticsFragment extends Fragment implements JsonUtil.GetFromServceListener {

    private static final String TAG = SleepStepMonthStatisticsFragment.class.getSimpleName();

    /**
     * Per-day entries from the latest reply. ReceiveData assigns a new list on every call, and
     * dataRefresh empties it after building the chart.
     */
    private List<DayStatisticsUtil> listData;

    private SleepDayChartActivity mActivity;
    private JsonUtil jsonUtil;
    private SPrefUtil sp;

    private LinearLayout layout;

    private TextView tvNightSleepTime;
    private TextView tvNightDepthSleep;
    private TextView tvNightShallowSleep;
    private TextView tvNightWakeTime;
    private TextView tvNightWake;
    private TextView currentMonth;

    private ProgressBar progressBar;

    private SleepMonthAchart sleepMonthAchart;

    /**
     * thisYear and thisMonth bound forward navigation. year, month and day are the period
     * currently requested and shown.
     */
    private int thisYear;
    private int thisMonth;
    private int year;
    private int month;
    private int day;

    /**
     * Largest per-day time, in minutes, seen while parsing. It is reset to 0 after each refresh.
     */
    private int maxTime;
    /**
     * The reply's deep, shallow and sober totals, truncated to int. wake holds the reply's "count"
     * text as-is.
     */
    private int depthSleep;
    private int shallowSleep;
    private int wakeTime;
    private String wake = "0";

    private View view;

    /**
     * handlerUI acts on RECEIVE_DATA_STATUS as msg.what. ENTITY_CODE goes into the message bundle
     * under "resultcode".
     */
    private final int RECEIVE_DATA_STATUS = 2;
    private final int EMPTY_CODE = 1;
    private final int ENTITY_CODE = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_step_night_month_chart, container, false);

        return view;
    }

    /**
     * Closes the host activity. overridePendingTransition is called right after finish so the
     * slide animation applies to this exit.
     */
    private void back(){
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
    }

    /**
     * Runs from onStart, so every time the fragment starts again the cursor is re-read from the
     * activity and the current month is re-requested.
     */
    private void initView() {

        sp = SPrefUtil.getInstance(getActivity());
        mActivity = (SleepDayChartActivity) getActivity();
        year = mActivity.year;
        // The current year, with thisMonth the upper bound used by nextAction.
        thisYear = Calendar.getInstance().get(Calendar.YEAR);
        month = mActivity.month;
        day = mActivity.day;
        thisMonth = mActivity.thisMonth;

        jsonUtil = new JsonUtil(mActivity);

        progressBar = (ProgressBar) view.findViewById(R.id.sleep_month_chart_progressbar);
        tvNightSleepTime = (TextView) view.findViewById(R.id.tv_night_month_sleep_time);
        tvNightDepthSleep = (TextView) view.findViewById(R.id.tv_night_month_depth_sleep);
        tvNightShallowSleep = (TextView) view.findViewById(R.id.tv_night_month_shallow_sleep);
        tvNightWakeTime = (TextView) view.findViewById(R.id.tv_night_month_wake_time);
        tvNightWake = (TextView) view.findViewById(R.id.tv_night_month_wake);
        currentMonth = (TextView) view.findViewById(R.id.night_tv_current_month);
        currentMonth.setText(ToolUtil.getFormatDataYMOther(year, month));
        layout = (LinearLayout) view.findViewById(R.id.id_step_night_month_achart_engine);
        requestCurrentData();
    }


    private void initListener() {

        jsonUtil.setGetFromServceListener(SleepStepMonthStatisticsFragment.this);
        
        LinearLayout back = (LinearLayout) view.findViewById(R.id.night_btn_previous_month);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousAction();
            }
        });
        LinearLayout next = (LinearLayout) view.findViewById(R.id.night_btn_next_month);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

    }

    /**
     * With no network this shows a tip and sends nothing, so the progress bar stays hidden.
     * Otherwise it sends the full date, the year-month, the "month" mode and "0" in the slot where
     * the week fragment sends a week number.
     */
    private void requestCurrentData() {

        if (!ToolUtil.isNetworkConnected(mActivity)) {

            ToolUtil.showTip(mActivity,
                    mActivity.getResources().getString(R.string.textNetworkDisconnect));

        } else {

            progressBar.setVisibility(View.VISIBLE);
            jsonUtil.stepNightRequestData(ToolUtil.getFormatDataOther(year, month, day),
                    ToolUtil.getFormatDataYM(year,month),"month","0");
        }
    }

    /**
     * 上个月监听事件
     */

    private void previousAction() {

        if (!ToolUtil.isNetworkConnected(mActivity)) {
            ToolUtil.showTip(mActivity,mActivity.getResources().getString(R.string.textNetworkDisconnect));
        } else {

            // Wraps across the year boundary: month 1 of year Y becomes 0, which is then set to
            // month 12 of year Y-1.
            month--;
            if (month == 0){
                month = 12;
                year--;
            }
            progressBar.setVisibility(View.VISIBLE);
            currentMonth.setText(ToolUtil.getFormatDataYMOther(year, month));
            // The day taken from the activity is kept unchanged and combined with the new year and
            // month.
            jsonUtil.stepNightRequestData(ToolUtil.getFormatDataOther(year, month, day),
                    ToolUtil.getFormatDataYM(year,month),"month","0");
        }
    }

    /**
     * 下个月监听事件
     */

    private void nextAction() {

        if(!ToolUtil.isNetworkConnected(mActivity)){
            ToolUtil.showTip(mActivity,mActivity.getResources().getString(R.string.textNetworkDisconnect));
        } else if (thisYear == year && month + 1 > thisMonth) {
            ToolUtil.showTip(getActivity(),mActivity.getResources().getString(R.string.textToday));
        }else {
            // Wraps forward: month 12 becomes 13, which is reset to month 1 of the next year.
            month++;
            if (month == 13){
                month = 1;
                year++;
            }
            progressBar.setVisibility(View.VISIBLE);
            currentMonth.setText(ToolUtil.getFormatDataYMOther(year, month));
            jsonUtil.stepNightRequestData(ToolUtil.getFormatDataOther(year, month, day),
                    ToolUtil.getFormatDataYM(year,month),"month","0");
        }
    }


    /**
     * Runs on handlerUI's thread once per reply. The chart scale comes from ToolUtil over
     * listData, or from the saved "mySleep" value (default "2400", parsed as a double) when there
     * are no entries.
     */
    private void dataRefresh() {

        double yMax = ToolUtil.getDayMonthStatisticsMaxTime(listData);
        // Total sleep is deep plus shallow, with wake time left out. These totals stay in the
        // reply's own units; only list entries are divided by 60.
        int totalSecond = depthSleep + shallowSleep;
        tvNightSleepTime.setText(ToolUtil.sleepStatisticsTextView(mActivity, totalSecond));
        tvNightDepthSleep.setText(ToolUtil.sleepStatisticsTextView(mActivity, depthSleep));
        tvNightShallowSleep.setText(ToolUtil.sleepStatisticsTextView(mActivity, shallowSleep));
        tvNightWakeTime.setText(ToolUtil.sleepStatisticsTextView(mActivity, wakeTime));
        tvNightWake.setText(wake + mActivity.getResources().getString(R.string.textTiem));
        if (listData == null || listData.isEmpty()) {
            yMax = Double.parseDouble(sp.getValue("mySleep", "2400"));
        }
        // A new chart object is built on every refresh and drawn into layout.
        sleepMonthAchart = new SleepMonthAchart(mActivity, layout, yMax, listData);

        // Zeroing here means a later reply that parses no totals shows zeros, not the previous
        // month's figures.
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

        // handlerUI is created with the Looper of the thread that constructs the fragment, so view
        // updates run on that thread's queue whichever thread calls ReceiveData. Only
        // RECEIVE_DATA_STATUS triggers a refresh.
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

        // Hidden before parsing, so it disappears whether or not the reply can be read.
        progressBar.setVisibility(View.INVISIBLE);

        Message msg = new Message();
        Bundle bundle = new Bundle();

        msg.what = RECEIVE_DATA_STATUS;
        listData = new ArrayList<>();

        // A body that is exactly "[]" counts as no data. The list stays empty, and the totals and
        // the wake count keep what dataRefresh last reset them to.
        if (!object.equals("[]")) {

            try {

                // Expects a JSON object with "list", "deep", "shallow", "sober" and "count". A
                // missing key makes getString throw JSONException.
                String jsonText = (String) object;
                JSONObject jsonStr = new JSONObject(jsonText);
                String jsArray = jsonStr.getString("list");

                String deep = jsonStr.getString("deep");
                String shallow = jsonStr.getString("shallow");
                String sober = jsonStr.getString("sober");

                wake = jsonStr.getString("count");

                // Parsed as double then cast, so "3600.7" becomes 3600.
                depthSleep = (int)Double.parseDouble(deep);
                shallowSleep = (int)Double.parseDouble(shallow);
                wakeTime = (int)Double.parseDouble(sober);

                System.out.println(TAG + " get deep: " + deep + " get shallow: " + shallow
                + " get sober: " + sober + " get wake: " + wake);

                JSONArray jsonArray = new JSONArray(jsArray);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

                    DayStatisticsUtil dataStatistics = new DayStatisticsUtil();

                    String type = jsonObject.getString("type");
                    // The cast binds before the division: "1830.9" → 1830 → 1830 / 60 = 30
                    // minutes, using integer division.
                    int time = (int) Double.parseDouble(jsonObject.getString("time")) / 60;
                    String date = jsonObject.getString("date");
                    System.out.println(TAG + " get get time: " + time);

                    if (time > maxTime) {
                        maxTime = time;
                    }

                    // The entry is placed on the chart by its day of the month, taken from the
                    // date text.
                    dataStatistics.setMonthDay(ToolUtil.getDayOfMonth(date));
                    dataStatistics.setTime(time);
                    listData.add(dataStatistics);
                }


            } catch (JSONException | NumberFormatException e) {
                // Parsing stops at the first bad key or number. Entries and totals read before
                // that point are kept, and the message below is still sent, so the view refreshes
                // with partial data.
                e.printStackTrace();
            }
        }

        // The result code is always ENTITY_CODE. The handler looks only at msg.what.
        bundle.putInt("resultcode", ENTITY_CODE);
        msg.setData(bundle);
        handlerUI.sendMessage(msg);
    }
}
