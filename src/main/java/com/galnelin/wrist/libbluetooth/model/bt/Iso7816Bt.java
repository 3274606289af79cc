/*
 * Models ISO 7816-4 command and response traffic as byte arrays. The base type wraps one array in
 * data and provides byte-wise matching, size and hex text. Nested subclasses read that array as a
 * card response with trailing status words, as an ID, or as BER-TLV tag, length and value parts.
 * Tag's static builders return ready command arrays. BerTLV.read chains BerT.read, BerL.read and
 * BerV.read, each advancing an offset by the size of the part just read, and readList and the
 * child lookups repeat that walk. Truncated input either throws from direct indexing or, where
 * Arrays.copyOfRange runs past the end, is padded with zero bytes.
 */
package com.galnelin.wrist.libbluetooth.model.bt;

import com.galnelin.wrist.libbluetooth.util.BytesUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * <p/>
 * ISO7816-4协议
 * 数据结构：
 * APDU {
 * CLA{0x00} INS{0x00} P1{0x00} P2{0x00} Lc{0x00} Data{0x00 0x00 ...} Le{0x00}
 * }
 * <p/>
 * 响应结构：
 * APDU {
 * Data{0x00 0x00 ...} SW1{0xFF} SW2{0xFF}
 * }
 */
public class Iso7816Bt {

    /**
     * Status words are 16-bit values with SW1 in the high byte. The (short) cast turns values from
     * 0x8000 up, such as SW_NO_ERROR, into negative shorts, which is the same form
     * Response.getSw12 produces.
     */
    public static final short SW_UNKNOWN = (short) 0x6F00;
    public static final short SW_WRONG_LENGTH = (short) 0x6700;

    /**
     * CLA Class not supported.
     * This error is given if the class byte (the first byte of the command APDU) is not supported by the applet.
     */
    public static final short SW_CLA_NOT_SUPPORTED = (short) 0x6E00;

    /**
     * INS Instruction code not supported or invalid.
     * This error is given if the instruction byte (the second byte of the command APDU) is not supported or invalid.
     */
    public static final short SW_INS_NOT_SUPPORTED = (short) 0x6D00;

    public static final short SW_SECURITY_STATUS_NOT_SATISFIED = (short) 0x6982;
    public static final short SW_CONDITIONS_NOT_SATISFIED = (short) 0x6985;
    public static final short SW_APPLET_SELECT_FAILED = (short) 0x6999;
    public static final short SW_DATA_INVALID = (short) 0x6984;
    public static final short SW_BYTES_REMAINING_00 = (short) 0x6100;
    public static final short SW_COMMAND_NOT_ALLOWED = (short) 0x6986;
    public static final short SW_FILE_FULL = (short) 0x6A84;
    public static final short SW_NO_ERROR = (short) 0x9000;
    public static final short SW_CORRECT_LENGTH_00 = (short) 0x6C00;
    public static final short SW_WRONG_DATA = (short) 0x6A80;
    public static final short SW_FUNC_NOT_SUPPORTED = (short) 0x6A81;
    public static final short SW_FILE_NOT_FOUND = (short) 0x6A82;
    public static final short SW_RECORD_NOT_FOUND = (short) 0x6A83;
    public static final short SW_INCORRECT_P1P2 = (short) 0x6A86;
    public static final short SW_WRONG_P1P2 = (short) 0x6B00;
    public final static short SW_FILE_INVALID = 27011;

    /**
     * This is a single shared array, so every default-constructed wrapper and every wrapper built
     * from null holds the same object, with size 1.
     */
    public static final byte[] EMPTY = new byte[1];
    /**
     * Subclasses read these bytes directly, and BerTLV.read replaces them after construction.
     * getBytes returns this array itself, except where Response overrides it.
     */
    protected byte[] data;

    protected Iso7816Bt() {
        this.data = EMPTY;
    }

    /**
     * A non-null raw is kept by reference, so later changes by the caller show through in matching
     * and in getBytes.
     */
    protected Iso7816Bt(byte[] raw) {
        this.data = raw == null ? EMPTY : raw;
    }


    public boolean match(byte[] raw) {
        return match(raw, 0);
    }

    /**
     * Compares data byte by byte against raw starting at off. raw must not be null; fewer bytes
     * left in raw than data holds is no match.
     */
    public boolean match(byte[] raw, int off) {
        if (data.length <= raw.length - off) {
            for (byte b : data) {
                if (b != raw[off++]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only a one-byte array equal to tag matches, so a multi-byte tag never matches a single byte.
     */
    public boolean match(byte tag) {
        return (data.length == 1 && data[0] == tag);
    }

    /**
     * data[0] is compared with the high byte of tag and data[1] with the low byte, the order in
     * which BerT(short) stores them.
     */
    public boolean match(short tag) {
        if (data.length == 2) {
            byte _0 = (byte) (tag & 0xff);
            byte _1 = (byte) ((tag >> 8) & 0xff);
            return data[0] == _1 && data[1] == _0;
        }

        return false;
    }

    /**
     * Response overrides this to leave out the two status bytes. BerTLV.read relies on the base
     * version returning the full encoded TLV length.
     */
    public int size() {
        return data.length;
    }

    public byte[] getBytes() {
        return data;
    }

    /**
     * JiLinBt and JiLinHTBt slice this text by character position, so its layout is part of their
     * parsing.
     */
    public String toString() {
        return BytesUtil.bytesToHexString(data);
    }

    public static final class Response extends Iso7816Bt {

        /**
         * getBytes returns this for any status other than 0x9000, so a failed response looks like
         * a zero-length payload.
         */
        public final static byte[] EMPTY = new byte[0];
        public final static byte[] ERROR = new byte[]{0x6F, 0x00};

        /**
         * Input shorter than two bytes, including null, becomes ERROR. The status accessors can
         * then index the last two bytes without checks, and they report 0x6F00, equal to
         * SW_UNKNOWN.
         */
        public Response(byte[] raw) {
            super(raw == null || raw.length < 2 ? ERROR : raw);
        }

        public byte getSw1() {
            return data[data.length - 2];
        }


        public byte getSw2() {
            return data[data.length - 1];
        }


        /**
         * The shift sign-extends SW1, but the cast to short drops those upper bits, and SW2 is
         * masked to stop its own sign extension. For example, bytes 90 00 give (short) 0x9000,
         * which equals SW_NO_ERROR.
         */
        public short getSw12() {
            int n = data.length;
            return (short) ((data[n - 2] << 8) | (data[n - 1] & 0xFF));
        }

        public boolean isOkey() {
            return equalsSw12(SW_NO_ERROR);
        }


        public boolean equalsSw12(short n) {
            return getSw12() == n;
        }

        /**
         * This is the payload length without the status words, so a bare two-byte status gives 0.
         */
        @Override
        public int size() {
            return data.length - 2;
        }

        /**
         * The payload is copied only on success. Callers must check isOkey to tell an error apart
         * from an empty successful reply.
         */
        @Override
        public byte[] getBytes() {
            return isOkey() ? Arrays.copyOfRange(data, 0, size()) : EMPTY;
        }
    }

    public static final class ID extends Iso7816Bt {

        public ID(byte[] raw) {
            super(raw);
        }
    }

    /**
     * Each builder returns a new array laid out as the class comment describes: CLA, INS, P1 and
     * P2, then Lc with data and a trailing Le where present.
     */
    public static final class Tag {

        public static byte[] verify() {
            return new byte[]{
                    (byte) 0x00, (byte) 0x20, (byte) 0x00, (byte) 0x00, (byte) 0x02, (byte) 0x12, (byte) 0x34
            };
        }

        /**
         * This builds a 17-byte command whose only variable part is b0 to b3, placed at positions
         * 6 to 9.
         */
        public static byte[] initPurchase(byte b0, byte b1, byte b2, byte b3) {
            return new byte[]{
                    (byte) 0x80, (byte) 0x50, (byte) 0x01, (byte) 0x02, (byte) 0x0B, (byte) 0x01,
                    b0, b1, b2, b3, (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x10, (byte) 0x13, (byte) 0x0F
            };
        }


        /**
         * b9 must hold at least six bytes. Only b9[0] to b9[5] are copied, into positions 10 to
         * 15, and a shorter array throws ArrayIndexOutOfBoundsException.
         */
        public static byte[] initCLoad(byte b0, byte b1, byte b2, byte b3, byte b9[]) {
            return new byte[]{
                    (byte) 0x80, (byte) 0x50, (byte) 0x00, (byte) 0x02, (byte) 0x0B, (byte) 0x01,
                    b0, b1, b2, b3,
                    b9[0], b9[1], b9[2], b9[3], b9[4], b9[5], (byte) 0x0F
            };
        }

        /**
         * The eleven arguments fill positions 5 to 15 in order, matching Lc 0x0B, between the
         * fixed header and a final 0x04.
         */
        public static byte[] cLoad(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7, byte b8, byte b9, byte b10) {
            return new byte[]{
                    (byte) 0x80, (byte) 0x52, (byte) 0x00, (byte) 0x00, (byte) 0x0B,
                    b0, b1, b2, b3, b4, b5, b6,
                    b7, b8, b9, b10,
                    (byte) 0x04
            };
        }


        /**
         * Four fixed bytes plus the eleven arguments make the 15 data bytes that Lc 0x0F declares.
         */
        public static byte[] purchase(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7, byte b8, byte b9, byte b10) {
            return new byte[]{
                    (byte) 0x80, (byte) 0x54, (byte) 0x01, (byte) 0x00, (byte) 0x0F,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01,
                    b0, b1, b2,
                    b3, b4, b5, b6,
                    b7, b8, b9, b10,
                    (byte) 0x08
            };
        }

        /**
         * P2 is 2 when isEP is true and 1 otherwise. The last byte asks for four reply bytes,
         * which is the width JiLin parseCash decodes.
         */
        public static byte[] getBalance(boolean isEP) {
            return new byte[]{
                    (byte) 0x80, (byte) 0x5C, (byte) 0x00, (byte) (isEP ? 2 : 1), (byte) 0x04
            };
        }

        /**
         * P1 holds the record number, and P2 packs sfi into the upper five bits with 4 in the low
         * three. For example, sfi 0x18 and no 2 give 00 B2 02 C4 00.
         */
        public static byte[] readRecord(int sfi, int no) {
            return new byte[]{
                    (byte) 0x00, (byte) 0xB2, (byte) no, (byte) ((sfi << 3) | 4), (byte) 0x00
            };
        }

        /**
         * This uses the same layout with record 1 and low bits 5, so sfi 0x18 gives P2 0xC5.
         */
        public static byte[] readRecord(int sfi) {
            return new byte[]{
                    (byte) 0x00, (byte) 0xB2, (byte) 0x01, (byte) ((sfi << 3) | 5), (byte) 0x00
            };
        }

        /**
         * The shorter overloads pass zeros, so readBinary(sfi) asks from offset 0 with a length
         * byte of 0.
         */
        public static byte[] readBinary(int sfi) {
            return readBinary(sfi, 0);
        }

        public static byte[] readBinary(int sfi, int length) {
            return readBinary(sfi, 0, length);
        }

        /**
         * P1 sets bit 0x80 and keeps the low five bits of sfi, so sfi 0x15 gives 0x95. offset and
         * length are each cast to one byte.
         */
        public static byte[] readBinary(int sfi, int offset, int length) {
            return new byte[]{
                    (byte) 0x00, (byte) 0xB0, (byte) (((sfi & 0x1F) | 0x80)), (byte) offset, (byte) length
            };
        }

        /**
         * Only the low five bits of tag reach P2; for example, tag 0x25 becomes 0x05.
         */
        public static byte[] readData(int tag) {
            return new byte[]{
                    (byte) 0x80, (byte) 0xCA, (byte) 0x00, (byte) (tag & 0x1F), (byte) 0x00
            };
        }

        /**
         * The buffer is sized exactly: four header bytes, the Lc byte, the id bytes and the
         * trailing 0x00, hence id.length + 6. array() returns the backing array filled in that
         * order.
         */
        public static byte[] selectByID(byte... id) {
            ByteBuffer buff = ByteBuffer.allocate(id.length + 6);
            return buff.put((byte) 0x00)
                    .put((byte) 0xA4)
                    .put((byte) 0x00)
                    .put((byte) 0x00)

                    .put((byte) id.length)
                    .put(id)
                    .put((byte) 0x00)
                    .array();
        }

        /**
         * The layout matches selectByID except that P1 is 0x04. JiLinBt and JiLinHTBt pass their
         * DFI_EP bytes here.
         */
        public static byte[] selectByName(byte... name) {
            ByteBuffer buff = ByteBuffer.allocate(name.length + 6);
            return buff.put((byte) 0x00)
                    .put((byte) 0xA4)
                    .put((byte) 0x04)
                    .put((byte) 0x00)

                    .put((byte) name.length)
                    .put(name)
                    .put((byte) 0x00)
                    .array();
        }

        /**
         * 发送APDU指令（标准ISO7816-4协议）
         *
         * @param apdu 一串数据
         */
        public static byte[] sendAPDU(String apdu) {
            // This only converts the hex text to bytes; nothing is transmitted by this method.
            byte[] raw = BytesUtil.hexStringToBytes(apdu);
            return raw;
        }
    }

    /**
     * t, l and v are separate copies of each part, while data, set by read, spans all three, so
     * size() is the total encoded length.
     */
    public static final class BerTLV extends Iso7816Bt {

        public final BerT t;
        public final BerL l;
        public final BerV v;

        /**
         * 返回整个TLV的长度：标签字段长度 + 长度字段长度 + 值长度
         */
        public static int test(byte[] raw, int off) {
            // For 84 03 followed by three value bytes, the tag takes 1 byte, the length field 1,
            // and the declared value length is 3, for a total of 5.
            return BerT.test(raw, off) + BerL.test(raw, off + BerT.test(raw, off)) + BerL.calc(raw, off + BerT.test(raw, off));
        }


        /**
         * Parsing starts at raw.getBytes(). For a Response that means the payload only, which is
         * empty when the status was not 0x9000, and BerT.test then throws on index 0.
         */
        public static BerTLV read(Iso7816Bt raw) {
            return read(raw.getBytes(), 0);
        }

        /**
         * end moves past each part in turn, so each reader starts where the previous one stopped.
         * v takes the length decoded by l rather than scanning the bytes.
         */
        public static BerTLV read(byte[] raw, int off) {
            int end = off;

            //T
            BerT t = BerT.read(raw, end);
            end += t.size();

            //L
            BerL l = BerL.read(raw, end);
            end += l.size();

            //V
            BerV v = BerV.read(raw, end, l.toInt());
            end += v.size();

            //TLV
            final BerTLV tlv = new BerTLV(t, l, v);
            // Replacing data makes size() and getBytes() cover the whole element, which readList
            // uses to step to the next one.
            tlv.data = Arrays.copyOfRange(raw, off, end);

            return tlv;
        }

        public static ArrayList<BerTLV> readList(Iso7816Bt raw) {
            return readList(raw.getBytes());
        }

        public static ArrayList<BerTLV> readList(byte[] data) {
            ArrayList<BerTLV> ret = new ArrayList<BerTLV>();
            int off = 0;
            // Parsing continues while at least two bytes, a tag and a length, remain past off.
            int end = data.length - 1;


            while (off < end) {
                // off lands on the next tag because each TLV's size() is its full encoded length.
                // For 8 bytes holding a 5-byte and a 3-byte TLV, off goes 0, 5, then 8, and the
                // loop stops.
                BerTLV _TLV = BerTLV.read(data, off);
                ret.add(_TLV);
                off += _TLV.size();
            }

            return ret;
        }

        public BerTLV(BerT t, BerL l, BerV v) {
            this.t = t;
            this.l = l;
            this.v = v;
        }

        /**
         * Only a constructed tag, with bit 0x20 set, is searched. The value bytes are walked child
         * by child with BerTLV.test, myTag is compared at each child start, and the first hit is
         * parsed in full. The result is null for a primitive tag or when no child matches.
         */
        public BerTLV getChildByTag(BerT myTag) {
            if (t.hasChild()) {
                byte[] val = v.getBytes();
                int end = val.length;
                int off = 0;
                while (off < end) {
                    if (myTag.match(val, off)) {
                        return read(val, off);
                    }
                    off += BerTLV.test(val, off);
                }
            }
            return null;
        }

        /**
         * i is zero-based in encoded order, and a negative i or one at or past the child count
         * returns null.
         */
        public BerTLV getChild(int i) {
            if (t.hasChild()) {
                byte[] val = v.getBytes();
                int end = val.length;
                int j = 0;
                int off = 0;
                while (off < end) {
                    if (j++ == i) {
                        return read(val, off);
                    }
                    off += BerTLV.test(val, off);
                }
            }
            return null;
        }
    }

    public static final class BerT extends Iso7816Bt {

        public final static byte TMPL_FMD = 100;
        public final static byte TMPL_FCP = 98;
        public final static byte TMPL_FCI = 111;

        public final static BerT CLASS_PRI = new BerT((byte) 0xA5);
        public final static BerT CLASS_SFI = new BerT((byte) 0x88);
        public final static BerT CLASS_DFN = new BerT((byte) 0x84);
        public final static BerT CLASS_ADO = new BerT((byte) 0x61);
        public final static BerT CLASS_AID = new BerT((byte) 0x4F);

        /**
         * 返回标签字节所占的长度，对于多字节的标签
         * 跳过BER_SFI_CLASS位组成的字节
         */
        public static int test(byte[] raw, int off) {
            int ret = 1;

            //b0低5位全为1时，标签后面还有字节
            if ((raw[off] & 0x1F) == 0x1F) {
                // When the low five bits of the first byte are all 1, each following byte with bit
                // 0x80 set continues the tag, and the first byte without it ends the tag, hence
                // the final ret++. Example: 9F 36 gives 2, and 5F 81 02 gives 3.
                while ((raw[off + ret] & 0x80) == 0x80) {
                    ret++;
                }
                ret++;
            }
            return ret;
        }


        /**
         * Just the tag bytes are copied, so the result's size equals test(raw, off).
         */
        public static BerT read(byte[] raw, int off) {
            return new BerT(Arrays.copyOfRange(raw, off, off + test(raw, off)));
        }


        public BerT(byte t) {
            this(new byte[]{
                    t
            });
        }

        public BerT(short t) {
            this(new byte[]{
                    (byte) ((t >> 8) & 0xff), (byte) (t & 0xff)
            });
        }


        public BerT(byte[] raw) {
            super(raw);
        }


        /**
         * Bit 0x20 of the first byte marks a constructed element whose value holds nested TLVs.
         * For example, 0xA5, 0x61 and 0x6F have it, while 0x84, 0x88 and 0x4F do not.
         */
        public boolean hasChild() {
            return (data[0] & 0x20) == 0x20;
        }
    }

    public static final class BerL extends Iso7816Bt {
        /**
         * 返回长度字段总长度
         * 0~127时只占一个字节
         * 128~255时，占2个字节
         */
        public static int test(byte[] raw, int off) {
            int ret = 1;
            // When bit 0x80 is set, its low three bits count the length bytes that follow. For
            // example, 81 C8 gives 2 and 82 01 2C gives 3.
            if ((raw[off] & 0x80) == 0x80) {
                ret += (raw[off] & 0x07);
            }
            return ret;
        }


        /**
         * The long form reads the following bytes big-endian, so 82 01 2C gives 0x012C, or 300.
         * The short form returns the byte itself, from 0 to 127 since its high bit is clear.
         */
        public static int calc(byte[] raw, int off) {
            int ret = 0;

            if ((raw[off] & 0x80) == 0x80) {
                final int end = off + (raw[off] & 0x07);
                while (++off <= end) {
                    ret <<= 8;
                    ret |= (raw[off] & 0xFF);
                }
            } else {
                ret = raw[off];
            }
            return ret;
        }


        public static BerL read(byte[] raw, int off) {
            return new BerL(Arrays.copyOfRange(raw, off, off + test(raw, off)));
        }


        /**
         * This is computed once at construction, so toInt never re-parses.
         */
        private final int val;


        public BerL(byte[] raw) {
            super(raw);
            // calc starts at index 0, so raw must begin with the length field, as the copy made by
            // read does.
            val = calc(raw, 0);

        }


        public int toInt() {
            return val;
        }
    }

    public static final class BerV extends Iso7816Bt {


        /**
         * Arrays.copyOfRange pads with zero bytes when offset + len runs past raw. A declared
         * length longer than the buffer therefore yields a zero-padded value of that length.
         */
        public static BerV read(byte[] raw, int offset, int len) {
            return new BerV(Arrays.copyOfRange(raw, offset, offset + len));
        }


        public BerV(byte[] raw) {
            super(raw);
        }
    }
}
