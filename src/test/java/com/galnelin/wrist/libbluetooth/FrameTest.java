/*
 * Checks the frame encoding the band jobs depend on. A command is split into chunks of at most 20
 * bytes and BtData joins them again. Frame.constructFram rejects bytes whose check value, length
 * or 0xAB header are wrong. Each command gets its own sequence id, and the receipt frame carries
 * that id back. The tests need only the Robolectric runner, with no server or band.
 */
package com.galnelin.wrist.libbluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnelin.wrist.libbluetooth.model.bt.BtData;
import com.galnelin.wrist.libbluetooth.model.frame.Frame;
import com.galnelin.wrist.libbluetooth.util.BytesUtil;
import com.galnelin.wrist.libbluetooth.util.baiduBtCommandOfNFC.baiduBtCoomand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame rules the band jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    /**
     * The total length is read from bytes 2-3 of the first chunk and given to setData with that
     * chunk; later chunks pass 0. setData must report complete only on the last chunk, and the
     * assertions fail if it finishes early or never finishes.
     */
    private static byte[] reassemble(byte[][] chunks) {
        BtData data = new BtData();
        int len = BytesUtil.bytesToInt(BytesUtil.subBytes(chunks[0], 2, 2));
        boolean complete = data.setData(chunks[0], len);
        for (int i = 1; i < chunks.length; i++) {
            assertFalse("complete before the last chunk", complete);
            complete = data.setData(chunks[i], 0);
        }
        assertTrue(complete);
        return data.getData();
    }

    @Test
    public void aCommandCutIntoChunksReadsBackWhole() throws Exception {
        byte[] user = new byte[32];
        user[31] = 7;
        Frame bind = baiduBtCoomand.bindCommand(user);
        byte[][] chunks = bind.getSpecialFrame();
        // A 32-byte value plus frame headers needs 3 chunks when none may exceed 20 bytes.
        assertEquals(3, chunks.length);
        for (byte[] c : chunks) {
            assertTrue(c.length <= 20);
        }

        Frame back = Frame.constructFram(reassemble(chunks));
        assertEquals(0x03, back.getL2Info().getCommonId());
        assertEquals(0x01, back.getL2Info().getKey());
        assertArrayEquals(user, back.getL2Info().getValue());
        // The rebuilt frame keeps the command id, key, value and sequence id of the frame that was
        // sent.
        assertArrayEquals(bind.getL1Info().getSeqId(), back.getL1Info().getSeqId());
    }

    @Test
    public void framesThatDoNotAddUpAreRefused() throws Exception {
        byte[] whole = baiduBtCoomand.setTimeCommand(new byte[]{1, 2, 3, 4}).toBytes();
        byte[] corrupt = whole.clone();
        // XOR with 0x40 flips one bit of the final byte, which is enough for the check value to
        // fail.
        corrupt[whole.length - 1] ^= 0x40;
        assertNull("check value", Frame.constructFram(corrupt));
        assertNull("length", Frame.constructFram(BytesUtil.subBytes(whole, 0, whole.length - 1)));
        byte[] noMagic = whole.clone();
        // Clearing byte 0 removes the 0xAB the receipt test shows every frame starts with.
        noMagic[0] = 0;
        assertNull("no 0xAB", Frame.constructFram(noMagic));
    }

    @Test
    public void eachCommandTakesANewSequenceIdAndTheReceiptEchoesIt() throws Exception {
        Frame a = baiduBtCoomand.synchronizationCommand(new byte[]{1});
        Frame b = baiduBtCoomand.loginCommand(new byte[32]);
        assertFalse(BytesUtil.matchbytes(a.getL1Info().getSeqId(), b.getL1Info().getSeqId()));

        // Built with the seq id of b, read as an int; the 8-byte receipt starts 0xAB, 0x10 and
        // carries the seq id in its last two bytes.
        byte[] receipt = Frame.responseFrame(false, (short) 0, BytesUtil.bytesToInt(b.getL1Info().getSeqId())).toBytes();
        assertEquals(8, receipt.length);
        assertEquals((byte) 0xAB, receipt[0]);
        assertEquals(0x10, receipt[1]);
        assertArrayEquals(b.getL1Info().getSeqId(), BytesUtil.subBytes(receipt, 6, 2));
    }

    @Test(expected = com.galnelin.wrist.libbluetooth.model.frame.FrameIllegalException.class)
    public void anAlarmMustBeFiveOrTenBytes() throws Exception {
        baiduBtCoomand.setAlarmCommand(new byte[4]);
    }
}
