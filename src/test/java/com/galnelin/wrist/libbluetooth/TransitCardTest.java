package com.galnelin.wrist.libbluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galnelin.wrist.libbluetooth.model.bt.BeijingBt;
import com.galnelin.wrist.libbluetooth.model.bt.Iso7816Bt;
import com.galnelin.wrist.libbluetooth.model.bt.JiLinBt;
import com.galnelin.wrist.libbluetooth.model.bt.PbocCarBt;
import com.galnelin.wrist.libbluetooth.util.BytesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A transit card read through PbocCarBt.loadCard on APDU replies made up for the test. */
@RunWith(RobolectricTestRunner.class)
public class TransitCardTest {

    private static final byte[] OK = {(byte) 0x90, 0x00};

    private static byte[] reply(String hex) {
        return BytesUtil.hexStringToBytes(hex + "9000");
    }

    /** Card info: number (8 bytes), byte 9 = 2, expiry yyyyMMdd at bytes 28-31. */
    private static byte[] cardInfo(String number, String expiry) {
        StringBuilder hex = new StringBuilder(number);
        hex.append("0002");
        while (hex.length() < 56) {
            hex.append("00");
        }
        return reply(hex.append(expiry).toString());
    }

    @Before
    public void reset() {
        PbocCarBt.clearCityPoint();
    }

    @Test
    public void aBeijingCardGivesItsNumberAndBalance() {
        assertArrayEquals(Iso7816Bt.Tag.readBinary(0x05, 1), PbocCarBt.loadCard(null));
        assertArrayEquals(Iso7816Bt.Tag.readBinary(0x04), PbocCarBt.loadCard(OK));
        PbocCarBt.loadCard(cardInfo("1000123456789012", "20991231"));
        PbocCarBt.loadCard(OK);
        assertArrayEquals(Iso7816Bt.Tag.readRecord(24, 1), PbocCarBt.loadCard(reply("000003E8")));

        PbocCarBt card = PbocCarBt.getCardInstance();
        assertEquals(BeijingBt.class, card.getClass());
        assertEquals("1000123456789012", card.getKh());
        assertEquals("10.00", card.getCash());
    }

    @Test
    public void anExpiredCardIsRefused() {
        PbocCarBt.loadCard(null);
        PbocCarBt.loadCard(OK);
        assertSame(PbocCarBt.BLE_BEREFUSEDCARD, PbocCarBt.loadCard(cardInfo("1000123456789012", "20000101")));
    }

    @Test
    public void aCardOfAnotherCityGoesToTheNextParser() {
        PbocCarBt.loadCard(null);
        PbocCarBt.loadCard(OK);
        PbocCarBt.loadCard(cardInfo("2200123456789012", "20991231"));
        assertEquals(JiLinBt.class, PbocCarBt.getCardInstance().getClass());
    }
}
