/*
 * A stand-in M-Band for runs under Robolectric (the band is a device and is not rebuilt). Through
 * Robolectric's Bluetooth shadows it shows up in the app's scans named "M-Band", accepts the GATT
 * connection with a service holding a write and a notify characteristic, acknowledges each write
 * after it returned, and answers each complete frame the app writes: an ACK
 * (AB 10 0000 0000 + the frame's sequence id), then bind (03/01) -> 03/02 00, login (03/03) ->
 * 03/04 00, sync request (05/01) -> 05/02 with its sport records and 05/03 with its sleep records;
 * time, alarm and call-reminder frames are only acknowledged. Its replies go out in packets of at
 * most 20 bytes. The frame layout is the one BleUtil reads: 0xAB, flag, payload length (2), the
 * 16-bit sum of the payload (2), sequence id (2); payload: command id, version, key, value length
 * (2), value.
 */
package standinband;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandInBand {

    private static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** How long a write takes to be acknowledged. */
    private static final long LINK_DELAY_MS = 40;

    /** A frame the app wrote: command id, key, value. */
    public static class Command {
        public final int commandId, key;
        public final byte[] value;

        Command(int commandId, int key, byte[] value) {
            this.commandId = commandId;
            this.key = key;
            this.value = value;
        }
    }

    private final String mac;
    private final BluetoothDevice device;
    private final ScheduledExecutorService link = Executors.newSingleThreadScheduledExecutor();
    private final List<Command> received = new ArrayList<>();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private int incomingLength = -1;
    private int seqId = 0x100;
    private byte[] sportRecords = new byte[0];
    private byte[] sleepRecords = new byte[0];
    private int[] sportDate, sleepDate;
    private volatile boolean advertising, dropNextWrite;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    private StandInBand(String mac) {
        this.mac = mac;
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("M-Band");
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** Switches a band on near the phone: it advertises while the app scans. */
    public static StandInBand switchOn(String mac) {
        StandInBand band = new StandInBand(mac);
        band.advertising = true;
        band.link.scheduleWithFixedDelay(band::advertise, 0, 300, TimeUnit.MILLISECONDS);
        return band;
    }

    public void switchOff() {
        advertising = false;
        link.shutdownNow();
    }

    /** The app's next write is lost on the link: the band takes nothing and the write fails. */
    public void dropNextWrite() {
        dropNextWrite = true;
    }

    public String getMac() {
        return mac;
    }

    /** The frames the app wrote, receipts left out, oldest first. */
    public synchronized List<Command> received() {
        return new ArrayList<>(received);
    }

    /** Sport records for the next sync: date, then hour, minute, minutes, steps, kcal, metres each. */
    public synchronized void setSport(int year, int month, int day, int[]... records) {
        sportDate = new int[]{year, month, day};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int[] r : records) {
            long bits = ((long) r[0] << 59) | ((long) r[1] << 53) | ((long) r[2] << 48)
                    | ((long) r[3] << 32) | ((long) r[4] << 16) | r[5];
            for (int i = 7; i >= 0; i--) {
                out.write((int) (bits >> (8 * i)));
            }
        }
        sportRecords = withCount(records.length, out.toByteArray());
    }

    /**
     * Sleep marks for the next sync: the morning's date, then for each mark the minutes since 00:00
     * of the day before and the sleep type from then on (1 awake, 2 light, 3 deep).
     */
    public synchronized void setSleep(int year, int month, int day, int[]... marks) {
        sleepDate = new int[]{year, month, day};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int[] m : marks) {
            out.write(m[0] >> 8);
            out.write(m[0]);
            out.write(m[1] >> 8);
            out.write(m[1]);
        }
        sleepRecords = withCount(marks.length, out.toByteArray());
    }

    private static byte[] withCount(int count, byte[] records) {
        byte[] out = new byte[2 + records.length];
        out[0] = (byte) (count >> 8);
        out[1] = (byte) count;
        System.arraycopy(records, 0, out, 2, records.length);
        return out;
    }

    /** 7-bit year since 2000, 4-bit month, 5-bit day. */
    private static byte[] date(int[] d) {
        int v = ((d[0] - 2000) << 9) | (d[1] << 5) | d[2];
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    /********************** radio **********************/

    /** Each app scan hears the band, on a thread of its own (the app keeps that thread). */
    private void advertise() {
        if (!advertising) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.getBluetoothLeScanner() == null) {
            return;
        }
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            ScanResult result = new ScanResult(device, null, -50, System.nanoTime());
            new Thread(() -> callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result),
                    "band-advert").start();
        }
    }

    /** The app's connectGatt reached the band. */
    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        this.gatt = gatt;
        this.app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] packet = c.getValue().clone();
                boolean lost = dropNextWrite;
                dropNextWrite = false;
                link.schedule(() -> {
                    if (lost) {
                        app.onCharacteristicWrite(g, c, BluetoothGatt.GATT_FAILURE);
                        return;
                    }
                    app.onCharacteristicWrite(g, c, status);
                    take(packet);
                }, LINK_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        });
        link.schedule(() -> shadow.notifyConnection(mac), LINK_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /********************** frames **********************/

    private synchronized void take(byte[] packet) {
        if (incomingLength < 0) {
            if (packet.length < 8 || packet[0] != (byte) 0xAB) {
                return;
            }
            incoming.reset();
            incomingLength = 8 + (((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF));
        }
        incoming.write(packet, 0, Math.min(packet.length, incomingLength - incoming.size()));
        if (incoming.size() < incomingLength) {
            return;
        }
        byte[] frame = incoming.toByteArray();
        incomingLength = -1;
        if (frame.length == 8) {
            return; // the app's receipt for one of the band's frames
        }
        send(new byte[]{(byte) 0xAB, 0x10, 0, 0, 0, 0, frame[6], frame[7]});
        int commandId = frame[8] & 0xFF, key = frame[10] & 0xFF;
        int len = ((frame[11] & 0xFF) << 8) | (frame[12] & 0xFF);
        byte[] value = new byte[len];
        System.arraycopy(frame, 13, value, 0, len);
        received.add(new Command(commandId, key, value));
        if (commandId == 0x03 && key == 0x01) {
            send(frame(0x03, 0x02, new byte[]{0}));
        } else if (commandId == 0x03 && key == 0x03) {
            send(frame(0x03, 0x04, new byte[]{0}));
        } else if (commandId == 0x05 && key == 0x01) {
            if (sportDate != null) {
                send(frame(0x05, 0x02, concat(date(sportDate), sportRecords)));
            }
            if (sleepDate != null) {
                send(frame(0x05, 0x03, concat(date(sleepDate), sleepRecords)));
            }
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private byte[] frame(int commandId, int key, byte[] value) {
        int n = 5 + value.length, sum = 0;
        byte[] f = new byte[8 + n];
        f[0] = (byte) 0xAB;
        f[2] = (byte) (n >> 8);
        f[3] = (byte) n;
        f[6] = (byte) (seqId >> 8);
        f[7] = (byte) seqId++;
        f[8] = (byte) commandId;
        f[10] = (byte) key;
        f[11] = (byte) (value.length >> 8);
        f[12] = (byte) value.length;
        System.arraycopy(value, 0, f, 13, value.length);
        for (int i = 8; i < f.length; i++) {
            sum += f[i] & 0xFF;
        }
        f[4] = (byte) (sum >> 8);
        f[5] = (byte) sum;
        return f;
    }

    /** Notifies a frame in packets of at most 20 bytes, each after the link's delay. */
    private void send(byte[] frame) {
        for (int off = 0; off < frame.length; off += 20) {
            byte[] packet = new byte[Math.min(20, frame.length - off)];
            System.arraycopy(frame, off, packet, 0, packet.length);
            link.schedule(() -> {
                synchronized (notify) {
                    notify.setValue(packet);
                    app.onCharacteristicChanged(gatt, notify);
                }
            }, LINK_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }
}
