package com.galnelin.wrist.libbluetooth.util.baiduBtCommandOfNFC;

import com.galnelin.wrist.libbluetooth.model.frame.Frame;
import com.galnelin.wrist.libbluetooth.model.frame.FrameIllegalException;

/**
 * The app's commands to the band, each a data frame with the next sequence id.
 * Command ids: 0x02 settings (key 1 time, 2 alarm), 0x03 user (1 bind, 3 login), 0x04 call
 * reminder (key = phone state), 0x05 data (1 sync request), 0x0B card APDU (1 write).
 */
public class baiduBtCoomand {

    private static Frame command(int commandId, int key, byte[] value) throws FrameIllegalException {
        return new Frame(Frame.FLAG_DATA, (byte) 0, (short) 0, (byte) commandId, (byte) 0, (byte) key, value);
    }

    public static Frame bindCommand(byte[] userId) throws FrameIllegalException {
        return command(0x03, 0x01, userId);
    }

    public static Frame loginCommand(byte[] userId) throws FrameIllegalException {
        return command(0x03, 0x03, userId);
    }

    public static Frame synchronizationCommand(byte[] data) throws FrameIllegalException {
        return command(0x05, 0x01, data);
    }

    /** 4 bytes: year % 100 (6 bits), month (4), day (5), hour (5), minute (6), second (6). */
    public static Frame setTimeCommand(byte[] time) throws FrameIllegalException {
        if (time.length != 4) {
            throw new FrameIllegalException("time takes 4 bytes");
        }
        return command(0x02, 0x01, time);
    }

    /** One or two 5-byte alarms. */
    public static Frame setAlarmCommand(byte[] alarms) throws FrameIllegalException {
        if (alarms.length != 5 && alarms.length != 10) {
            throw new FrameIllegalException("an alarm takes 5 bytes");
        }
        return command(0x02, 0x02, alarms);
    }

    /** 1 ringing, 2 answered, 3 idle. */
    public static Frame setPhoneRemind(byte state) throws FrameIllegalException {
        return command(0x04, state, null);
    }

    public static Frame writeAPDU(byte[] apdu) throws FrameIllegalException {
        return command(0x0B, 0x01, apdu);
    }
}
