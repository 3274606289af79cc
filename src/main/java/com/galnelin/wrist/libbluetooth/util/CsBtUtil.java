package com.galnelin.wrist.libbluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.galnelin.wrist.libbluetooth.model.bt.CsDevice;

import java.util.UUID;

/**
 * The band's Bluetooth LE link: scanning, the GATT connection, finding the band's write and
 * notify characteristics, notifications and writes. Events go to one OnBluetoothListener.
 */
public class CsBtUtil {

    private static final String TAG = "CsBtUtil";
    /** The standard descriptor that turns notifications on. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static CsBtUtil instance;

    private final Context context;
    private OnBluetoothListener listener;
    private BluetoothGatt gatt;
    private boolean connected;
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            if (listener != null) {
                listener.broadcastData(new CsDevice(device.getName(), device.getAddress()), record);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
            if (listener != null) {
                listener.bluetoothStateChange(1);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                if (listener != null) {
                    listener.disconnectBluetooth();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic notify = null, write = null;
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notify = c;
                    }
                    if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        write = c;
                    }
                }
            }
            if (notify == null || write == null) {
                LogUtil.e(TAG, "the band's characteristics were not found");
                return;
            }
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(config);
            }
            if (listener != null) {
                listener.didConnectedGetWriteNotifyCharacteristic(notify, write);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            if (listener != null) {
                listener.specialData(c.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (listener != null) {
                listener.afterDataSend(g, c, status);
            }
        }
    };

    private CsBtUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CsBtUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CsBtUtil(context);
        }
        return instance;
    }

    public void setBluetoothListener(OnBluetoothListener listener) {
        this.listener = listener;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean startSearching() {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        scanner.startScan(scanCallback);
        scanning = true;
        return true;
    }

    public void stopSearching() {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null && scanning) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    public boolean connectBTDevice(String mac) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        closeBluetoothGatt();
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback);
        return gatt != null;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnectBTDevice() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void closeBluetoothGatt() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        connected = false;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        if (gatt == null || characteristic == null || !connected) {
            return false;
        }
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    public interface OnBluetoothListener {

        void broadcastData(CsDevice device, byte[] scanRecord);

        void didConnectedGetWriteNotifyCharacteristic(BluetoothGattCharacteristic notify,
                                                     BluetoothGattCharacteristic write);

        void bluetoothStateChange(int state);

        void disconnectBluetooth();

        void specialData(byte[] data);

        void afterDataSend(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    }
}
