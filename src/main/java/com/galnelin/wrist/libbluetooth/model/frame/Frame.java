package com.galnelin.wrist.libbluetooth.model.frame;

import com.galnelin.wrist.libbluetooth.util.BytesUtil;

/**
 * A frame between the app and the band.
 * <p>
 * L1, the 8-byte header: 0xAB; a flag (0x00 data, 0x10 acknowledged, 0x30 error); the payload
 * length (2 bytes); a check value, the 16-bit sum of the payload bytes (2 bytes); the sequence id
 * (2 bytes). L2, the payload: command id, version, key, value length (2 bytes), value. Numbers
 * are big-endian. A bare acknowledgement is the header alone.
 */
public class Frame {

    public static final byte MAGIC = (byte) 0xAB;
    public static final byte FLAG_DATA = 0x00;
    public static final byte FLAG_ACK = 0x10;
    public static final byte FLAG_ERROR = 0x30;
    public static final int HEADER_LEN = 8;
    /** The most a BLE write carries. */
    public static final int CHUNK_LEN = 20;

    private static int nextSeqId = 1;

    private final L1Info l1Info;
    private final L2Info l2Info;

    /**
     * A data frame; a seqId of 0 takes the next sequence id.
     */
    public Frame(byte flag, byte reserved, short seqId, byte commandId, byte version, byte key, byte[] value)
            throws FrameIllegalException {
        if (value != null && value.length > 0xFFFF - 5) {
            throw new FrameIllegalException("value too long: " + value.length);
        }
        l2Info = new L2Info(commandId, version, key, value == null ? new byte[0] : value);
        l1Info = new L1Info(flag, seqId == 0 ? takeSeqId() : seqId & 0xFFFF, l2Info.toBytes());
    }

    private Frame(L1Info l1Info, L2Info l2Info) {
        this.l1Info = l1Info;
        this.l2Info = l2Info;
    }

    private static synchronized int takeSeqId() {
        int id = nextSeqId;
        nextSeqId = nextSeqId == 0xFFFF ? 1 : nextSeqId + 1;
        return id;
    }

    /**
     * The app's receipt for a frame of the band's: a bare header echoing that frame's sequence id.
     */
    public static Frame responseFrame(boolean isError, short length, int seqId) {
        return new Frame(new L1Info(isError ? FLAG_ERROR : FLAG_ACK, seqId, new byte[0]), null);
    }

    /**
     * Reads a whole frame; null when it is not one (no 0xAB, a length or check value that does
     * not match).
     */
    public static Frame constructFram(byte[] whole) throws FrameIllegalException {
        if (whole == null || whole.length < HEADER_LEN || whole[0] != MAGIC) {
            return null;
        }
        int len = BytesUtil.toInt(whole, 2, 2);
        if (whole.length != HEADER_LEN + len) {
            return null;
        }
        byte[] payload = BytesUtil.subBytes(whole, HEADER_LEN, len);
        if (BytesUtil.toInt(whole, 4, 2) != checkValue(payload)) {
            return null;
        }
        L1Info l1 = new L1Info(whole[1], BytesUtil.toInt(whole, 6, 2), payload);
        if (len == 0) {
            return new Frame(l1, null);
        }
        if (len < 5 || BytesUtil.toInt(payload, 3, 2) != len - 5) {
            throw new FrameIllegalException("bad payload: " + BytesUtil.bytesToHexString(payload));
        }
        return new Frame(l1, new L2Info(payload[0], payload[1], payload[2], BytesUtil.subBytes(payload, 5, len - 5)));
    }

    static int checkValue(byte[] payload) {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xFF;
        }
        return sum & 0xFFFF;
    }

    public L1Info getL1Info() {
        return l1Info;
    }

    public L2Info getL2Info() {
        return l2Info;
    }

    /** The whole frame, header and payload. */
    public byte[] toBytes() {
        return l1Info.toBytes();
    }

    /** The frame cut into BLE writes of at most CHUNK_LEN bytes. */
    public byte[][] getSpecialFrame() {
        byte[] whole = toBytes();
        int n = (whole.length + CHUNK_LEN - 1) / CHUNK_LEN;
        byte[][] chunks = new byte[n][];
        for (int i = 0; i < n; i++) {
            chunks[i] = BytesUtil.subBytes(whole, i * CHUNK_LEN, Math.min(CHUNK_LEN, whole.length - i * CHUNK_LEN));
        }
        return chunks;
    }

    @Override
    public String toString() {
        return BytesUtil.bytesToHexString(toBytes());
    }

    public static class L1Info {
        private final byte flag;
        private final int seqId;
        private final byte[] payload;

        L1Info(byte flag, int seqId, byte[] payload) {
            this.flag = flag;
            this.seqId = seqId;
            this.payload = payload;
        }

        public byte getFlag() {
            return flag;
        }

        public byte[] getSeqId() {
            return new byte[]{(byte) (seqId >> 8), (byte) seqId};
        }

        byte[] toBytes() {
            int check = checkValue(payload);
            byte[] out = new byte[HEADER_LEN + payload.length];
            out[0] = MAGIC;
            out[1] = flag;
            out[2] = (byte) (payload.length >> 8);
            out[3] = (byte) payload.length;
            out[4] = (byte) (check >> 8);
            out[5] = (byte) check;
            out[6] = (byte) (seqId >> 8);
            out[7] = (byte) seqId;
            System.arraycopy(payload, 0, out, HEADER_LEN, payload.length);
            return out;
        }
    }

    public static class L2Info {
        private final byte commonId;
        private final byte version;
        private final byte key;
        private final byte[] value;

        L2Info(byte commonId, byte version, byte key, byte[] value) {
            this.commonId = commonId;
            this.version = version;
            this.key = key;
            this.value = value;
        }

        public byte getCommonId() {
            return commonId;
        }

        public byte getKey() {
            return key;
        }

        public byte[] getValue() {
            return value;
        }

        public int getValueLen() {
            return value.length;
        }

        byte[] toBytes() {
            byte[] out = new byte[5 + value.length];
            out[0] = commonId;
            out[1] = version;
            out[2] = key;
            out[3] = (byte) (value.length >> 8);
            out[4] = (byte) value.length;
            System.arraycopy(value, 0, out, 5, value.length);
            return out;
        }
    }
}
