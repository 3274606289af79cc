package com.galnelin.wrist.libbluetooth.model.bt;

import java.io.ByteArrayOutputStream;

/**
 * Puts a frame back together from the packets the band sends it in.
 */
public class BtData {

    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    /** The whole frame's length, header included; -1 when no frame is under way. */
    private int expected = -1;

    /**
     * With len > 0 the packet starts a frame of 8 + len bytes; with 0 it is appended to the frame
     * under way. Returns whether the frame is then complete.
     */
    public boolean setData(byte[] packet, int len) {
        if (len > 0) {
            data.reset();
            expected = 8 + len;
        } else if (expected < 0) {
            return false;
        }
        data.write(packet, 0, Math.min(packet.length, expected - data.size()));
        return isDataComplete();
    }

    public boolean isDataComplete() {
        return expected < 0 || data.size() >= expected;
    }

    public byte[] getData() {
        return data.toByteArray();
    }

    public void clearData() {
        data.reset();
        expected = -1;
    }
}
