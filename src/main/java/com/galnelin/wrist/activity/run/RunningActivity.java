/*
 * Runs one outdoor run on an AMap map, from the pre-run weather and GPS check through the live
 * track and statistics to a finish panel that is shared and uploaded. The map calls activate and
 * deactivate to start and stop the AMap location client, and each fix updates myLat and myLng. A
 * main-thread runnable reads those every second and redraws the polyline. A background thread
 * polls the step counter service every 300 ms, updates the elapsed timer and posts to the main
 * handler, which recomputes distance, calories and speed. The first fix's city triggers a weather
 * request, whose callback is parsed and posted back to the same handler.
 */
package com.galnelin.wrist.activity.run;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.activity.run.stepcounter.StepCounterService;
import com.galnelin.wrist.activity.run.stepcounter.StepDetector;
import com.galnelin.wrist.util.LogUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ScreenShot;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.view.HeadLineStatisticsView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the map's LocationSource it owns the location client's lifetime. As a weather listener it
 * gets the raw response text from ToolUtil. All view changes are funnelled to the main thread
 * through handler.
 */
public class RunningActivity extends TitleCommonActivity implements LocationSource,
        AMapLocationListener, View.OnClickListener, HeadLineStatisticsView.OnHeadLeftRightButtonListener, ToolUtil.WeatherListener {

    private static final String TAG = RunningActivity.class.getSimpleName();
    private AMap aMap;
    private MapView mapView;
    /**
     * Wall-clock time of the last back press that showed the exit tip; a second press within 2000
     * ms of it leaves the screen.
     */
    private long exitTime = 0;
    private boolean drawStatus = true;
    /**
     * Created on the main thread, so the drawing runnable posted to it can touch the map directly.
     */
    private Handler handlerBtn = new Handler();
    /**
     * Track points in the order drawOnMap appended them; index 0 is the start marker. The list is
     * never cleared here, so a paused and continued run extends the same line.
     */
    private List<LatLng> listPoint = new ArrayList<LatLng>();
    /**
     * True until the first successful fix; that fix alone triggers the weather request.
     */
    private boolean isFirst = true;
    /**
     * Set only by the satellite listener; startAction refuses to start while it is false.
     */
    private boolean gpsUsable = false;
    private TextView tvGpsUse;
    private TextView tvDivide;
    private TextView tvCurrentTem;
    private TextView tvCurrentWeather;
    private TextView tvAir;
    private TextView tvIfSuit;
    private LinearLayout layGetGpsSignal;
    private LinearLayout layRunStartReady;
    private LinearLayout layRunEnd;
    private LinearLayout layRunBeforeCheck;
    private LinearLayout layRunAirDetail;
    private LinearLayout layRunningDetail;
    private LinearLayout layRunFinish;
    private RelativeLayout layRunFinishShare;
    private LinearLayout layoutRunBg;
    private ImageView ivRunBeforeExpand;
    private boolean isExpand = true; // 是否展开
    /**
     * Becomes true once the drawing runnable has run and false in stopDrawable; while true,
     * startAction ignores the start button.
     */
    private boolean isDrawing = false;
    private Button btnRunEnd;
    /**
     * Latest fix from onLocationChanged; oldLat and oldLng hold the last point appended to the
     * track. Both pairs start at 0.0, so the first real fix always counts as a new point.
     */
    private double myLat, myLng;
    private double oldLat,oldLng;
    private HeadLineStatisticsView headLineViewPrepare;
    private HeadLineStatisticsView headLineViewShare;
    private HeadLineStatisticsView headLineViewRunDetail;
    private SPrefUtil sp;
    /**
     * Static, so it is shared by every instance of this activity. It is set once a line of at
     * least two points is drawn and cleared on finish, and startDrawable makes a new run code only
     * while it is false.
     */
    public static boolean oneDrawStatus = false;

    private TextView tvRunningDistance;
    private TextView tvRunningKilocalorie;
    private TextView tvRunningTime;
    private TextView tvRunningSpeed;
    private TextView tvRunningStep;

    private TextView tvRunningFinishDetailShare;
    private TextView tvRunningDistanceShare;
    private TextView tvRunningKilocalorieShare;
    private TextView tvRunningTimeShare;
    private TextView tvRunningSpeedShare;
    private TextView tvRunningStepShare;

    private ToolUtil toolUtil;
    private Dialog tipsDialog;
    /**
     * Parsed from the "weight" preference and used only as the calorie multiplier.
     */
    private int weight;
    /**
     * timer is elapsed running time in ms across pauses, startTimer is the wall clock at the
     * latest start, and tempTime is the timer value at that start. Example: 60,000 ms run, pause,
     * continue, then 5,000 ms later timer = 60,000 + 5,000 = 65,000.
     */
    private long timer = 0; private long startTimer = 0; private long tempTime = 0;
    /**
     * Loop condition of the polling thread; setting it true on finish or destroy ends that thread
     * within one 300 ms sleep.
     */
    private boolean isStepCounterEnd;
    private int stepLenght;
    private Double distance = 0.0; private int totalStep = 0; private Double calories = 0.0;
    /**
     * shareVelocity keeps the last nonzero speed for the share panel, because velocity drops to 0
     * whenever timer or distance is 0.
     */
    private Double velocity = 0.0; private Double shareVelocity = 0.0;
    private Thread thread;
    private boolean isStart = false;
    private boolean isPause = false;
    private String path;
    private boolean isShareBegin = false;
    /**
     * shareTime keeps the last nonzero timer, since finishing zeroes timer before the share panel
     * is filled. runTime is the HH:mm of the first start and shareEndTime the HH:mm of the finish.
     */
    private long shareBegin; private long shareTime; private String shareEndTime; private String runTime;

    /**
     * Built on the main thread with the activity, so messages from the polling thread and
     * callbacks run here where views may be changed. Codes: 0 refreshes statistics, 1 requests
     * weather for the city, 2 shows parsed weather.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    runRefreshUI();
                    break;
                case 1:
                    System.out.println("get handler action !!!!!");
                    initWeather(city);
                    break;
                case 2:
                    runRefreshWeather();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Recomputes the live statistics from the step counter. Calories = weight × metres × 0.001, so
     * 57 and 2,000 m give 114.00. Speed divides metres by timer in ms times 1,000, so 1,500 m over
     * 600,000 ms shows 2.50.
     */
    private void runRefreshUI() {
        distance = ToolUtil.countDistance(stepLenght); // 即实时距离/米
        System.out.println("get distance :" + distance);
        // A zero timer would divide by zero, and zero distance has nothing to report, so both
        // figures are reset instead.
        if(timer==0 || distance==0) {
            calories = 0.0;
            velocity = 0.0;
        } else {
            calories = weight*distance*0.001;
            shareTime = timer;
            velocity = distance*1000/timer; // 即速度计算的结果为（米/秒）
            shareVelocity = velocity;
        }
        totalStep = ToolUtil.countStep();

        tvRunningDistance.setText(ToolUtil.formatDouble(this, distance));
        tvRunningKilocalorie.setText(String.format("%.2f", calories));
        tvRunningTime.setText(ToolUtil.getFormatTime(timer));
        System.out.println(TAG + " get velocity: " + String.format("%.2f", velocity));
        System.out.println(TAG + " get calorie: " + String.format("%.2f", calories));
        tvRunningSpeed.setText(String.format("%.2f", velocity));
        tvRunningStep.setText("" + totalStep);
    }

    private String city;
    private String hTemp, lTemp, type, aqi;
    private void runRefreshWeather() {
        // Every character but digits and the minus sign is stripped so strings like a label plus a
        // degree sign parse as integers. The average uses integer division, so 27 and 20 show as
        // 23, and 8 and -2 as 3.
        String highT = Pattern.compile("[^0-9-]").matcher(hTemp).replaceAll("");
        String lowT = Pattern.compile("[^0-9-]").matcher(lTemp).replaceAll("");
        // If a temperature string holds no digits, the stripped text is empty and parseInt throws.
        tvCurrentTem.setText("" + (Integer.parseInt(highT) +Integer.parseInt(lowT))/2);
        tvCurrentWeather.setText(type);
        tvAir.setText(ToolUtil.airType(aqi));
        tvIfSuit.setText(ToolUtil.suitRun(this, type));
    }

    /**
     * Fills the share panel with one decimal place, then uploads the run. The start is sent as
     * today's date plus runTime with ":00" seconds. The duration comes from
     * ToolUtil.getDateInterval between that start and the current date-time.
     */
    private void runRefreshShareUI() {
        tvRunningFinishDetailShare.setText(getResources().getString(R.string.textRunUseTime) + " " + ToolUtil.getCurrentDateYMD() + " " + runTime + "-" + shareEndTime);
        tvRunningDistanceShare.setText(String.format("%.1f", distance));
        tvRunningKilocalorieShare.setText(String.format("%.1f", calories));
        tvRunningTimeShare.setText(ToolUtil.getFormatTime(shareTime));
        tvRunningSpeedShare.setText(String.format("%.1f", shareVelocity));
        tvRunningStepShare.setText("" + totalStep);
        ToolUtil.sendSportToServer(getApplicationContext(), sp, "" + calories, ToolUtil.getCurrentDateYMD() + " " + runTime + ":00", "" + distance, ToolUtil.getIMEI(this), "0", "" + totalStep, "" + ToolUtil.getDateInterval(ToolUtil.getCurrentDateYMD() + " " + runTime, ToolUtil.getCurrentDateYMDHMS()), false, true);
    }

    /**
     * Two presses are needed to leave. Example: a press at 10,000 ms shows the tip; a press at
     * 11,500 (1,500 ≤ 2,000) returns to PrepareRunActivity; a press at 12,500 would instead show
     * the tip again and restart the window.
     */
    private void back() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToolUtil.showTip(this, getResources().getString(R.string.textExsitRun));
            exitTime = System.currentTimeMillis();
        } else {
            startActivity(new Intent(this, PrepareRunActivity.class));
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from KitKat (API 19), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentSubView(R.layout.activity_map_run_path, "", getResources().getString(R.string.textTitleDayChart), R.mipmap.back, R.mipmap.icon_share, true);
        mapView = (MapView) findViewById(R.id.amap);
        // MapView needs the activity lifecycle passed on: onCreate here, then onResume, onPause,
        // onSaveInstanceState and onDestroy below.
        mapView.onCreate(savedInstanceState);

        initView();
        initListener();
    }

    private void initView() {
        sp = SPrefUtil.getInstance(this);
        // The null guard keeps setUpMap, and so the location source registration, to a single
        // call.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        stepLenght = ToolUtil.getStepLenght(sp);
        isStepCounterEnd = false;
        isFirst = true;

        toolUtil = new ToolUtil();
        mViewHolder.headLine.setVisibility(View.GONE);

        // The default "57" also replaces an empty stored value; any other non-numeric text makes
        // parseInt throw.
        String wgt = sp.getValue("weight", "57");
        if(wgt.isEmpty()) {
            wgt = "57";
        }
        weight = Integer.parseInt(wgt);

        layoutRunBg = (LinearLayout) findViewById(R.id.layout_run_bg);
        layRunAirDetail = (LinearLayout) findViewById(R.id.layout_run_air_detail);
        layGetGpsSignal = (LinearLayout) findViewById(R.id.layout_get_gps_signal);
        layRunStartReady = (LinearLayout) findViewById(R.id.layout_run_start_ready);
        layRunEnd = (LinearLayout) findViewById(R.id.layout_run_end);
        layRunBeforeCheck = (LinearLayout) findViewById(R.id.layout_run_before_check);
        layRunningDetail = (LinearLayout) findViewById(R.id.layout_running_detail);
        layRunFinish = (LinearLayout) findViewById(R.id.layout_run_finish);
        layRunFinishShare = (RelativeLayout) findViewById(R.id.layout_run_finish_share);

        tvGpsUse = (TextView) findViewById(R.id.tv_gps_use);
        tvDivide = (TextView) findViewById(R.id.tv_divide);
        tvCurrentTem = (TextView) findViewById(R.id.tv_current_tem);
        tvCurrentWeather = (TextView) findViewById(R.id.tv_current_weather);
        tvAir = (TextView) findViewById(R.id.tv_air);
        tvIfSuit = (TextView) findViewById(R.id.tv_if_suit);

        btnRunEnd = (Button) findViewById(R.id.btn_run_end);

        ivRunBeforeExpand = (ImageView) findViewById(R.id.iv_run_before_expand);

        headLineViewPrepare = (HeadLineStatisticsView) findViewById(R.id.run_ready_detail_head);
        headLineViewPrepare.setLeftImage(R.mipmap.back);
        headLineViewPrepare.setText(R.string.textRunTitle);
        headLineViewPrepare.setTextColor(getResources().getColor(R.color.white));

        // Registered here and removed in onDestroy. Its satellite counts decide gpsUsable.
        locMgr = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        locMgr.addGpsStatusListener(statusListener);

        runViewInit();

        // 避免多次点击调动画布
        isDrawing = false;
        // 开一个线程更新信息
        if (thread == null) {
            // Polling thread: every 300 ms, if StepCounterService.FLAG is set, it updates timer
            // off the main thread and posts message 0. While the flag is false it keeps sleeping
            // and looping without posting.
            thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    int temp = 0;
                    while (!isStepCounterEnd) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (StepCounterService.FLAG) {
                            Message msg = new Message();
                            msg.what = 0;//触发第一个Handler 是更新UI
                            if (temp != StepDetector.CURRENT_SETP) {
                                temp = StepDetector.CURRENT_SETP;
                            }
                            if(startTimer!=System.currentTimeMillis()){ // 点击暂停以后重新开始的情况
                                // Adds the time since the latest start to the total saved at that
                                // start. See the timer field for a worked example.
                                timer = tempTime + System.currentTimeMillis()-startTimer;
                            }

                            handler.sendMessage(msg);
                        }
                    }
                }
            };
            thread.start();
        }
    }

    private void runViewInit() {
        tvRunningDistance = (TextView) findViewById(R.id.tv_runing_distance);
        tvRunningKilocalorie = (TextView) findViewById(R.id.tv_running_kilocalorie);
        tvRunningTime = (TextView) findViewById(R.id.tv_running_time);
        tvRunningSpeed = (TextView) findViewById(R.id.tv_running_speed);
        tvRunningStep = (TextView) findViewById(R.id.tv_running_step);
        headLineViewRunDetail = (HeadLineStatisticsView) findViewById(R.id.runing_detail_head);
        headLineViewRunDetail.setLeftImage(R.mipmap.back);
        headLineViewRunDetail.setText(R.string.textRunTitle);
        headLineViewRunDetail.setTextColor(getResources().getColor(R.color.white));

        headLineViewShare = (HeadLineStatisticsView) findViewById(R.id.runing_detail_head_share);
        headLineViewShare.setLeftImage(R.mipmap.back);
        headLineViewShare.setText(R.string.textRunTitle);
        headLineViewShare.setTextColor(getResources().getColor(R.color.white));

        tvRunningFinishDetailShare = (TextView) findViewById(R.id.tv_run_finish_detail_share);
        tvRunningDistanceShare = (TextView) findViewById(R.id.tv_runing_distance_share);
        tvRunningKilocalorieShare = (TextView) findViewById(R.id.tv_running_kilocalorie_share);
        tvRunningTimeShare = (TextView) findViewById(R.id.tv_running_time_share);
        tvRunningSpeedShare = (TextView) findViewById(R.id.tv_running_speed_share);
        tvRunningStepShare = (TextView) findViewById(R.id.tv_running_step_share);
    }

    /**
     * Must run after initView, because toolUtil and the header views used here are created or
     * looked up there.
     */
    private void initListener() {
        toolUtil.setWeatherListener(this);
        headLineViewPrepare.setHeadLeftRightListener(this);
        headLineViewRunDetail.setHeadLeftRightListener(this);
        ((Button) findViewById(R.id.btn_run_start)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_run_back)).setOnClickListener(this);
        btnRunEnd.setOnClickListener(this);
        ((Button) findViewById(R.id.btn_run_pause)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_run_finish_back)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_run_finish_ensure)).setOnClickListener(this);
        ivRunBeforeExpand.setOnClickListener(this);
    }

    /**
     * Runs the HTTP request on its own thread, with the "市" suffix removed from the city name. The
     * result comes back through getWeather.
     */
    private void initWeather(final String cityName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("go to get weather !");
                toolUtil.httpGetForResult(RunningActivity.this, cityName.replace("市", ""));
            }
        }).start();
    }

    /**
     * Fully transparent stroke and fill hide the accuracy circle, leaving only the location icon.
     * setLocationSource(this) makes the map call activate and deactivate. zoomBy(8) raises the
     * zoom eight levels from the current value.
     */
    private void setUpMap() {

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_run_start_location));
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false); // 隐藏默认"定位"按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.moveCamera(CameraUpdateFactory.zoomBy(8));
    }

    /**
     * 启动 StepCounterService
     */
    private void startStepCounterService(){
        // Besides starting the service, this opens a new timing segment: startTimer marks now and
        // tempTime saves the total so far.
        Intent serviceIntent = new Intent(this, StepCounterService.class);
        startService(serviceIntent);
        startTimer = System.currentTimeMillis();
        tempTime = timer;
    }

    /**
     * 停止 StepCounterService
     */
    private void finishStepCounterService() {
        // Readers of the stored coordinate are told there is no new point while counting is
        // stopped.
        sp.setValue("isNewCoordinate", "false");
        Intent serviceIntent = new Intent(this, StepCounterService.class);
        stopService(serviceIntent);
        // isPause is consumed here. A pause keeps the step count and timer; a finish, or any call
        // with isPause false, zeroes both for the next run.
        if(isPause){
            isPause = false;
        } else {
            StepDetector.CURRENT_SETP = 0;
            timer = 0;
            tempTime = 0;
            handler.removeCallbacks(thread);
        }
    }

    // 画起始点的 Marker
    private void drawStart(){
        // Assumes listPoint holds at least one point; drawOnMap calls this only after appending
        // one.
        aMap.addMarker(new MarkerOptions().position(listPoint.get(0)).zIndex(0f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_run_start_location))));
    }

    /**
     * Appends a point only when the fix changed: fixes A, A, B give [A, B], and the second tick is
     * skipped. Each new point clears the map and redraws the whole polyline.
     */
    private void drawOnMap(){
        if (Double.compare(oldLat, myLat) != 0 || Double.compare(oldLng, myLng) != 0) {
            LatLng latLng = new LatLng(myLat, myLng);
            oldLat = myLat;
            oldLng = myLng;
            listPoint.add(latLng);
            aMap.clear();

            drawStart();

            if (listPoint.size() > 1) {
                System.out.println("drawing !!!!!!!!!!!");
                oneDrawStatus = true;
                // The latest coordinate and a new-point flag are stored in preferences for other
                // readers.
                sp.setValue("isNewCoordinate", "true");
                sp.setValue("getLat", String.valueOf(myLat));
                sp.setValue("getLng", String.valueOf(myLng));
                PolylineOptions polylineOptions = new PolylineOptions().addAll(listPoint).color(Color.rgb(9,129,240)).width(8);
                aMap.addMarker(new MarkerOptions().position(listPoint.get(0)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_run_start_location))));
                aMap.addMarker(new MarkerOptions().position(listPoint.get(listPoint.size() - 1)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_run_end_location))));
                aMap.addPolyline(polylineOptions);
                // Re-centres on the newest point but keeps the user's current zoom.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(listPoint.get(listPoint.size() - 1), aMap.getCameraPosition().zoom));
            } else {
                System.out.println("ready to get data !");
            }
        }
    }

    /**
     * Set by activate and cleared by deactivate; while it is null, incoming fixes are ignored.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Called by the map and also directly from onPause, so location updates stop whenever the
        // screen is hidden.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                myLat = amapLocation.getLatitude();
                myLng = amapLocation.getLongitude();
                city = amapLocation.getCity();
                if(isFirst) {
                    isFirst = false;
                    System.out.println("get city: " + city);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
                System.out.println("get lat: " + myLat +" lng: " + myLng);
            } else {
                String errText = getResources().getString(R.string.locateFailure) + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                LogUtil.e(TAG, errText);
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView must save its own state alongside the activity's.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Posting the runnable right away draws the first point at once; after that it repeats every
     * 1000 ms.
     */
    private void startDrawable() {
        System.out.println("drawable run....");
        startStepCounterService();
        drawStatus = false;
        isStart = true;
        if (runTime == null) { // a continued run keeps its start
            runTime = ToolUtil.getCurrentDateHM(); // 记录运动开始时间
        }
        if(!oneDrawStatus) { // 第一次跑步的时候，生成一个随机码
            sp.setValue("runRandomCode", ToolUtil.getStringRandom(15));
        }
        handlerBtn.post(runnable);
    }

    /**
     * Removing the pending runnable stops the once-a-second redraw, and clearing isDrawing lets
     * the start button work again.
     */
    private void stopDrawable() {
        System.out.println("drawable pause....");
        isStart = false;
        isDrawing = false;
        drawStatus = true;
        handlerBtn.removeCallbacks(runnable);
    }

    private void onClickPause() {
        System.out.println("run pause down ....");
        stopDrawable();
    }

    private void onClickContinue() {
        System.out.println("click run continue down ....");
        startDrawable();
    }

    private void onClickStop() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_run_before_expand:
                runBeforeLayoutExpand();
                break;
            case R.id.btn_run_end:
                endAction();
                break;
            case R.id.btn_run_pause:
                pauseAction();
                break;
            case R.id.btn_run_finish_back:
                runFinishBack();
                break;
            case R.id.btn_run_finish_ensure:
                runFinishEnsure();
                break;
            case R.id.btn_run_start:
                startAction();
                break;
            case R.id.btn_run_back:
                back();
                break;
            default:
                break;
        }
    }

    /**
     * Also serves as Continue after a pause, since pauseAction relabels this button. The checks
     * run in order: no drawing already running, network connected, GPS provider enabled, and
     * enough satellites.
     */
    private void startAction() {
        isShareBegin = false;
        if (isDrawing) {
            System.out.println("正在画轨迹！");
        } else {
            if (ToolUtil.isNetworkConnected(this)) {
                if (ToolUtil.isGpsEnable(this)) {
                    layGetGpsSignal.setVisibility(View.VISIBLE);
                    if (gpsUsable) {
                        layRunStartReady.setVisibility(View.INVISIBLE);
                        layRunEnd.setVisibility(View.VISIBLE);
                        layRunBeforeCheck.setVisibility(View.INVISIBLE);
                        layRunningDetail.setVisibility(View.VISIBLE);
                        startDrawable();
                        isPause = false;
                    } else {
                        ToolUtil.showTip(this, getResources().getString(R.string.textGPSRetry));
                    }
                } else {
                    gpsOpenDialog();
                }
            } else {
                ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
            }
        }
    }

    /**
     * Only shows the finish confirmation; nothing stops until runFinishEnsure, and runFinishBack
     * returns to the running panel.
     */
    private void endAction() {
        layRunEnd.setVisibility(View.INVISIBLE);
        layRunFinish.setVisibility(View.VISIBLE);
    }

    /**
     * isPause is set before finishStepCounterService so that call keeps the counts and timer.
     * stopDrawable runs only if the runnable has drawn at least once.
     */
    private void pauseAction() {
        if (isStart) {
            isPause = true;
            layRunEnd.setVisibility(View.INVISIBLE);
            layRunStartReady.setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btn_run_start)).setText(getResources().getString(R.string.textContinue));
            finishStepCounterService();
        }
        if(isDrawing) {
            stopDrawable();
        } else {
            System.out.println("不在画线状态");
        }
    }

    /**
     * Toggles the weather details; the panel starts expanded.
     */
    private void runBeforeLayoutExpand() {
        System.out.println("get expand action!");
        if (isExpand) {
            isExpand = false;
            ivRunBeforeExpand.setImageDrawable(getResources().getDrawable(R.mipmap.icon_run_before_layout_unfold));
            tvDivide.setVisibility(View.INVISIBLE);
            layRunAirDetail.setVisibility(View.GONE);
        } else {
            isExpand = true;
            ivRunBeforeExpand.setImageDrawable(getResources().getDrawable(R.mipmap.icon_run_before_layout_fold));
            tvDivide.setVisibility(View.GONE);
            layRunAirDetail.setVisibility(View.VISIBLE);
        }
    }

    private void runFinishBack() {
        layRunEnd.setVisibility(View.VISIBLE);
        layRunFinish.setVisibility(View.INVISIBLE);
    }

    /**
     * isStepCounterEnd is set first so the polling thread stops before the counters are zeroed.
     * runRefreshShareUI then shows the last computed distance, calories and steps, plus the saved
     * shareTime and shareVelocity. The polling thread is not restarted afterwards.
     */
    private void runFinishEnsure() {
        shareEndTime = ToolUtil.getCurrentDateHM();
        layoutRunBg.setVisibility(View.VISIBLE);
        isStepCounterEnd = true;
        oneDrawStatus = false;
        layRunningDetail.setVisibility(View.INVISIBLE);
        layRunFinish.setVisibility(View.INVISIBLE);
        layRunFinishShare.setVisibility(View.VISIBLE);
        // 填充分享的信息
        headLineViewShare.setRightShareImage(R.mipmap.icon_share);
        headLineViewShare.setHeadLeftRightListener(this);
        isShareBegin = true;
        stopDrawable();
        finishStepCounterService();

        runRefreshShareUI();
    }

    private void gpsOpenDialog() {
        // Opens the system location settings screen and asks the user to enable GPS there.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        ToolUtil.showTip(this, getResources().getString(R.string.textPleaseOpenGPS));
    }

    /**
     * Redraws the track on the main thread and re-posts itself every 1000 ms until stopDrawable or
     * onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isDrawing = true;
            drawOnMap();
            handlerBtn.postDelayed(runnable, 1000);
        }
    };

    private LocationManager locMgr;
    /**
     * 监听Gps状态
     */
    private GpsStatus.Listener statusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            GpsStatus gpsStatus = locMgr.getGpsStatus(null);

            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    int i = gpsStatus.getTimeToFirstFix();
                    System.out.println("GPS 第一次可用  " + i);
                    System.out.println("GPS_EVENT_FIRST_FIX");
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    System.out.println("GPS_EVENT_STOPPED");
                    break;

                // 颗数变化
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Iterable<GpsSatellite> allSatellites = gpsStatus.getSatellites();
                    Iterator<GpsSatellite> iterator = allSatellites.iterator();
                    int count = 0;
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    while (iterator.hasNext() && count < maxSatellites) {
                        count++;
                        iterator.next();
                    }
                    if(count<3){ // 可用性判断、
                        gpsUsable = false;
                        tvGpsUse.setText(getResources().getString(R.string.textGPSDisable));
                        layGetGpsSignal.setVisibility(View.VISIBLE);
                    } else if(count>7){
                        gpsUsable = true;
                        tvGpsUse.setText(getResources().getString(R.string.textGPSUsable));
                        layGetGpsSignal.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };

    // 天气的回调
    @Override
    public void getWeather(String str) {
        System.out.println(TAG + " get weather result: " + str);
        String today = ToolUtil.getDateToday();
        try {
            JSONObject jsonObject = new JSONObject(str);
            String resource = jsonObject.getString("data");
            jsonObject = new JSONObject(resource);
            String getStr = jsonObject.getString("forecast");
            aqi = jsonObject.getString("aqi");

            // 转为 JsonArray
            JSONArray jsonArray = new JSONArray(getStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject job = (JSONObject) jsonArray.opt(i);
                if (job.getString("date").indexOf(today) != -1) {
                    System.out.println("today is: " + today);
                    hTemp = job.getString("high");
                    lTemp = job.getString("low");
                    type = job.getString("type");
                    System.out.println("get h temp: " + hTemp +" type: " + type +" aqi: " + aqi);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No forecast for today: the weather stays as it was shown.
        if (hTemp == null || lTemp == null) {
            return;
        }

        //然后通过一个函数来回调这个handler
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        stepLenght = ToolUtil.getStepLenght(sp);
        sp.setValue("runActivity", "true");
        distance = ToolUtil.countDistance(stepLenght); // 即实时距离/米
        totalStep = ToolUtil.countStep();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        locMgr.removeGpsStatusListener(statusListener);
        statusListener = null;
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        handlerBtn.removeCallbacks(runnable);
        sp.setValue("runActivity", "false");

        sp.setValue("isNewCoordinate", "false");

        isStepCounterEnd = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void LeftButtonClick(HeadLineStatisticsView parent, View leftImage) {
        back();
    }

    @Override
    public void RightRecordButtonClick(HeadLineStatisticsView parent, View rightImage) {

    }

    @Override
    public void RightBleButtonClick(HeadLineStatisticsView parent, View rightImage) {

    }

    @Override
    public void RightShareButtonClick(HeadLineStatisticsView parent, View rightImage) {
        if(sp.getValue("shareFlag", "true").equals("false")) {
            sp.setValue("shareFlag", "true");
            if (!ToolUtil.isNetworkConnected(this)) {
                ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
            } else {
                // 传一个文件路径
                ScreenShot.saveView(this, new File(ToolUtil.path));
                ToolUtil.shareSelete(this, ToolUtil.path, sp);
            }
        }
    }
}
