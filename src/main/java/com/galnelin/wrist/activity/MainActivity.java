/*
 * Shows one day's step totals on the home screen and picks where live step data comes from: a
 * paired wristband over Bluetooth, or the phone's own step counter service. Bluetooth callbacks,
 * server replies and worker threads hand their results to handlerUI as Messages, and it dispatches
 * each by its what code to methods such as refreshUi, getDataFromService, refreshCounterUI and
 * sportDataSingle. With a stored device address, initBLE waits two seconds and then calls
 * getWristBand to connect or search. If no band is connected within about 80 seconds, a watcher
 * thread switches to phone counting. Server records for the shown date are summed in ReceiveData
 * and drawn by dataRefresh, while shared preferences carry state between calls, such as
 * bleConnected, the save* running totals and shareFlag.
 */
package com.galnelin.wrist.activity;

import android.bluetooth.BluetoothAdapter;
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.CommonActivity;
import com.galnelin.wrist.activity.run.stepcounter.StepCounterService;
import com.galnelin.wrist.activity.run.stepcounter.StepDetector;
import com.galnelin.wrist.activity.setting.SearchMBandActivity;
import com.galnelin.wrist.activity.step.dayRun.StepDayChartActivity;
import com.galnelin.wrist.business.UpdateBusiness;
import com.galnelin.wrist.libbluetooth.BleUtil;
import com.galnelin.wrist.model.json.from.JsonFInfo;
import com.galnelin.wrist.util.LogUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.StepInfo;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.dbDao.StepDBUtil;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.view.CircleProgressView;
import com.galnelin.wrist.view.HeadLineStepView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of the callback methods below only copy their arguments into a Message for handlerUI, so
 * the view work happens where that handler runs.
 */
public class MainActivity extends CommonActivity implements HeadLineStepView.OnHeadLeftRightButtonListener,
        BleUtil.OnBleHandingBindListener,
        JsonUtil.GetFromServceListener, ToolUtil.WristbandListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    private HeadLineStepView headLineStepView;
    private CircleProgressView circleImageView;
    private TextView tvCurrentDay;
    private LinearLayout btnPrevious, btnNext;
    private LinearLayout layStepEmptyData;
    private LinearLayout layStepDayRunList;
    private TextView tvTotalStep, tvDistance, tvCalorie, tvTime;
    private TextView tvTargetDistance, tvTargetLess;
    private ProgressBar stepProgressBar;
    private SPrefUtil sp;
    private JsonUtil jsonUtil;
    private BleUtil bleUtil;

    private TextView tvBoundBle;
    /**
     * Time of the last back press, compared against a 2000 ms window in onKeyDown to need two
     * presses to exit.
     */
    private long exitTime = 0;
    /**
     * Set true when a search starts or a band binds, and false when refreshUi sees a disconnect or
     * a failed bind.
     */
    private boolean isBleBusy;
    /**
     * The date being shown, with month running from 1 to 12; previousAction and nextAction move
     * it.
     */
    private int year, month, day;
    /**
     * The current month and day, captured once by getCurrenData and used to tell whether the shown
     * date is today.
     */
    private int thisMonth, today;
    //动态添加layout
    private LinearLayout.LayoutParams LP_FW;
    /**
     * targetD is the target distance in kilometres, target is the target step count and weight is
     * read from preferences with 57 as the fallback.
     */
    private double targetD;
    private int target, weight;

    /**
     * Phone step count seen on the previous refreshCounterUI tick; each tick compares against it
     * to find the rise.
     */
    private int oldStep;

    /**
     * Static, so the update check runs once per process even when the activity is created again.
     */
    private static boolean isFirstGoIn = true;  //进来检测升级
    private UpdateBusiness updateBusiness;
    /**
     * Time of the first getWristBand call, which continueSearch measures its 120000 ms window
     * from.
     */
    private long bleConnectTime = 0;
    /**
     * Start time of the current phone counting session, reset when the count first rises above
     * newBeginStep.
     */
    private long stepBeginTime = 0;
    /**
     * Phone step count at the last upload; a count above it marks the start of the next session.
     */
    private int newBeginStep;
    private boolean isFirst = true;

    /**
     * Static reference to the latest created instance, set in onCreate.
     */
    public static MainActivity instance = null;
    /**
     * The what codes that handlerUI dispatches on.
     */
    private final int BIND_STATUS = 1;
    private final int RECEIVE_DATA_STATUS = 2;
    private final int GET_STEP_STATUS = 3;
    private final int Connect_BLE_STATUS = 4;
    private final int SPORT_DATA_RECEIVE = 5;
    private final int MOBILE_PASSOMETER = 6;
    private final int DATA_SYNCHRONIZATION = 7;
    private final int SPORT_DATA_SINGLE_RECEIVE = 8;
    /**
     * resultcode values carried in the Bundle of a RECEIVE_DATA_STATUS message; they share numbers
     * with the what codes but sit in a different field.
     */
    private final int EMPTY_CODE = 1;
    private final int ENTITY_CODE = 2;
    //运动
    private int distance, calorie, step, time;

    /**
     * Band readings: the last running totals the band sent, plus singleTotalStep, the server total
     * that band rises are shown on top of.
     */
    private int lastSingleStep, singleDataStep, singleTotalStep;
    private int getStep, getDistance, getCal;
    private int lastSingleCal, lastSingleDistance;
    /**
     * Rises summed over the current band session, uploaded and cleared by the watcher thread in
     * sportDataSingle.
     */
    private int addStep, addCalory, addDistance;
    private int singleCal, singleDistance;

    /**
     * Phone counting elapsed time in milliseconds: timer is tempTime plus the time since
     * startTimer, so a restart continues from the earlier value.
     */
    private long startTimer;
    private long timer = 0;
    private long tempTime = 0;

    /**
     * Loop guard for the phone counting thread; setting it true makes the loop end after its
     * current sleep.
     */
    private boolean isStepCounterEnd = false;
    private boolean isStepService = false;
    private int stepLenght, dayStep, oldMinute, dayMinute;
    private Thread thread;
    private Double distanceStep = 0.0, oldDistance = 0.0, dayDistance = 0.0;
    private Double valueDistance = 0.0;

    private int totalStep = 0;
    private Double oldCalories = 0.0, calories = 0.0, dayCalories = 0.0;
    private Double valueCalories = 0.0;
    private Double velocity = 0.0;
    private boolean isNewStep = false;
    /**
     * Shared by both paths: the band watcher sets it after a quiet check and a new band reading
     * clears it, while in phone mode it is set after 60 unchanged ticks and triggers an upload.
     */
    private boolean isLock = true;
    /**
     * Count of consecutive checks that saw no change in the step count.
     */
    private int numSame = 0;
    private double activeDistance;
    private double activeCalories;
    private int activeTime;
    private String activeStartTime, activeEndTime;
    private int valueStep;
    private int valueMinute;

    /**
     * Ends the band watcher loop once it has uploaded a session.
     */
    private boolean sendFlag = false;
    private boolean sportDataSingleFirstFlag = true;
    private long sportDataSingleFirstTime;

    /**
     * Set when the user declines to turn on Bluetooth, so the next tap on the bound area retries
     * initBLE.
     */
    private boolean retryBle = false;
    /**
     * Today's server step total from the last ReceiveData, added to the phone count on screen.
     */
    private int saveStep;

    /**
     * Lets startSearchBle start its connection watcher thread only once per activity instance.
     */
    private boolean first = true;
    /**
     * Records parsed from the last server reply, rebuilt on each reply and drawn by dataRefresh.
     */
    private List<JsonFInfo> lists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_stepmode_day_run);
        instance = this;
        // From KitKat on, the status bar is made translucent so the layout can draw beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.
                    FLAG_TRANSLUCENT_STATUS);
        }
        if (isFirstGoIn) {
            updateBusiness = UpdateBusiness.getInstance(this);
            updateBusiness.checkUpdate();
            isFirstGoIn = false;
        }

        // initView must run before initListener, because the listeners are attached to views and
        // utilities that initView looks up.
        initView();
        initListener();
    }
    private void initView() {
        // Fills year, month and day before tvCurrentDay is given its text further down.
        getCurrenData();
        jsonUtil = new JsonUtil(this);
        bleUtil = BleUtil.getInstance(this);
        sp = SPrefUtil.getInstance(this);
        headLineStepView = ((HeadLineStepView) findViewById(R.id.layout_head_line));
        headLineStepView.setLeftImage(R.mipmap.icon_menu);
        headLineStepView.setRightRecordImage(R.mipmap.icon_history);
        // The header icon starts from the band's current connection state, before any search or
        // bind.
        if (bleUtil.isConnected()) {
            headLineStepView.setRightBleImage(R.mipmap.icon_ble);
        } else {
            headLineStepView.setRightBleImage(R.mipmap.icon_ble_disconnect);
        }
        sp.getValue("getData", "false");
        headLineStepView.setRightShareImage(R.mipmap.icon_share);
        headLineStepView.setHeadLeftRightListener(this);
        circleImageView = (CircleProgressView) findViewById(R.id.id_circle_progress);
        tvCurrentDay = (TextView) findViewById(R.id.tv_current_day);
        btnPrevious = (LinearLayout) findViewById(R.id.btn_previous);
        btnNext = (LinearLayout) findViewById(R.id.btn_next);
        layStepEmptyData = (LinearLayout) findViewById(R.id.layout_step_empty_data);
        layStepDayRunList = (LinearLayout) findViewById(R.id.layout_step_day_run_list);
        tvCurrentDay.setText(ToolUtil.getFormatData(year, month, day));
        isBleBusy = false;
        tvBoundBle = (TextView) findViewById(R.id.tv_bound_ble);
        stepProgressBar = (ProgressBar) findViewById(R.id.day_step_progressbar);
        tvTotalStep = (TextView) findViewById(R.id.tv_step_day_total_step);
        tvDistance = (TextView) findViewById(R.id.tv_step_day_distance);
        tvCalorie = (TextView) findViewById(R.id.tv_step_day_calorie);
        tvTime = (TextView) findViewById(R.id.tv_step_day_time);
        tvTargetDistance = (TextView) findViewById(R.id.tv_step_day_target_distance);
        tvTargetLess = (TextView) findViewById(R.id.tv_step_day_target_less);
        LP_FW = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        // With no stored device address the user is sent to the search screen instead of
        // connecting; JsonUtil.act is set to this screen's name before going there.
        if (sp.getValue("deviceAddress", "").equals("")) {
            ToolUtil.showTip(this, getResources().getString(R.string.textBLEDisconnect));
            JsonUtil.act = "MainActivity";
            startActivity(new Intent(MainActivity.this, SearchMBandActivity.class));
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            initBLE();
        }
    }

    private void initListener() {
        jsonUtil.setGetFromServceListener(this);
        bleUtil.setBleHandingBindListener(this);
        // A fresh ToolUtil instance is given this activity as its wristband listener.
        ToolUtil toolUtil = new ToolUtil();
        toolUtil.setWristbandListener(this);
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
        LinearLayout statistics = (LinearLayout) findViewById(R.id.layout_step_mode_day_statistics);
        statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dayStatisticsAction();
            }
        });
        // A tap here opens the search screen when no band is stored, and also retries Bluetooth
        // after a refusal; both can happen in the same tap.
        LinearLayout boundSwitchBle = (LinearLayout) findViewById(R.id.id_bound_ble);
        boundSwitchBle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未绑定设备时，跳到设备搜索页面
                if (sp.getValue("deviceAddress", "").equals("")) {
                    ToolUtil.showTip(MainActivity.this, getResources().getString(R.string.textBLEDisconnect));
                    JsonUtil.act = "MainActivity";
                    startActivity(new Intent(MainActivity.this, SearchMBandActivity.class));
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                }
                //重试手环连接
                if (retryBle) {
                    retryBle = false;
                    initBLE();
                    tvBoundBle.setText(getResources().getString(R.string.textSearching));
                }
            }
        });
    }

    private void initBLE() {
        // Phone counting is stopped first: the counting thread's loop ends and the step service is
        // stopped before a band connection is tried.
        isStepCounterEnd = true;
        stopStepCounterService();
        //判断手机是否具有蓝牙的功能
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the phone has no Bluetooth, and nothing further is
        // attempted.
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            ToolUtil.showTip(this, "本机没有找到蓝牙硬件或驱动！");
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                //如果没有连接开启蓝牙，弹出框询问
                tvBoundBle.setText("请您打开手机蓝牙");
                Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The enable request uses request code 1, which onActivityResult checks for the
                // user's answer.
                startActivityForResult(mIntent, 1);
            } else {
                tvBoundBle.setText(getResources().getString(R.string.textSearching));
                // The connect attempt runs two seconds later through Connect_BLE_STATUS, which
                // calls getWristBand.
                handlerUI.sendEmptyMessageDelayed(Connect_BLE_STATUS,2000);
            }

        }

    }

    private void initData() {

        // myTarget must hold an integer string; the empty default would make parseInt throw.
        target = Integer.parseInt(sp.getValue("myTarget", ""));
        //计算距离，获取步长
        stepLenght = ToolUtil.getStepLenght(sp);
        System.out.println(TAG + " get my target step: " + target + " stepL: " + stepLenght);
        // Step length is divided by 100 and then 1000, turning centimetres into kilometres; for
        // example 10000 steps of 70 give 700000 / 100000 = 7.00 km.
        targetD = target * stepLenght / (100.0 * 1000.0);
        System.out.println(TAG + " get my target distance1: " + targetD);
        circleImageView.setProgress(0.0f, target);
        circleImageView.invalidate();

        tvTargetDistance.setText(String.format("%.2f", (targetD)));

        // An empty stored weight falls back to 57 as well as a missing one, so parseInt gets a
        // number.
        String wgt = sp.getValue("weight", "57");
        if (wgt.isEmpty()) {
            wgt = "57";
        }
        weight = Integer.parseInt(wgt);

        // Today's records are only requested with a network; the progress bar is hidden again in
        // ReceiveData.
        if (ToolUtil.isNetworkConnected(this)) {
            stepProgressBar.setVisibility(View.VISIBLE);
            requestCurrentData();
        } else {
            ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
        }
    }

    //请求当天数据
    private void requestCurrentData() {
        // Asks the server for today's records; the reply arrives through ReceiveData.
        jsonUtil.stepModeRequestData(ToolUtil.getCurrentDateYMD(),"0");
    }

    //开启手机计步服务
    private void startStepCounterService() {
        //获取计步服务信息
        sp.setValue("bleConnected", "false");
        sp.setValue("counterService", "true");
        tvBoundBle.setText(getResources().getString(R.string.textMobilePassometer));
        headLineStepView.setRightBleImage(R.mipmap.icon_ble_disconnect);
        //断开手环连接
        if (bleUtil != null) {
            bleUtil.doDisConnected();
            bleUtil.releaseBleResourse();
            LogUtil.e(TAG, "-----------ble disconnect!");
        }
        // Cleared so the counting thread's loop runs, and the session start time is taken from
        // now.
        isStepCounterEnd = false;
        isStepService = true;
        stepBeginTime = System.currentTimeMillis();
        Intent service = new Intent(this, StepCounterService.class);
        startService(service);

        startTimer = System.currentTimeMillis();
        // Elapsed time resumes from the current timer value instead of starting again from zero.
        tempTime = timer;

        // Only one counting thread is made; finishService clears the reference so the next start
        // makes a new one.
        if (thread == null) {
            System.out.println("startStepCounterService() ->thread: ");
            thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    int temp = 0;
                    // Every 500 ms, while the service reports FLAG, a GET_STEP_STATUS message is
                    // posted, so refreshCounterUI runs about twice a second.
                    while (!isStepCounterEnd) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (StepCounterService.FLAG) {
                            Message msg = new Message();
                            // 传递计算的数据给UI
                            msg.what = GET_STEP_STATUS;
                            if (temp != StepDetector.CURRENT_SETP) {
                                temp = StepDetector.CURRENT_SETP;
                            }
                            if (startTimer != System.currentTimeMillis()) {
                                // Elapsed time is tempTime plus the time since startTimer; for
                                // example a tempTime of 60000 ms and 5000 ms since start give
                                // 65000.
                                timer = tempTime + (System.currentTimeMillis() - startTimer);
                            }
                            handlerUI.sendMessage(msg);
                        }
                    }
                }
            };
            thread.start();
        }
    }

    //停止手机计步
    //1.清除计步信息 2.关闭线程
    private void stopStepCounterService() {
        // Resets the detector's shared step count, the timer and today's saved running totals, so
        // the next session's deltas start from zero.
        sp.setValue("isNewCoordinate", "false");
        sp.setValue("counterService", "false");
        //关闭计步服务
        Intent service = new Intent(this, StepCounterService.class);
        stopService(service);
        //关闭计步信息
        StepDetector.CURRENT_SETP = 0;
        timer = 0;
        tempTime = 0;
        //关闭线程
        handlerUI.removeCallbacks(thread);
        sp.setValue("saveDay", ToolUtil.getCurrentDateYMD());
        sp.setValue("saveStep", "0");
        sp.setValue("saveDistance", "0.0");
        sp.setValue("saveCalorie", "0.0");
        sp.setValue("saveMinute", "0");
    }

    private void finishService() {
        // Drops the thread reference so startStepCounterService will build a new thread next time;
        // the old loop ends through isStepCounterEnd.
        if (thread != null) {
            System.out.println("bindWristBand() thread != null removeCallbacks");
            thread = null;
            handlerUI.removeCallbacks(thread);
        }
        // The step service is only stopped when it reports itself running.
        if (StepCounterService.FLAG) {
            stopStepCounterService();
        }
    }


    private int sendOldStep;

    //UI消息处理
    private Handler handlerUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BIND_STATUS:
                    // The band bind result: 1 means bound, and 2 or 3 mean disconnected or failed.
                    int bundstate = msg.getData().getInt("code");
                    refreshUi(bundstate);
                    break;
                case RECEIVE_DATA_STATUS:
                    getDataFromService(msg);
                    break;
                case GET_STEP_STATUS:
                    refreshCounterUI();
                    break;
                case Connect_BLE_STATUS:
                    getWristBand();
                    break;
                case SPORT_DATA_RECEIVE:
                    // A band update only reloads the list when the shown date is today.
                    if (thisMonth == month && today == day && year == Calendar.getInstance().get(Calendar.YEAR)) {
                        requestCurrentData();
                    }
                    break;
                // Posted by the connection watcher in startSearchBle after 80 seconds without a
                // connection; it drops the band and starts phone counting.
                case MOBILE_PASSOMETER://蓝牙没有搜索到东西且原始状态处于不连接
                    if (bleUtil != null) {
                        bleUtil.doDisConnected();
                        bleUtil.releaseBleResourse();
                        LogUtil.e(TAG, "-----------ble disconnect!");
                    }
                    useMobileStep();
                    break;

                // Posted three seconds after a successful bind, when the day's stored band data is
                // synchronised.
                case DATA_SYNCHRONIZATION://同步当前天大批量数据
                    tvBoundBle.setText("手环连接成功!");
                    System.out.println("手环连接成功.................");
                    tvBoundBle.setClickable(false);
                    bleUtil.testSynchronization();

                    break;

                case SPORT_DATA_SINGLE_RECEIVE:
                    sportDataSingle(msg);
                    break;

            }
            super.handleMessage(msg);
        }
    };

    //根据手环绑定结果刷新UI
    private void refreshUi(int bundstate) {
        System.out.println("refreshUi get code: " + bundstate);
        // wristbandStepRun is stored as "true" for every code, including those that do not bind.
        sp.setValue("wristbandStepRun", "true");
        switch (bundstate) {
            case 1://绑定成功
                isBleBusy = true;
                sp.setValue("singleSport", "true");
                sp.setValue("bleConnected", "true");
                headLineStepView.setRightBleImage(R.mipmap.icon_ble);
                // All band counters restart at zero, so the first reading counts in full; for
                // example a first reading of 500 steps adds 500 to addStep.
                getStep = 0;
                getCal = 0;
                getDistance = 0;
                lastSingleStep = 0;
                lastSingleCal = 0;
                lastSingleDistance = 0;
                addStep = 0;
                addCalory = 0;
                addDistance = 0;
                System.out.println("MainActivity bind success!");
                handlerUI.sendEmptyMessageDelayed(DATA_SYNCHRONIZATION, 3000);
                break;
            case 2:
            case 3://连接断开或失败，继续搜索
                isBleBusy = false;
                sp.setValue("singleSport", "false");
                sp.setValue("bleConnected", "false");
                headLineStepView.setRightBleImage(R.mipmap.icon_ble_disconnect);
                tvBoundBle.setText(getResources().getString(R.string.textWristbandDisconnect));
                tvBoundBle.setClickable(true);
                // A disconnect or failed bind goes straight back to searching.
                continueSearch();
                break;
            default:
                break;
        }
    }

    private void continueSearch() {
        System.out.println("get duration time------------- " + (System.currentTimeMillis() - bleConnectTime));
        if (sp.getValue("getLastMsg", "false").equals("true")) {
            sp.setValue("getLastMsg", "false");
        }
        //超过两分钟先释放蓝牙资源再搜索
        if (System.currentTimeMillis() - bleConnectTime < 120000) {
            isStepService = false;
            isStepCounterEnd = true;
        } else if (bleUtil != null) {
            bleUtil.doDisConnected();
            bleUtil.releaseBleResourse();
            LogUtil.e(TAG, "continueSearch() -----------ble disconnect!");
        }
        getWristBand();
    }

    //改用手机计步
    private void useMobileStep() {
        // Phone mode resets today's saved totals and sets isFirst, so a later getWristBand stops
        // this service and starts a new two-minute window.
        tvBoundBle.setClickable(true);
        sp.setValue("mobileStepRun", "true");
        System.out.println("go to step service");
        isFirst = true;
        sp.setValue("saveDay", ToolUtil.getCurrentDateYMD());
        sp.setValue("saveStep", "0");
        sp.setValue("saveDistance", "0.0");
        sp.setValue("saveCalorie", "0.0");
        sp.setValue("saveMinute", "0");
        startStepCounterService();
    }

    //手环连接后实时获取到的单点数据
    private void sportDataSingle(Message msg) {
        // Cleared so that an already running watcher keeps looping for this reading.
        sendFlag = false;
        singleDataStep = msg.getData().getInt("step");
        System.out.println("sportDataSingle get singleTotalStep: " + singleTotalStep + "get single step: " + singleDataStep);
        System.out.println("get year: " + msg.getData().getInt("yeare") + " month: "
                + msg.getData().getInt("month") + " day: " + msg.getData().getInt("day"));
        System.out.println("get hour: " + msg.getData().getInt("hour") + " minute: "
                + msg.getData().getInt("minute"));
        singleCal = msg.getData().getInt("cal");
        singleDistance = msg.getData().getInt("distance");

        // The band reports running totals, so only the rise since the last reading is added. For
        // example, 120 then 150 adds 30, and 150 again adds nothing. A reading below the last one
        // is taken as a count restarted from zero after a band reboot, so its whole value is added.
        if (singleDataStep >= lastSingleStep) {
            addStep += singleDataStep - lastSingleStep;
            addCalory += singleCal - lastSingleCal;
            addDistance += singleDistance - lastSingleDistance;
        } else {
            //当手环重启时
            addStep += singleDataStep;
            addCalory += singleCal;
            addDistance += singleDistance;
        }
        // The screen shows the server day total plus the rise summed over this band session; for
        // example 2000 from the server and 30 added shows 2030.
        tvTotalStep.setText("" + (singleTotalStep + addStep));
        lastSingleStep = singleDataStep;
        lastSingleCal = singleCal;
        lastSingleDistance = singleDistance;
        System.out.println("Ui get old step: " + step + " get new step: " + addStep);
        // Marks that a new reading arrived, so the watcher's next check resets its quiet count.
        isLock = false;
        //计时只在第一个进去时
        if (sportDataSingleFirstFlag) {
            sportDataSingleFirstFlag = false;
            isLock = false;
            sportDataSingleFirstTime = System.currentTimeMillis();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("sportDataSingle 开启线程!");
                    while (!sendFlag) {
                        try {
                            Thread.sleep(10000);
                            if (lastSingleStep == singleDataStep) {
                                if (isLock) {
                                    numSame++;
                                    System.out.println("无新数据!!!!!!!!!！");
                                } else {
                                    System.out.println("有新数据!!!!!!!!!！");
                                    isLock = true;
                                    numSame = 0;
                                }
                            }
                            if (numSame == 3) {
                                numSame = 0;
                                System.out.println("sportDataSingle 发送数据 !");
                                // Session length in seconds, counted from the first band reading
                                // of the session.
                                long time = ((System.currentTimeMillis() - sportDataSingleFirstTime)/1000);
                                System.out.println("sportDataSingle sport use time: " + time);
                                // Sends the session's summed calories, its start time, distance,
                                // the band address, type "0", steps and seconds.
                                ToolUtil.sendSportToServer(getApplicationContext(), sp, addCalory + "", ToolUtil.getDateYMDHMS(sportDataSingleFirstTime),
                                        addDistance + "", sp.getValue("deviceAddress", ""), "0",
                                        addStep + "", time + "", true, true);

                                // Ends this watcher and resets the first-reading flag, so the next
                                // reading starts a new session with a new start time and a new
                                // watcher.
                                sendFlag = true;
                                isLock = false;
                                // The band totals are cleared after the upload so the next session
                                // counts from zero. The per-reading baselines in lastSingleStep,
                                // lastSingleCal and lastSingleDistance are kept.
                                addStep = 0;
                                addCalory = 0;
                                addDistance = 0;
                                sportDataSingleFirstFlag = true;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }


    private void dataRefresh() {
        System.out.println("dataRefresh()===========");
        // The server day total becomes the base that later band readings are added to in
        // sportDataSingle.
        singleTotalStep = step;
        tvTotalStep.setText(step + "");
        // Distance and calorie are divided by 1000 and time by 3600 for display; for example a
        // distance of 3450 shows as 3.45.
        tvDistance.setText(String.format("%.2f", (distance * 1.0 / 1000)));
        tvCalorie.setText(String.format("%.1f", (calorie * 1.0 / 1000)));
        tvTime.setText(String.format("%.1f", (time * 1.0 / 3600)));
        // Remaining distance to the target; a negative value shows the completed text, so reaching
        // the target exactly still shows 0.00.
        double less = targetD * 1.0 - distance * 1.0 / 1000;
        if (less < 0) {
            tvTargetLess.setText(getResources().getString(R.string.textCompleted));
        } else {
            tvTargetLess.setText(String.format("%.2f", (less)) + getResources().getString(R.string.textKM));
        }

        circleImageView.setProgress(step, target);
        circleImageView.invalidate();
        layStepDayRunList.removeAllViews();
        if (lists != null && !lists.isEmpty()) {
            layStepEmptyData.setVisibility(View.GONE);
            for (JsonFInfo json : lists) {
                layStepDayRunList.addView(ToolUtil.generateSingleLayout(this, json.getCreate_time(),
                        json.getTime(), json.getDistance(), json.getCalorie()), LP_FW);
            }
            //清空累计数据
            step = 0;
            distance = 0;
            calorie = 0;
            time = 0;
        } else {
            // With no records, the time text is blanked and the empty-data layout is shown.
            tvTime.setText("");
            layStepEmptyData.setVisibility(View.VISIBLE);
        }


    }

    //手机硬计步更新UI数据
    private void refreshCounterUI() {
        //计算距离
        distanceStep = ToolUtil.countDistance(stepLenght);
        System.out.println("get distance :" + distanceStep);
        //卡路里单独算
        if (timer != 0 && distanceStep != 0) {
            // Calories are weight times distance times 0.001; for example 60 kg and 2000 give 120.
            calories = (weight * distanceStep) * 0.001;
            velocity = (distanceStep * 1000) / (timer);
        } else {
            calories = 0.0;
            velocity = 0.0;
        }
        totalStep = ToolUtil.countStep();
        // The screen shows today's server total plus the phone count since the service started.
        tvTotalStep.setText("" + (saveStep + totalStep));

        // Only a rising count adds to the running totals, as the difference since the last tick;
        // for example 100 then 112 adds 12 steps.
        if (totalStep > oldStep) {
            valueStep += totalStep - oldStep;
            valueCalories += calories - oldCalories;//有多少大卡热量
            valueDistance += distanceStep - oldDistance;
            System.out.println("==========add step: " + valueStep + " cal: " + valueCalories + " dis: " + valueDistance);
        }

        // The first rise after an upload marks the start of a new session.
        if (totalStep > newBeginStep && !isNewStep) {
            stepBeginTime = System.currentTimeMillis();
            isNewStep = true;
        }
        System.out.println(TAG + " get step: " + totalStep + " oldStep: " + oldStep);
        if (totalStep == oldStep) {
            System.out.println("----------数据相同 ！");
            numSame++;
            // Ticks come every 500 ms, so 60 unchanged ticks is about 30 s without steps; an
            // upload also needs more than 2 steps and a count that differs from the last one
            // uploaded.
            if (totalStep > 2 && numSame == 60 && sendOldStep != totalStep) {
                System.out.println("60次数据相同，可以发数据到服务器了！");
                sendOldStep = totalStep;
                numSame = 0;
                isLock = true;
            }
        } else {
            isLock = false;
            numSame = 0;
            System.out.println("**********数据不相同 ！");
        }


        // Each upload sends only what was added since the last one: the saved totals hold the
        // running values at the previous upload, so 300 counted and 180 saved send 120 steps.
        if (totalStep > 2 && isLock) {
            isLock = false;
            // These locals hide the fields of the same names inside this block.
            int step = valueStep - Integer.parseInt(sp.getValue("saveStep", "0"));
            int useTime = ToolUtil.getDateIntervalYMDHmS(ToolUtil.getDateYMDHMS(stepBeginTime),
                    ToolUtil.getDateYMDHMS(System.currentTimeMillis()));
            double distance = valueDistance - Double.parseDouble(sp.getValue("saveDistance", "0.0"));

            System.out.println("获得距离: " + distance);
            double calories = valueCalories - Double.parseDouble(sp.getValue("saveCalorie", "0.0"));
            activeDistance = distance;
            activeCalories = calories;
            activeTime = useTime;
            activeStartTime = ToolUtil.getDateHm(ToolUtil.getDateYMDHMS(stepBeginTime));
            activeEndTime = ToolUtil.getDateHm(ToolUtil.getDateYMDHMS(System.currentTimeMillis()));

            valueMinute += ToolUtil.getDateIntervalYMDHmS(ToolUtil.getDateYMDHMS(stepBeginTime),
                    ToolUtil.getDateYMDHMS(System.currentTimeMillis()));
            dayMinute += (System.currentTimeMillis() - Integer.parseInt(sp.getValue("saveMinute", "0")));
            // Later rises above this count start the next session in the isNewStep check above.
            newBeginStep = totalStep;
            isNewStep = false;
            moblieSendToService(ToolUtil.getDateFormatHM(stepBeginTime), ToolUtil.getDateFormatHM(System.currentTimeMillis()),
                    calories, ToolUtil.getDateYMDHMS(stepBeginTime), distance, ToolUtil.getIMEI(this), "0", step, "" + useTime
            );
        }
        // The values from this tick become the base for the next tick's difference.
        oldStep = totalStep;
        oldCalories = calories;
        oldDistance = distanceStep;
    }

    //用本地数据库数据刷新当天UI
    private void showUI() {
        // Only today's date is drawn from the local database; for any other date the screen is
        // left unchanged.
        if (thisMonth != month || today != day) {

        } else {
            layStepDayRunList.removeAllViews();
            StepDBUtil stepDBUtil = StepDBUtil.getInstance(this);
            List<StepInfo> stepInfo = new ArrayList<>();
            // A failing database read is logged, and the empty list leaves the screen unchanged.
            try {
                stepInfo = stepDBUtil.findAccount();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
            if (stepInfo != null && !stepInfo.isEmpty()) {
                int step = 0;
                int minute = 0;
                double distance = 0.0;
                double calories = 0;
                // Each stored record adds a row, and its step, time, distance and calories are
                // summed for the day totals.
                for (StepInfo info : stepInfo) {
                    layStepDayRunList.addView(ToolUtil.mobileDataLayout(this, info.getBegin(), info.getEnd(), info.getTime(), info.getDistance(), Double.parseDouble(info.getCalorie())), LP_FW);
                    step += Integer.parseInt(info.getStep());
                    minute += Integer.parseInt(info.getTime());
                    distance += Double.parseDouble(info.getDistance());
                    calories += Double.parseDouble(info.getCalorie());
                    System.out.println("db get step: " + step + " minute: " + minute + " dis: " + distance + " cal: " + calories);
                }
                System.out.println("showUI() get step: " + step + " minute: " + minute + " dis: " + distance + " cal: " + calories);
                tvTotalStep.setText(step + "");
                // Distance and calories are divided by 1000 and minutes by 3600, the same scaling
                // dataRefresh uses.
                tvDistance.setText(String.format("%.1f", (1.0 * distance / 1000)));
                tvCalorie.setText(String.format("%.1f", (1.0 * calories / 1000)));
                tvTime.setText(String.format("%.1f", (minute * 1.0 / 3600)));

                double less = targetD * 1.0 - 1.0 * distance / 1000;
                if (less < 0) {
                    tvTargetLess.setText(getResources().getString(R.string.textCompleted));
                } else {
                    tvTargetLess.setText(String.format("%.2f", (less)));
                }

                circleImageView.setProgress(step, target);
                circleImageView.invalidate();
            }
        }
    }

    //保存累计值并写入一条计步记录
    private void saveParams(int step, String dis, String cal, String begin, String end, String time) {
        System.out.println("saveParams() get saveStep: " + dayStep + " saveDistance: " + dayDistance +
                " saveCalorie: " + dayCalories + " saveMinute: " + dayMinute + "");
        // The running totals are stored as the new base, so the next upload in refreshCounterUI
        // subtracts them.
        sp.setValue("saveDay", ToolUtil.getCurrentDateYMD());

        sp.setValue("saveStep", valueStep + "");
        sp.setValue("saveDistance", valueDistance + "");
        sp.setValue("saveCalorie", valueCalories + "");
        sp.setValue("saveMinute", valueMinute + "");

        StepDBUtil stepDBUtil = StepDBUtil.getInstance(this);
        StepInfo info = new StepInfo();
        info.setStep(step + "");
        info.setDistance(dis);
        info.setCalorie(cal);
        info.setBegin(begin);
        info.setEnd(end);
        info.setTime(time);
        // The session is also written to the local database that showUI and onResume read and
        // clear.
        stepDBUtil.createRole(info);
    }

    //手机硬计步发送到service端
    private void moblieSendToService(String begin, String end, double cal, String create, double dis, String macStr, String type, int steps, String userT) {
        // A session with less than 0.1 calories, negative distance or negative steps is neither
        // saved nor sent.
        if (cal < 0.1 || dis < 0.0 || steps < 0) {
            System.out.println("fail to get data cal: " + cal + " dis: " + dis + " step: " + steps);
        } else {
            // Saved before the upload thread starts, so the next tick already subtracts from the
            // new base.
            saveParams(steps, String.format("%.2f", (dis)), String.format("%.2f", (cal)), begin, end, userT);

            // The upload runs on a new thread so the network call stays off the thread that
            // handles messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("手机数据发送到服务器!!!!,time: " + userT);
                    ToolUtil.sendSportToServer(getApplicationContext(), sp, cal + "", create, dis + "", macStr, type, steps + "", userT, true, true);
                }
            }).start();

            // SPORT_DATA_RECEIVE reloads the server list, but only while today is the shown date.
            Message msg = new Message();
            msg.what = SPORT_DATA_RECEIVE;
            handlerUI.sendMessage(msg);
        }

    }

    private void getDataFromService(Message msg) {
        int resultcode = msg.getData().getInt("resultcode");
        // ReceiveData always sets one of these two codes, and either one redraws from the fields
        // it filled.
        switch (resultcode) {
            case EMPTY_CODE:
            case ENTITY_CODE:
                dataRefresh();
                break;
            default:
                break;
        }
    }

    private void dayStatisticsAction() {
        if (!ToolUtil.isNetworkConnected(this)) {
            ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
        } else {
            Intent intent = new Intent(MainActivity.this, StepDayChartActivity.class);
            // Passes both the shown date and today's date to the chart screen.
            intent.putExtra("year", year);
            intent.putExtra("month", month);
            intent.putExtra("day", day);
            intent.putExtra("thisMonth", thisMonth);
            intent.putExtra("today", today);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    private void getWristBand() {
        // Any band connection is released before the connection check below.
        if (bleUtil != null) {
            bleUtil.doDisConnected();
            bleUtil.releaseBleResourse();
            LogUtil.e(TAG, "-----------ble disconnect!");
        }
        // The first call records when the two-minute window begins and stops any phone counting.
        if (isFirst) {
            isFirst = false;
            System.out.println("get begin time-------------");
            bleConnectTime = System.currentTimeMillis();
            finishService();
        }
        // A connected band that is not yet bound is sent the bind request; the result comes back
        // through BundDeviceResult.
        if (bleUtil.isConnected()) {
            LogUtil.e(TAG, "ble======isConnected");
            System.out.println("getWristBand() ...已经连接，发起登陆请求");
            if (sp.getValue("bleConnected", "").equals("false")) {
                tvBoundBle.setText(getResources().getString(R.string.textConnecting));
                bleUtil.boundSetting();
            } else {
                tvBoundBle.setText(getResources().getString(R.string.textWristbandConnected));
            }
        } else {
            System.out.println("getWristBand() ...未连接，开始搜索");
            tvBoundBle.setText(getResources().getString(R.string.textSearching));
            startSearchBle();
        }
    }

    private void startSearchBle() {
        // Clearing bleConnected to "false" also keeps the watcher loop below running.
        sp.setValue("bleConnected", "false");
        sp.setValue("getData", "false");
        sp.setValue("mobileStepRun", "false");
        sp.setValue("wristbandStepRun", "false");

        bleUtil.setActivity(this);
        // isBleBusy is only set when the search actually starts.
        if (bleUtil.searchBleDevice()) {
            LogUtil.e("ble", "ble======startSearchBle");
            isBleBusy = true;
        }
        if (first) {
            first = false;
            System.out.println("开启线程额外检测1");
            final long checkConnect = System.currentTimeMillis();

            //检测当前连接状态
            new Thread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("开启线程额外检测2");
                    // The missing-key default "true" ends the loop, so it only runs while
                    // bleConnected is stored as "false" and this screen lives. It wakes every 40 s.
                    while (!isDestroyed() && sp.getValue("bleConnected", "true").equals("false")) {
                        try {
                            Thread.sleep(40 * 1000);
                            System.out.println("经过40s 启动额外检测连接情况!");
                            // Once more than 80 s have passed since the search began, the wake
                            // posts MOBILE_PASSOMETER, which releases the band connection and
                            // counts with the phone, and the watcher ends.
                            if (!isDestroyed() && System.currentTimeMillis() - checkConnect > 80000) {
                                System.out.println("额外发起启动");
                                Message msg = new Message();
                                msg.what = MOBILE_PASSOMETER;
                                handlerUI.sendMessage(msg);
                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();


        }
    }

    private void getCurrenData() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, so one is added to get months from 1 to 12.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        thisMonth = month;
        today = day;
    }

    private void previousAction() {
        if (!ToolUtil.isNetworkConnected(this)) {
            ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
        } else {
            // Going back past the first of a month moves to the last day of the month before, and
            // from January 1 to December 31 of the year before.
            day -= 1;
            if (day == 0) {
                month -= 1;
                if (month == 0) {
                    month = 12;
                    year -= 1;
                }
                day = ToolUtil.getDaysOfMonth(year, month);
            }
            stepProgressBar.setVisibility(View.VISIBLE);
            tvCurrentDay.setText(ToolUtil.getFormatData(year, month, day));
            jsonUtil.stepModeRequestData(ToolUtil.getFormatDataOther(year, month, day),"0");
        }
    }

    private void nextAction() {
        if (!ToolUtil.isNetworkConnected(this)) {
            ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
        } else if (thisMonth == month && year == Calendar.getInstance().get(Calendar.YEAR) && today < day + 1) {
            ToolUtil.showTip(this, getResources().getString(R.string.textToday));
        } else {
            day += 1;
            int days = ToolUtil.getDaysOfMonth(year, month);
            // Going past the month's last day moves to the first of the next month, and past
            // December to January of the next year.
            if (day == days + 1) {
                day = 1;
                month += 1;
                if (month == 13) {
                    month = 1;
                    year += 1;
                }
            }
            stepProgressBar.setVisibility(View.VISIBLE);
            tvCurrentDay.setText(ToolUtil.getFormatData(year, month, day));
            jsonUtil.stepModeRequestData(ToolUtil.getFormatDataOther(year, month, day),"0");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The first back press only shows a tip; a second within 2000 ms clears the connection
            // flags, releases the band and finishes.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToolUtil.showTip(this, getResources().getString(R.string.textSystemExsit));
                exitTime = System.currentTimeMillis();
            } else {
                sp.setValue("bleConnected", "false");
                sp.setValue("getData", "false");
                if (bleUtil != null) {
                    bleUtil.doDisConnected();
                    bleUtil.releaseBleResourse();
                    LogUtil.e(TAG, "-----------ble disconnect!");
                }
                finish();
            }
            // Back presses are always consumed here, so the default back handling never runs.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void BundDeviceResult(int bundstate) {
        System.out.println("get code: " + bundstate);
        Message msg = new Message();
        msg.what = BIND_STATUS;
        Bundle bundle = new Bundle();
        bundle.putInt("code", bundstate);
        msg.setData(bundle);
        handlerUI.sendMessage(msg);
    }

    @Override
    public void cardFindResult(boolean isFinded) {
    }

    @Override
    public void searchDeviceFailed() {
        // Only acted on while bleConnected is stored as "false"; a missing key defaults to "true"
        // and is ignored. Code 2 makes refreshUi search again.
        if (sp.getValue("bleConnected", "true").equals("false")) {
            System.out.println("接收连接状态失败消息");
            Message msg = new Message();
            msg.what = BIND_STATUS;
            Bundle bundle = new Bundle();
            bundle.putInt("code", 2);
            msg.setData(bundle);
            handlerUI.sendMessage(msg);
        }
    }

    @Override
    public void ReceiveData(Object object) {
        System.out.println(TAG + " get result: " + object);
        stepProgressBar.setVisibility(View.INVISIBLE);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = RECEIVE_DATA_STATUS;
        // Each reply starts a new list, but the sums below add onto the step, distance, calorie
        // and time fields, which dataRefresh clears.
        lists = new ArrayList<>();
        // The literal "[]" means the server has no records for the date.
        if (object.equals("[]")) {//当天数据为空
            bundle.putInt("resultcode", EMPTY_CODE);
        } else {
            String result = (String) object;
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
                JsonFInfo jsonFInfo;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                    jsonFInfo = new JsonFInfo();
                    String timeStr = jsonObject.getString("time");
                    String stepStr = jsonObject.getString("step");
                    String calorieStr = jsonObject.getString("calorie");
                    String distanceStr = jsonObject.getString("distance");
                    String createTime = jsonObject.getString("create_time");
                    jsonFInfo.setTime(timeStr);
                    //时间格式转换
                    jsonFInfo.setCreate_time(ToolUtil.getDateHm(createTime));
                    jsonFInfo.setCalorie(calorieStr);
                    jsonFInfo.setDistance(distanceStr);
                    // Each value is parsed as a double and cut to an int before being added; for
                    // example "12.7" adds 12.
                    time += (int) Double.parseDouble(timeStr);
                    step += (int) Double.parseDouble(stepStr);
                    calorie += (int) Double.parseDouble(calorieStr);
                    distance += (int) Double.parseDouble(distanceStr);
                    lists.add(jsonFInfo);
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }


            bundle.putInt("resultcode", ENTITY_CODE);
        }

        // Today's server step total becomes the base that phone counts are added to on screen.
        saveStep = step;
        tvTotalStep.setText(step + "");
        msg.setData(bundle);
        handlerUI.sendMessage(msg);
    }


    @Override
    public void LeftButtonClick(HeadLineStepView parent, View leftImage) {
        openDrawer();
    }

    @Override
    public void RightRecordButtonClick(HeadLineStepView parent, View rightImage) {
        System.out.println(TAG + " get record ! ");
        dayStatisticsAction();
    }

    @Override
    public void RightBleButtonClick(HeadLineStepView parent, View rightImage) {
        System.out.println(TAG + " get ble ! ");
    }

    @Override
    public void RightShareButtonClick(HeadLineStepView parent, View rightImage) {
        // shareFlag is cleared in onResume and by shareSelete, and set here, so a tap while a share
        // is under way does nothing.
        if (sp.getValue("shareFlag", "true").equals("false")) {
            sp.setValue("shareFlag", "true");
            if (!ToolUtil.isNetworkConnected(this)) {
                ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
            } else {
                ToolUtil.shareOperation(this, rightImage, ToolUtil.path);
                ToolUtil.shareSelete(this, ToolUtil.path, sp);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // -1 is RESULT_OK and 0 is RESULT_CANCELED; agreeing runs the connect step at once,
            // while refusing leaves a retry for the next tap on the bound area.
            if (resultCode == -1) { //未开启蓝牙情况下点击同意按钮
                tvBoundBle.setText(getResources().getString(R.string.textSearching));
                //重新检测连接
                handlerUI.sendEmptyMessage(Connect_BLE_STATUS);
            } else if (resultCode == 0) {//未开启蓝牙情况下点击取消按钮
                tvBoundBle.setText("请您打开手机蓝牙");
                ToolUtil.showTip(this, "不允许蓝牙开启");
                retryBle = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing shareFlag allows the share button again on each return to this screen.
        sp.setValue("shareFlag", "false");
        System.out.println(TAG + " onResume()...........");
        // Each resume reloads the target and weight and asks the server for today's records again.
        initData();
        //新的一天时清空保存的数据
        if (ToolUtil.compareTime(sp.getValue("saveDay", "2016-01-01"), ToolUtil.getCurrentDateYMD()) > 0) {
            System.out.println("this is an new day !");
            sp.setValue("saveDay", ToolUtil.getCurrentDateYMD());
            sp.setValue("saveDistance", "0");
            sp.setValue("saveCalorie", "0");
            sp.setValue("saveMinute", "0");
            //清空数据库表格数据
            sp.setValue("multiData", "false");
            StepDBUtil stepDBUtil = StepDBUtil.getInstance(this);
            try {
                // The local table of phone sessions is emptied for the new day, and a failure is
                // only logged.
                int num = stepDBUtil.clearAccount();
                System.out.println("clear tabel: " + num);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println(TAG + " onPause()...........");
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println(TAG + " onStop()...........");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println(TAG + " onDestroy()...........");
        // Ends the phone counting loop before finishService drops the thread and stops the step
        // service.
        isStepCounterEnd = true;
        finishService();
        sp.setValue("getLastMsg", "false");
        sp.setValue("counterService", "false");
        sp.setValue("multiData", "false");
    }


    @Override
    public void receive(int code) {
        Message msg = new Message();
        // Code 1 asks for today's list to be reloaded; any other code posts a message with what 0,
        // which no case handles.
        if (code == 1) {
            msg.what = SPORT_DATA_RECEIVE;
        }
        handlerUI.sendMessage(msg);
    }

    @Override
    public void sportSingleData(int year, int month, int day, int hour, int minute, int step, int cal, int distance) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // The year goes under the key "yeare", and sportDataSingle reads it back under that same
        // key.
        bundle.putInt("yeare", year);
        bundle.putInt("month", month);
        bundle.putInt("day", day);
        bundle.putInt("hour", hour);
        bundle.putInt("minute", minute);
        bundle.putInt("step", step);
        bundle.putInt("cal", cal);
        bundle.putInt("distance", distance);
        msg.what = SPORT_DATA_SINGLE_RECEIVE;
        msg.setData(bundle);
        handlerUI.sendMessage(msg);
    }

}
