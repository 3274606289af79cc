/*
 * Drives pairing of the wristband over Bluetooth LE using the shared BleUtil instance. Tapping the
 * search icon starts a rotating animation. If a band is already connected, it asks BleUtil to run
 * its bind step. Otherwise it checks the phone's adapter, asks the user to enable it if needed,
 * and then searches. Bind results come back through BundDeviceResult, which turns each code into a
 * message so that refreshUi handles it on handlerUI. The "bleConnected", "getData" and
 * "deviceAddress" preference keys record the outcome, and a first successful bind also stores the
 * band's address and registers it through JsonUtil.
 */
package com.galnelin.wrist.activity.setting;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.libbluetooth.BleUtil;
import com.galnelin.wrist.util.LogUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.view.HeadLineView;

/**
 * 手环搜索绑定界面
 *
 */
public class SearchMBandActivity extends TitleCommonActivity implements BleUtil.OnBleHandingBindListener {


    /**
     * Message kinds for handlerUI: REFRESHUI carries a bind result code under the "code" key, and
     * Connect_BLE_STATUS runs the connection check in getWristBand.
     */
    private final int REFRESHUI = 1;
    private final int Connect_BLE_STATUS = 4;

    private String deviceAddress;
    /**
     * Set true when BleUtil accepts a bind or search request, and false when a bind request is
     * refused.
     */
    private boolean isBleBusy;
    /**
     * Holds the latest rotate animation and stays null until a search or an automatic bind starts,
     * which is why refreshUi checks it for null before cancelling.
     */
    private Animation animation;
    private BleUtil bleUtil;
    private ImageView ivSearch,ivrotate;
    private TextView tvBoundBle;
    private SPrefUtil sp;
    /**
     * Created with no looper argument while the activity is built, so it runs on the main thread
     * and can update views for results posted from BundDeviceResult.
     */
    private Handler handlerUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESHUI:
                    int code = msg.getData().getInt("code");
                    refreshUi(code);
                    break;
                case Connect_BLE_STATUS:
                    getWristBand();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars need KitKat or later, so older versions keep
        // opaque bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }
        setContentSubView(R.layout.activity_searchmband, getString(R.string.searchMbandTitle), "", R.mipmap.back);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        tvBoundBle = (TextView) findViewById(R.id.tvBoundBle);
        ivrotate = (ImageView) findViewById(R.id.rotate);

        sp = SPrefUtil.getInstance(this);
        bleUtil = BleUtil.getInstance(this);
        // Registers this screen on the BleUtil singleton so that bind results arrive in
        // BundDeviceResult.
        bleUtil.setBleHandingBindListener(this);
        isBleBusy = false;

        //设置手环的状态
        if (!bleUtil.isConnected()) {
            ivSearch.setEnabled(true);
            tvBoundBle.setText(getString(R.string.searchMbandTip1));
        } else {
            ivSearch.setEnabled(false);
            tvBoundBle.setText(getString(R.string.searchMbandTip2));
            String deviceAdress = sp.getValue("deviceAddress", "");

            // A connected band with no address saved in preferences has not finished a bind
            // recorded on this phone, so the bind starts without waiting for a tap.
            if (deviceAdress.equals("") && bleUtil.isConnected()) {
                tvBoundBle.setText(getString(R.string.searchMbandTip3));
                LogUtil.e("ble", "ble======isConnected");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animation = AnimationUtils.loadAnimation(SearchMBandActivity.this,
                                R.anim.search_rotate);
                        ivrotate.setAnimation(animation);
                        animation.start();
                    }

                });
                // If BleUtil refuses the bind request, the link is dropped so the band goes back
                // to the unconnected state and the user can search again.
                if (bleUtil.boundSetting()) {
                    isBleBusy = true;
                } else {

                    isBleBusy = false;
                    bleUtil.doDisConnected();
                }


            }
        }


        // The icon is disabled while a bound band is connected, so this listener acts in the
        // unbound states and after refreshUi re-enables the icon.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animation = AnimationUtils.loadAnimation(SearchMBandActivity.this,
                                R.anim.search_rotate);
                        ivrotate.setAnimation(animation);
                        animation.start();
                    }

                });
                bindWristBand();


            }

        });
    }

    @Override
    public void LeftButtonClick(HeadLineView parent, View leftImage) {
        finish();
    }

    //如果手机蓝牙开启，就连接附近的蓝牙设备
    private void bindWristBand() {
        tvBoundBle.setText(getResources().getString(R.string.textConnecting));
        //如果已连接蓝牙，发起绑定设置，失败则断开连接
        if (bleUtil.isConnected()) {
            LogUtil.e("ble", "ble======isConnected");
            // If the bind request is refused, disconnecting leaves the next tap to take the
            // initBLE path.
            if (bleUtil.boundSetting()) {
                isBleBusy = true;
            } else {

                isBleBusy = false;
                bleUtil.doDisConnected();
            }

        } else {
            initBLE();
        }
    }

    //初始化蓝牙，如果存在且未开启，请求开启
    private void initBLE() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();

        // There are three outcomes: no adapter shows a tip; a disabled adapter launches the system
        // enable request with request code 1; an enabled adapter shows the searching text and
        // posts Connect_BLE_STATUS after 2000 ms.
        if (mBluetoothAdapter == null) {
            // this device does not support Bluetooth
            ToolUtil.showTip(this, "本机没有找到蓝牙硬件或驱动！");
        } else if (!mBluetoothAdapter.isEnabled()) {
            //need to open bluetooth
            tvBoundBle.setText("请您打开手机蓝牙");
            Intent mIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(mIntent, 1);
        } else {
            //directly connect
            tvBoundBle.setText(getResources().getString(R.string.textSearching));
            handlerUI.sendEmptyMessageDelayed(Connect_BLE_STATUS, 2000);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the enable request from initBLE. When the user accepts, the
        // connection check is posted without the 2000 ms delay.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                tvBoundBle.setText(getResources().getString(R.string.textSearching));
                handlerUI.sendEmptyMessage(Connect_BLE_STATUS);
            } else if (resultCode == RESULT_CANCELED) {
                tvBoundBle.setText("请您打开手机蓝牙");
                ToolUtil.showTip(this, "不允许蓝牙开启");
            }

        }

    }

    /**
     * 查询是否连接 点击自动搜索
     */
    private void getWristBand() {
        // A connected band is bound only when "bleConnected" is exactly "false"; a missing value
        // reads as "" and triggers no bind.
        if (bleUtil.isConnected()) {
            System.out.println("getWristBand() ...已经连接，发起登陆请求");
            tvBoundBle.setText(getResources().getString(R.string.textWristbandConnected));
            if (sp.getValue("bleConnected", "").equals("false")) {
                bleUtil.boundSetting();
            }
        } else {
            System.out.println("getWristBand() ...未连接，开始搜索");
            tvBoundBle.setText(getResources().getString(R.string.textSearching));
            startSearchBle();
        }
    }

    /**
     * 搜索ble
     */
    private void startSearchBle() {
        // Both flags are reset before searching, so "bleConnected" only turns "true" again when
        // refreshUi receives bind code 1.
        sp.setValue("bleConnected", "false");
        sp.setValue("getData", "false");
        bleUtil.setActivity(SearchMBandActivity.this);
        // isBleBusy is set only when BleUtil reports that the search actually started.
        if (bleUtil.searchBleDevice()) {
            LogUtil.e("ble", "ble======startSearchBle");
            isBleBusy = true;
        }
    }

    /**
     * Handles bind codes 1, 2 and 3 from BleUtil; any other value leaves the screen unchanged.
     */
    private void refreshUi(int bundstate) {

        switch (bundstate) {
            case 1://绑定成功
                tvBoundBle.setText(getResources().getString(R.string.textBindSuccess));
                sp.setValue("bleConnected", "true");

                //提醒给一个默认值
                String mac = sp.getValue("deviceAddress", "");
                // On a first bind there is no stored address, so it saves the band's address,
                // turns the phone reminder on by default, registers the band through JsonUtil and
                // keeps the screen open. When an address is already stored, it shows a toast and
                // closes.
                if (mac.isEmpty()) {
                    String deviceAddress = bleUtil.getDeviceAddress();
                    sp.setValue("deviceAddress", deviceAddress);
                    sp.setValue("phoneRemind", "true");
                    JsonUtil jsonUtil = new JsonUtil(SearchMBandActivity.this);
                    jsonUtil.bind();

                } else {
                    Toast.makeText(this, getString(R.string.textBindSuccess), Toast.LENGTH_SHORT).show();
                    finish();

                }

                break;
            case 2://绑定失败
                tvBoundBle.setText(getResources().getString(R.string.textBindFail));
                if (animation != null) animation.cancel(); // none while no search or bind ran here
                sp.setValue("bleConnected", "false");
                // Re-enabling the icon after a failure lets the user start another search or bind.
                ivSearch.setEnabled(true);
                break;
            case 3://绑定后连接断开
                tvBoundBle.setText(getResources().getString(R.string.textWristbandDisconnect));
                if (animation != null) animation.cancel();
                sp.setValue("bleConnected", "false");
                // A disconnect after binding leaves the icon enabled, so the user can reconnect
                // from this screen.
                ivSearch.setEnabled(true);
                break;
        }
    }

    @Override
    public void BundDeviceResult(int code) {
        // Passes the code to handlerUI rather than calling refreshUi directly, so the views are
        // changed on the handler's thread.
        System.out.println("get code: " + code);
        Message msg = new Message();
        msg.what = REFRESHUI;
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        msg.setData(bundle);
        handlerUI.sendMessage(msg);
    }

    /**
     * Search failures do not change this screen; only bind result codes update it.
     */
    @Override
    public void searchDeviceFailed() {

    }

    /**
     * Card find results are not used on this screen.
     */
    @Override
    public void cardFindResult(boolean b) {

    }
}
