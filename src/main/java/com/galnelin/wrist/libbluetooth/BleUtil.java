/*
 * Runs the phone side of a BLE wristband link: scanning for the band, connecting, a bind or login
 * handshake, writing commands, and decoding what the band sends back. One shared instance wraps
 * CsBtUtil and registers itself as its listener, so scan results, connection, write-completion and
 * notification callbacks all arrive here. Each outgoing Frame is split into chunks queued in
 * listOfFrameTemp; one chunk is written at a time and afterDataSend advances the queue. Incoming
 * packets are reassembled in BtData, acknowledged, and routed by command id and key to sport,
 * sleep, bind and login handlers, whose outcome reaches OnBleHandingBindListener as code 1, 2 or
 * 3. setActivity and setBleHandingBindListener must be called before scanning, because most
 * callbacks use the listener without a null check.
 */
package com.galnelin.wrist.libbluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galnelin.wrist.libbluetooth.model.bt.BtData;
import com.galnelin.wrist.libbluetooth.model.bt.CsDevice;
import com.galnelin.wrist.libbluetooth.model.frame.Frame;
import com.galnelin.wrist.libbluetooth.model.frame.FrameIllegalException;
import com.galnelin.wrist.libbluetooth.util.BytesUtil;
import com.galnelin.wrist.libbluetooth.util.CsBtUtil;
import com.galnelin.wrist.libbluetooth.util.baiduBtCommandOfNFC.baiduBtCoomand;
import com.galnelin.wrist.model.handler.CommonHandler;
import com.galnelin.wrist.model.handler.DefaultHandler;
import com.galnelin.wrist.model.json.JsonInfo;
import com.galnelin.wrist.util.LogUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonPostRunnable;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.util.thread.ThreadUtil;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class BleUtil implements CsBtUtil.OnBluetoothListener {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static BleUtil instance;

    private CsBtUtil csBtUtil = null;

    /**
     * Delay in milliseconds between the connection callback and the bind or login request, used by
     * the Timer in BundDevice.
     */
    public static final int BLEDELAYTIME = 200;

    /**
     * Static, so the context given to the first getInstance call is kept by the class and used for
     * starting activities, reading preferences and parsing data.
     */
    private static Context mcontext;

    /**
     * Host activity passed to the network request in broadcastData; it must be set before a scan
     * finds the band.
     */
    private Activity mactivity;

    /**
     * 保存当前是否是处于搜索状态
     */
    private boolean isSearching;

    /**
     * 状态描述当前周期
     */

    private boolean isCycleOver;
    private int bleOperationTypeForCard;
    /**
     * Sequence id of the most recently written frame; an ACK header is accepted only when its id
     * matches this value.
     */
    private byte[] seqid;
    /**
     * Sequence id of the last bind or login frame, so an error reply to that frame can be told
     * apart from other errors.
     */
    private byte[] seqbound;
    /**
     * True from sending a bind or login frame until an ACK header for the open request arrives.
     */
    private boolean isBundSend;
    /**
     * 保存当前蓝牙设备的绑定状态
     */
    private boolean isBunded;

    /**
     * Set once the bind timer has been scheduled for the current connection; searchBleDevice
     * clears it, so each new scan allows one scheduled bind.
     */
    private boolean isBundSet;

    /**
     * Cached preference value; analyticData handles replies only when it is non-empty.
     */
    private String synchronousUpdate;

    /**
     * Write characteristic handed over by the connection callback; every command is written to it,
     * and commands are skipped while it is null.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;

    /**
     * Result of the last writeCharacteristic call; false means the write was refused, so the head
     * chunk is still pending and is written again on the next chance.
     */
    private boolean isSendSuccess;

    /**
     * Chunks waiting to go out, head first; the head stays in the list until its write is
     * confirmed in afterDataSend. Access is synchronized on the list because commands come both
     * from callers and from the bind Timer thread as well as from Bluetooth callbacks.
     */
    private LinkedList<byte[]> listOfFrameTemp;

    private SPrefUtil sp;

    /**
     * Band taken from the last matching scan result; connectBLE and getDeviceAddress read its
     * address, so they need a prior match in broadcastData.
     */
    private CsDevice device;

    private OnBleHandingBindListener bleHandingBindListener;

    /**
     * Reassembles a reply that spans several notifications.
     */
    private BtData mBtData;

    /**
     * Alarm settings read from preferences by getAlarm: a raw bit string and an hour and minute
     * for each of the two alarms.
     */
    private String sbDateVal1;
    private String sbDateVal2;
    private int hour1;
    private int mins1;
    private int hour2;
    private int mins2;

    public void setActivity(Activity activity) {
        this.mactivity = activity;
    }

    private BleUtil() {
    }

    private BleUtil(Context context) {
        mcontext = context;
        isSearching = false;
        // isCycleOver starts true: no request is waiting for its ACK.
        isCycleOver = true;
        isBunded = false;
        this.csBtUtil = CsBtUtil.getInstance(context);
        // Registered once here, so every CsBtUtil callback reaches this single instance.
        this.csBtUtil.setBluetoothListener(this);
        listOfFrameTemp = new LinkedList<byte[]>();
        mBtData = new BtData();
        sp = SPrefUtil.getInstance(context);
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static BleUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BleUtil(context);
        }
        return instance;
    }

    /**
     * 用于搜索手环，搜索到手环后，就进行json请求，后台查询mac地址，如果绑定，则连接蓝牙
     */
    public boolean searchBleDevice() {
        // Starts a scan, or asks the user to turn Bluetooth on when the adapter is off and no scan
        // is running. Returns isSearching, which is still false after the enable request and true
        // once a scan has started. Clearing isBundSet lets the next connection schedule a fresh
        // bind.
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled() && !isSearching) {
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mcontext.startActivity(enabler);
        } else {
            boolean flag = csBtUtil.startSearching();
            isBundSet = false;
            LogUtil.e("BleUtil", "ble=====开始搜索：" + flag);
            if (flag) {
                isSearching = true;
            }
        }
        return isSearching;
    }

    public boolean isConnected() {
        return csBtUtil.isConnected();
    }

    public void doDisConnected() {
        csBtUtil.disconnectBTDevice();
    }


    /**
     * 此方法用于登陆和绑定之后，蓝牙的连接
     */
    public boolean connectBLE() {
        // True when already connected, or when a connect to the stored band's address was
        // accepted; device must already be set by broadcastData. The write characteristic needed
        // for commands arrives later through didConnectedGetWriteNotifyCharacteristic.
        boolean flag = false;
        if (!csBtUtil.isConnected()) {
            if (device.getBtMac() != null) {
                if (csBtUtil.connectBTDevice(device.getBtMac())) {
                    flag = true;
                }
            }
        } else {
            flag = true;
        }
        return flag;
    }

    public void setBleHandingBindListener(
            OnBleHandingBindListener bleHandingBindListener) {
        this.bleHandingBindListener = bleHandingBindListener;

    }


    /**
     * @param data 构造APDU协议（F0-F3中L2）
     */
    private void writeApduToDevice(byte[] data) {
        // Wraps raw bytes in an APDU command frame and queues it; a frame that cannot be built is
        // only logged and nothing is sent.
        try {
            Frame mFrame = baiduBtCoomand.writeAPDU(data);
            this.writeApduToDevice(mFrame);
        } catch (FrameIllegalException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * @param frame 构造中F0-F3
     */
    private void writeApduToDevice(final Frame frame) {
        // Takes the frame's chunks from getSpecialFrame, appends them to the send queue and writes
        // the head when the link is idle; every frame written, acknowledgements included, replaces
        // seqid and marks a request as open. Example: a frame of 3 chunks into an empty queue
        // makes the size 3, so chunk 1 is written here and afterDataSend sends chunks 2 and 3.
        LogUtil.e("ble", "ble==========writeApduToDevice++frame" + frame);
        if (frame != null) {
            isCycleOver = false;
            seqid = frame.getL1Info().getSeqId();
            // A frame with no chunks leaves the queue untouched, though seqid and isCycleOver have
            // already been changed.
            byte[][] tmp = frame.getSpecialFrame();
            int lenth = tmp.length;
            LogUtil.e("ble", "ble====writeApduToDevice(frame):lenth:" + lenth);
            if (lenth > 0) {
                synchronized (listOfFrameTemp) {
                    for (int i = 0; i < lenth; i++) {
                        listOfFrameTemp.add(tmp[i]);
                    }
                    LogUtil.e("ble", "listOfFrameTemp.size() :" + listOfFrameTemp.size());
                    // The queue is only empty when nothing is in flight, so its size equals the
                    // chunk count just added only then; in that case the first chunk is written
                    // here. So is the head when its last write was refused, for then no callback
                    // comes. Otherwise afterDataSend is already draining the queue and will reach
                    // these chunks in order.
                    if (listOfFrameTemp.size() == lenth || !isSendSuccess) {
                        isSendSuccess = csBtUtil.writeCharacteristic(mWriteCharacteristic, listOfFrameTemp.getFirst());
                        LogUtil.e("ble", "blesend:" + BytesUtil.bytesToHexString(listOfFrameTemp.getFirst()) + "发送结果：" + isSendSuccess);
                        LogUtil.e("ble", "ble发送第一条数据" + listOfFrameTemp.size());
                    }
                }
            }
        }
    }


    /**
     * @return 调用绑定
     */
    public boolean boundSetting() {
        // Sends login when a band address is stored in preferences and bind otherwise; only the
        // bind path sets boundFlag, so only a bind gets one automatic resend after an error reply.
        // Returns true once the frame is queued, false when not connected, when the characteristic
        // is missing or when the frame cannot be built.
        boolean flag = false;
        LogUtil.e("ble", "mWriteCharacteristic:" + mWriteCharacteristic);
        LogUtil.e("ble", "isConnected:" + csBtUtil.isConnected());
        if (mWriteCharacteristic != null && csBtUtil.isConnected()) {
            byte[] data = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            try {
                Frame boundFrame = null;
                String deviceAddress = sp.getValue("deviceAddress", "");
                if (!deviceAddress.equals("") && deviceAddress != null) {
                    System.out.println("手环已经绑定，用户登陆请求");
                    boundFrame = baiduBtCoomand.loginCommand(data);
                } else {
                    boundFlag = true;
                    System.out.println("手环未绑定，绑定用户请求");
                    boundFrame = baiduBtCoomand.bindCommand(data);

                }
                seqid = boundFrame.getL1Info().getSeqId();
                // seqbound keeps this id so returnDataFromDevice can match an error reply to the
                // bind even after later frames have changed seqid.
                seqbound = seqid;
                isBundSend = true;
                this.writeApduToDevice(boundFrame);
                flag = true;
            } catch (FrameIllegalException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }


    /***
     *  发送同步数据请求
     */
    public boolean synchronizationSetting() {
        // Queues the sync request with the one-byte payload 1. Unlike boundSetting it leaves
        // seqbound alone, so a bind resend is still matched to the earlier bind. Returns false
        // when not connected or no write characteristic is known.
        boolean flag = false;
        LogUtil.e("ble", "mWriteCharacteristic:" + mWriteCharacteristic);
        LogUtil.e("ble", "isConnected:" + csBtUtil.isConnected());
        if (mWriteCharacteristic != null && csBtUtil.isConnected()) {
            byte[] data = {1};
            try {
                System.out.println("手环已经登陆，用户同步数据请求!");
                Frame frame = baiduBtCoomand.synchronizationCommand(data);
                seqid = frame.getL1Info().getSeqId();
                this.writeApduToDevice(frame);
                flag = true;
            } catch (FrameIllegalException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }


    /***
     *  设置手环提醒，该提醒是来电提醒
     */
    public void phoneRemid(byte type) {
        // Queues a call-reminder setting of the given type; writeApduToDevice copies the frame's
        // sequence id into seqid, so no separate assignment is needed here. Nothing is sent while
        // disconnected.
        LogUtil.e("ble", "setTime() mWriteCharacteristic:" + mWriteCharacteristic);
        LogUtil.e("ble", "setTime() isConnected:" + csBtUtil.isConnected());
        if (mWriteCharacteristic != null && csBtUtil.isConnected()) {
            try {
                Frame frame = baiduBtCoomand.setPhoneRemind(type);
                LogUtil.e("ble", "setTime() get seq id:" + seqid);
                this.writeApduToDevice(frame);
            } catch (FrameIllegalException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 向手环写入当前时间
     */
    private void setTime() {
        // Writes the phone's current local time to the band; called after a bind or login
        // succeeds.
        LogUtil.e("ble", "setTime() mWriteCharacteristic:" + mWriteCharacteristic);
        LogUtil.e("ble", "setTime() isConnected:" + csBtUtil.isConnected());
        if (mWriteCharacteristic != null && csBtUtil.isConnected()) {
            byte[] data = currentTimeBytes();
            try {
                Frame frame = baiduBtCoomand.setTimeCommand(data);
                seqid = frame.getL1Info().getSeqId();
                LogUtil.e("ble", "setTime() get seq id:" + seqid);
                this.writeApduToDevice(frame);
            } catch (FrameIllegalException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * @return 当前时间按位打包成的4个字节
     */
    private byte[] currentTimeBytes() {
        // Packs year, month, day, hour, minute and second into 6+4+5+5+6+6 = 32 bits, read 8 at a
        // time into the 4 returned bytes. Calendar.MONTH counts from 0, hence month + 1; the year
        // keeps its last two digits, e.g. 2024 % 100 = 24, which fits 6 bits (at most 63).
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        StringBuffer buf = new StringBuffer();
        System.out.println("get time: " + year % 100 + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute + ":" + second);
        String bits = new StringBuffer(ToolUtil.getBinary(year % 100, 6))
                .append(ToolUtil.getBinary(month + 1, 4))
                .append(ToolUtil.getBinary(day, 5))
                .append(ToolUtil.getBinary(hour, 5))
                .append(ToolUtil.getBinary(minute, 6))
                .append(ToolUtil.getBinary(second, 6)).toString();
        byte[] bytes = new byte[4];
        String temp = "";
        int index = 0;
        // Each 8-character slice is parsed base 2 and narrowed to a byte, e.g. "10101010" is 170
        // and is stored as -86. The bit string must be exactly 32 characters long for the 4-byte
        // array.
        for (int i = 0; i < bits.length(); i = i + 8) {
            temp = bits.substring(i, i + 8);
            bytes[index++] = (byte) Integer.parseInt(temp, 2);
        }

        return bytes;
    }


    /***
     * @param id 设置闹钟
     */
    public void setAlarm(int id) {
        // Builds the alarm payload for id 1, 2 or 3 with getAlarm and queues it; nothing is sent
        // while disconnected.
        LogUtil.e("ble", "setTime() mWriteCharacteristic:" + mWriteCharacteristic);
        LogUtil.e("ble", "setTime() isConnected:" + csBtUtil.isConnected());
        if (mWriteCharacteristic != null && csBtUtil.isConnected()) {
            byte[] data = getAlarm(id);
            try {
                Frame frame = baiduBtCoomand.setAlarmCommand(data);
                seqid = frame.getL1Info().getSeqId();
                LogUtil.e("ble", "setAlarm() get seq id:" + seqid);
                Log.e("asd", "setAlarm() get seq id:" + seqid);
                this.writeApduToDevice(frame);
            } catch (FrameIllegalException e) {
                e.printStackTrace();
            }
        }
    }


    /***
     * @param id 获取闹钟
     */
    private byte[] getAlarm(int id) {
        // Reads alarm settings from preferences and packs them with today's date. Each alarm is
        // 6+4+5+5+6 bits of date and time, a 3-bit alarm number, 4 zero bits and the stored
        // sbDateVal string: 33 bits plus that string, so a 5-byte alarm needs a 7-character
        // string. Id 3 puts both alarms one after the other into 10 bytes.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String temp = "";
        String bits = null;
        byte[] bytes = null;
        // Only ids 1, 2 and 3 build a bit string; for any other id bits stays null when the
        // packing loop runs.
        if (id == 1) {

            sbDateVal1 = sp.getValue("sbDateVal1", "");
            // The hour and minute preferences must hold decimal integers, or Integer.parseInt
            // throws NumberFormatException.
            hour1 = Integer.parseInt(sp.getValue("hour1", ""));
            mins1 = Integer.parseInt(sp.getValue("mins1", ""));

            // The 3-bit field carries the alarm number, 1 here and 2 for the second alarm.
            bits = new StringBuffer(ToolUtil.getBinary(year % 100, 6))
                    .append(ToolUtil.getBinary(month + 1, 4))
                    .append(ToolUtil.getBinary(day, 5))
                    .append(ToolUtil.getBinary(hour1, 5))
                    .append(ToolUtil.getBinary(mins1, 6))
                    .append(ToolUtil.getBinary(1, 3))
                    .append(ToolUtil.getBinary(0, 4))
                    .append(sbDateVal1).toString();
            bytes = new byte[5];
        }
        if (id == 2) {
            sbDateVal2 = sp.getValue("sbDateVal2", "");
            hour2 = Integer.parseInt(sp.getValue("hour2", ""));
            mins2 = Integer.parseInt(sp.getValue("mins2", ""));
            bits = new StringBuffer(ToolUtil.getBinary(year % 100, 6))
                    .append(ToolUtil.getBinary(month + 1, 4))
                    .append(ToolUtil.getBinary(day, 5))
                    .append(ToolUtil.getBinary(hour2, 5))
                    .append(ToolUtil.getBinary(mins2, 6))
                    .append(ToolUtil.getBinary(2, 3))
                    .append(ToolUtil.getBinary(0, 4))
                    .append(sbDateVal2).toString();

            bytes = new byte[5];
        }

        if (id == 3) {

            sbDateVal1 = sp.getValue("sbDateVal1", "");
            hour1 = Integer.parseInt(sp.getValue("hour1", ""));
            mins1 = Integer.parseInt(sp.getValue("mins1", ""));

            sbDateVal2 = sp.getValue("sbDateVal2", "");
            hour2 = Integer.parseInt(sp.getValue("hour2", ""));
            mins2 = Integer.parseInt(sp.getValue("mins2", ""));

            bits = new StringBuffer(ToolUtil.getBinary(year % 100, 6))
                    .append(ToolUtil.getBinary(month + 1, 4))
                    .append(ToolUtil.getBinary(day, 5))
                    .append(ToolUtil.getBinary(hour1, 5))
                    .append(ToolUtil.getBinary(mins1, 6))
                    .append(ToolUtil.getBinary(1, 3))
                    .append(ToolUtil.getBinary(0, 4))
                    .append(sbDateVal1)

                    .append(ToolUtil.getBinary(year % 100, 6))
                    .append(ToolUtil.getBinary(month + 1, 4))
                    .append(ToolUtil.getBinary(day, 5))
                    .append(ToolUtil.getBinary(hour2, 5))
                    .append(ToolUtil.getBinary(mins2, 6))
                    .append(ToolUtil.getBinary(2, 3))
                    .append(ToolUtil.getBinary(0, 4))
                    .append(sbDateVal2).toString();

            bytes = new byte[10];
        }

        // 每8位二进制转成一个字节
        int index = 0;
        // Same slicing as currentTimeBytes; bits needs 8 characters per byte of the array, 40 for
        // ids 1 and 2 and 80 for id 3.
        for (int i = 0; i < bits.length(); i = i + 8) {
            temp = bits.substring(i, i + 8);
            bytes[index++] = (byte) Integer.parseInt(temp, 2);
        }

        return bytes;
    }


    /**
     * 用于处理返回出来的数据
     *
     * @param indata
     */
    private void returnDataFromDevice(byte[] indata) {
        // Handles one notification. While a multi-packet reply is being assembled, the packet is
        // appended first. Otherwise a packet starting with Frame.MAGIC is read as a header: byte 1
        // is the flag, bytes 2 and 3 the payload length, bytes 6 and 7 the sequence id. A length
        // of 0 is a status reply to the request in seqid; a data header starts a new reply in
        // mBtData.
        LogUtil.e("ble", "blereceived=:" + BytesUtil.bytesToHexString(indata));
        if (!mBtData.isDataComplete() && mBtData.setData(indata, 0)) {
            analyticData(mBtData.getData());
        } else {
            if (indata[0] == Frame.MAGIC) {
                int lenth = BytesUtil.bytesToInt(BytesUtil.subBytes(indata, 2, 2));
                byte errFlag = indata[1];
                byte[] mSeqId = BytesUtil.subBytes(indata, 6, 2);

                // Length 0 and a packet exactly Frame.HEADER_LEN long is a bare status reply; both
                // the ACK and the error path close the open request by setting isCycleOver.
                if (lenth == 0 && indata.length == Frame.HEADER_LEN) {
                    if (errFlag == Frame.FLAG_ACK && BytesUtil.matchbytes(mSeqId, seqid)) {
                        if (isBundSend) {
                            isBundSend = false;
                            LogUtil.e("ble", "ble 绑定响应====注意有时候没数据返回！");
                        }
                        isCycleOver = true;

                    } else {
                        LogUtil.e("ble", "ble 蓝牙响应，蓝牙返回不成功的响应");
                        isCycleOver = true;

                        //处理蓝牙返回出来信息，根据序列号来匹配操作类型
                        if (errFlag == Frame.FLAG_ERROR && BytesUtil.matchbytes(mSeqId, seqbound) && boundFlag) {
                            LogUtil.e("ble", (seqbound == mSeqId) + "");
                            LogUtil.e("ble", boundFlag + "");
                            boundSetting();
                            boundFlag = false;
                        } else {
                            LogUtil.e("ble", "else-------------2");
                            bleHandingBindListener.BundDeviceResult(2);
                        }
                    }
                } else if (lenth > 0) {

                    //处理蓝牙返回的正常信息
                    if (errFlag == Frame.FLAG_DATA && mBtData.isDataComplete()) {
                        mBtData.clearData();
                        if (mBtData.setData(indata, lenth)) {
                            analyticData(mBtData.getData());
                        }
                    }
                }
            }
        }

    }


    /**
     * @param data 处理蓝牙返回的信息
     */
    private void analyticData(byte[] data) {
        //首先判断需不需要同步更新数据
        synchronousUpdate = sp.getValue("synchronousUpdate", "");
        // Every complete reply is first acknowledged to the band, then routed by command id and
        // key: id 0x05 with key 0x02, 0x08, 0x05 or 0x03 goes to the sport, sync, sleep-setting or
        // sleep handler; id 0x03 with key 0x02 or 0x04 goes to the bind or login handler; other
        // pairs are only acknowledged. While the synchronousUpdate preference is unset or empty,
        // nothing is done, not even the acknowledgement.
        if (!synchronousUpdate.isEmpty()) {
            LogUtil.e("BleUtil", "analyticData:" + BytesUtil.bytesToHexString(data));
            Frame mframe;
            try {
                mframe = Frame.constructFram(data);
                if (mframe != null) {

                    //返回真正的协议信息
                    ResponseToDevice(mframe, false);

                    //处理手环返回来的运动信息
                    if (mframe.getL2Info().getCommonId() == 0x05
                            && mframe.getL2Info().getKey() == 0x02) {
                        sportsAnalytic(mframe);
                    }
                    //处理手环返回来的同步信息
                    else if (mframe.getL2Info().getCommonId() == 0x05
                            && mframe.getL2Info().getKey() == 0x08) {
                        synchronizationBack(mframe);

                    } else if (mframe.getL2Info().getCommonId() == 0x05
                            && mframe.getL2Info().getKey() == 0x05) {
                        sleepSetBack(mframe);

                    } else if (mframe.getL2Info().getCommonId() == 0x05
                            && mframe.getL2Info().getKey() == 0x03) {
                        //手环返回来的睡眠信息
                        sleepAnalytic(mframe);
                    }
                    //处理绑定返回信息
                    else if (mframe.getL2Info().getCommonId() == 0x03
                            && mframe.getL2Info().getKey() == 0x02) {
                        HandleFramForBundBack(mframe);
                    }
                    //登陆用户返回
                    else if (mframe.getL2Info().getCommonId() == 0x03
                            && mframe.getL2Info().getKey() == 0x04) {
                        Log.e("asd", "----------------------1");
                        loginFramForBundBack(mframe);
                    }
                } else {
                    LogUtil.e("ble", "ble啊 啊啊   我是空的！！！！！！！！！！！");
                }
            } catch (FrameIllegalException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * @param mframe 处理手环返回来的运动信息
     */

    private void sportsAnalytic(Frame mframe) {

        // The hex form of the payload is turned into a bit string and parsed on a new thread, so
        // the Bluetooth callback returns without waiting; sleep data, by contrast, is parsed
        // inline.
        String str = BytesUtil.bytesToHexString(mframe.getL2Info().getValue());

        System.out.println("BleUtil get value: " + str
                + " lenght: " + mframe.getL2Info().getValueLen());
        new Thread(new Runnable() {
            public void run() {
                ToolUtil.sportsDataAnalytic(mcontext, sp,
                        ToolUtil.hexString2binaryString(str));
            }
        }).start();
    }

    /**
     * Runs the sport parser on a fixed sample payload, with no band involved.
     */
    public void testSport() {
        String str = "2073000508caeb80dd9a045a08f3d28167c607300912cab1077f0523092a9c80cc1503c009493a0058e501b8";
        ToolUtil.sportsDataAnalytic(mcontext, sp,
                ToolUtil.hexString2binaryString(str));
    }

    /**
     * Runs the sleep parser on a fixed sample payload, with no band involved.
     */
    public void testSleep() {
        String str = "20620005079e000307a0000207a2000307c4000207ce0001";
        ToolUtil.sleepDataFormat(mcontext, sp,
                ToolUtil.hexString2binaryString(str));
    }

    /**
     * Sends a real sync request; it needs a live connection.
     */
    public void testSynchronization() {
        this.synchronizationSetting();
    }

    /**
     * @param mframe 处理手环返回来的睡眠设置信息
     */

    private void sleepSetBack(Frame mframe) {
        // Parses the sleep-setting reply inline on the callback thread.
        String str = BytesUtil.bytesToHexString(mframe.getL2Info().getValue());
        ToolUtil.sleepSetBack(mcontext, sp,
                ToolUtil.hexString2binaryString(str));

    }

    /**
     * @param mframe 处理手环返回来的同步信息
     */

    private void synchronizationBack(Frame mframe) {
        // Only logs the sync reply; the first println prints the array's object reference, the
        // second its hex form.
        System.out.println("get synchronization value: " + mframe.getL2Info().getValue());
        String str = BytesUtil.bytesToHexString(mframe.getL2Info().getValue());
        System.out.println("get synchronization: " + str);

    }


    /**
     * @param mframe 处理手环返回来的睡眠信息
     */
    private void sleepAnalytic(Frame mframe) {
        // Same hex-to-bits conversion as sportsAnalytic, but run on the calling thread.
        String str = BytesUtil.bytesToHexString(mframe.getL2Info().getValue());
        System.out.println("BleUtil get value: " + str
                + " lenght: " + mframe.getL2Info().getValueLen());
        ToolUtil.sleepDataFormat(mcontext, sp,
                ToolUtil.hexString2binaryString(str));
    }

    /**
     * @param mframe 处理handing返回来的信息
     */
    private void HandleFramForBundBack(Frame mframe) throws FrameIllegalException {
        // A one-byte value 0x00 means the bind was accepted: the time is written, the band address
        // stored under "mac" and code 1 reported; 0x01 reports code 2; any other value changes
        // nothing. setTime runs first, so its frame is queued before the listener reacts.
        if (BytesUtil.matchbytes(mframe.getL2Info().getValue(), new byte[]{0x00})) {
            setTime();
            System.out.println("------------------ BleUtil get mac: " + device.getBtMac());
            sp.setValue("mac", device.getBtMac());
            bleHandingBindListener.BundDeviceResult(1);
            isBunded = true;
        } else if (BytesUtil.matchbytes(mframe.getL2Info().getValue(), new byte[]{0x01})) {
            isBunded = false;
            bleHandingBindListener.BundDeviceResult(2);
        }
    }

    /**
     * @param mframe 处理handing返回来的信息
     */
    private void loginFramForBundBack(Frame mframe) throws FrameIllegalException {
        // Same handling for a login reply, except that the band address is not stored again.
        if (BytesUtil.matchbytes(mframe.getL2Info().getValue(), new byte[]{0x00})) {
            setTime();
            Log.e("asd", "----------------------2");
            System.out.println("------------------ BleUtil get mac: " + device.getBtMac());
            bleHandingBindListener.BundDeviceResult(1);
            isBunded = true;
        } else if (BytesUtil.matchbytes(mframe.getL2Info().getValue(), new byte[]{0x01})) {
            isBunded = false;
            bleHandingBindListener.BundDeviceResult(2);
        }
    }


    /**
     * @param mframe 给手环返回回执信息
     */
    private void ResponseToDevice(Frame mframe, boolean iserror) throws FrameIllegalException {
        // Builds the acknowledgement for a received frame, echoing its sequence id as an int, and
        // sends it through the same chunk queue as commands; this also makes seqid the id of the
        // acknowledgement.
        Frame respond = Frame.responseFrame(false, (short) 0, BytesUtil.bytesToInt(mframe.getL1Info().getSeqId()));
        this.writeApduToDevice(respond);
    }

    /**
     * 释放资源用于停止蓝牙搜索，扫描
     */
    public void releaseBleResourse() {

        // Disconnects when connected, then closes the GATT client in either case.
        if (isConnected()) {
            csBtUtil.disconnectBTDevice();
            Log.e("asd", "isConnected():" + isConnected());
        }
        csBtUtil.closeBluetoothGatt();
        System.out.println("释放蓝牙资源!");
    }

    /**
     * Schedules boundSetting BLEDELAYTIME ms later on a one-shot Timer thread and returns whether
     * the link was up when scheduling, not whether the bind was sent.
     */
    public boolean BundDevice() {
        boolean isConnected = csBtUtil.isConnected();
        if (isConnected) {
            // 定时器发送绑定请求，防止回调后数据没有准备完成
            Timer mtimer = new Timer();
            TimerTask mtimertask = new TimerTask() {
                @Override
                public void run() {
                    LogUtil.e("ble", "ble===============发送绑定指令");
                    boundSetting();
                    mtimer.cancel(); // one task: the timer's thread ends with it
                }
            };
            mtimer.schedule(mtimertask, BLEDELAYTIME);
        }
        return isConnected;

    }

    /**
     * 获取当前绑定的手环地址
     */

    public String getDeviceAddress() {
        // Needs device to be set by a matching scan result.
        return device.getBtMac();
    }


    /********************** 蓝牙 **********************/
    @Override
    public void broadcastData(CsDevice device, byte[] data) {
        // Accepts a scan result only while searching, with the expected band name, and with either
        // no stored band address or the same one. It then stops the scan, keeps the device, posts
        // a find-bind query for its address with JsonDefaultRecive as the reply handler, asks
        // JsonUtil for the same lookup and connects.
        String sba = sp.getValue("deviceAddress", "");

        if (isSearching && device.getBtName().equals("M-Band")
                && (sba.isEmpty() || sba.equals(device.getBtMac()))) {
            csBtUtil.stopSearching();
            isSearching = false;
            this.device = device;

            String token = sp.getValue("token", "");

            JsonInfo info = new JsonInfo();
            info.setToken(token);
            info.setMac(device.getBtMac());

            // Looper.prepare gives this callback thread a message queue so the handler can be
            // built on it; Looper.loop then dispatches replies and does not return until this
            // looper quits, so the lines after it wait for that.
            Looper.prepare();
            DefaultHandler handler = new DefaultHandler(mactivity,
                    false);
            handler.setOnReciveLisenter(new JsonDefaultRecive());
            ThreadUtil
                    .executeThread(new JsonPostRunnable(mactivity,
                            handler, info, JsonInfo.ACTION_FINDBIND,
                            null));
            Looper.loop();

            JsonUtil jsdata = new JsonUtil(mactivity);
            jsdata.findBind(device.getBtMac());

            if (!connectBLE()) {
                // Code 3 tells the listener the connect attempt could not start.
                this.bleHandingBindListener.BundDeviceResult(3);
            }
        }
    }

    /**
     * 蓝牙是否连接成功回调
     */

    @Override
    public void didConnectedGetWriteNotifyCharacteristic(
            BluetoothGattCharacteristic notify, BluetoothGattCharacteristic write) {
        // The write characteristic is stored before BundDevice so the delayed boundSetting finds
        // it. Only the first connection after a scan schedules the bind; a later connection, or a
        // link already down by then, reports code 3.
        mWriteCharacteristic = write;
        if (!isBundSet && BundDevice()) {
            isBundSet = true;
        } else {
            bleHandingBindListener.BundDeviceResult(3);
            LogUtil.e("ble", "ble===sss===isBunded:" + isBunded);
        }
    }

    @Override
    public void bluetoothStateChange(int state) {
        // State value 1 is reported to the listener as a failed search.
        if (1 == state) {
            bleHandingBindListener.searchDeviceFailed();
        }
    }

    @Override
    public void disconnectBluetooth() {
        LogUtil.e("ble", "ble=====断开啦:");
        // Stored as the string "false"; this is the one callback that checks the listener for
        // null.
        sp.setValue("bleConnected", "false");
        if (bleHandingBindListener != null)
            bleHandingBindListener.BundDeviceResult(3);
    }

    @Override
    public void specialData(byte[] data) {
        // All notification data goes through returnDataFromDevice on the callback thread.
        returnDataFromDevice(data);
    }

    @Override
    public void afterDataSend(BluetoothGatt gatt,
                              BluetoothGattCharacteristic characteristic, int status) {
        LogUtil.e("ble","bleafterDataSend");
        // On success with isSendSuccess true, the confirmed head chunk is removed and the next one
        // written; after a refused write, the characteristic's current value is written again and
        // the head stays queued. Example: queue [a, b]; a confirmed removes a and writes b; b
        // confirmed removes b, the queue is empty and sending stops.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (!isSendSuccess) {
                isSendSuccess = csBtUtil.writeCharacteristic(mWriteCharacteristic, characteristic.getValue());
                LogUtil.e("ble","blesend:"+BytesUtil.bytesToHexString(characteristic.getValue())+"发送结果："+isSendSuccess);
            } else {
                synchronized (listOfFrameTemp) {
                    listOfFrameTemp.removeFirst();
                    if (listOfFrameTemp.size() > 0) {
                        byte[] datatemp = listOfFrameTemp.getFirst();
                        isSendSuccess = csBtUtil.writeCharacteristic(mWriteCharacteristic, datatemp);
                        LogUtil.e("ble", "blesend:" + BytesUtil.bytesToHexString(listOfFrameTemp.getFirst()) + "发送结果：" + isSendSuccess);
                    }
                }
            }
        } else {
            // The head chunk was not taken: it goes out again.
            synchronized (listOfFrameTemp) {
                if (listOfFrameTemp.size() > 0) {
                    isSendSuccess = csBtUtil.writeCharacteristic(mWriteCharacteristic, listOfFrameTemp.getFirst());
                }
            }
        }
    }

    /**
     * Set only when a bind, not a login, is sent; it allows one automatic resend after an error
     * reply to that bind.
     */
    private boolean boundFlag = false;

    /**
     * Receives results as this class reports them: BundDeviceResult(1) on bind or login success, 2
     * on a refused bind or login or an error reply, 3 when the link cannot be made or drops.
     */
    public interface OnBleHandingBindListener {

        public void BundDeviceResult(int flag);

        public void searchDeviceFailed();

        public void cardFindResult(boolean canFind);

    }

    /**
     * Handles the find-bind reply posted from broadcastData; obj must be a Boolean, or the cast
     * throws.
     */
    public class JsonDefaultRecive implements CommonHandler.OnReciveLisenter {

        @Override
        public void onRecive(Handler handler, Object obj) {
            boolean canFind = (Boolean) obj;
            // A false result leads to a connect, with code 3 if it cannot start; a true result
            // does nothing here.
            if (!canFind) {
                if (!connectBLE()) {
                    bleHandingBindListener.BundDeviceResult(3);
                }
            }
        }

        @Override
        public void err(String errm, int code) {
            // Error 700022 leads to a connect just like a false lookup result; error code 1
            // reports code 2; other codes are ignored.
            if (code == 700022) {
                if (!connectBLE()) {
                    bleHandingBindListener.BundDeviceResult(3);
                }
            }
            if (code == 1) {
                bleHandingBindListener.BundDeviceResult(2);
            }
        }

    }
}
