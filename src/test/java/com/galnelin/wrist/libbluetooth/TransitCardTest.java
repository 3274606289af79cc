/*
 * Checks PbocCarBt.loadCard, a static step-by-step reader. Each call takes the card's reply to the
 * last APDU, or null to start, and returns the next APDU to send or a result constant. The replies
 * are built in the test from hex strings ending in the 9000 success status. The card's number
 * decides which city parser takes over, and its expiry can refuse the card. Static state, the city
 * choice among it, is cleared before each test so runs do not carry over.
 */
package com.galnelin.wrist.libbluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galnelin.wrist.libbluetooth.model.bt.BeijingBt;
import com.galnelin.wrist.libbluetooth.model.bt.HeBeiBt;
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
        // Adds the 9000 status word to the data hex, the same two bytes as OK.
        return BytesUtil.hexStringToBytes(hex + "9000");
    }

    /** Card info: number (8 bytes), byte 9 = 2, expiry yyyyMMdd at bytes 28-31. */
    private static byte[] cardInfo(String number, String expiry) {
        // 16 hex digits of number plus "0002" make 20 characters, 18 "00" pairs pad it to 56, and
        // the 8-digit expiry fills bytes 28-31.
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
        // Null starts a new read and gives the first command; each OK or reply after that moves
        // one step forward.
        assertArrayEquals(Iso7816Bt.Tag.readBinary(0x05, 1), PbocCarBt.loadCard(null));
        assertArrayEquals(Iso7816Bt.Tag.readBinary(0x04), PbocCarBt.loadCard(OK));
        PbocCarBt.loadCard(cardInfo("1000123456789012", "20991231"));
        PbocCarBt.loadCard(OK);
        // The balance reply is answered with a record read; the card has already been parsed, and
        // the test expects its balance to show as "10.00".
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
        // assertSame: the refusal comes back as the BLE_BEREFUSEDCARD array itself, not a copy of
        // it.
        assertSame(PbocCarBt.BLE_BEREFUSEDCARD, PbocCarBt.loadCard(cardInfo("1000123456789012", "20000101")));
    }

    @Test
    public void aCardOfAnotherCityGoesToTheNextParser() {
        PbocCarBt.loadCard(null);
        PbocCarBt.loadCard(OK);
        // The same layout with a number that starts differently is given to JiLinBt instead of
        // BeijingBt.
        PbocCarBt.loadCard(cardInfo("2200123456789012", "20991231"));
        assertEquals(JiLinBt.class, PbocCarBt.getCardInstance().getClass());
    }

    @Test
    public void aCardTheJilinParsersDoNotTakeGoesToTheHebeiParser() {
        byte[] failed = {0x6A, (byte) 0x82};
        PbocCarBt.loadCard(null);
        PbocCarBt.loadCard(OK);
        PbocCarBt.loadCard(cardInfo("2200123456789012", "20991231"));
        // A 6A82 status is not 9000; after a second failed reply the reader moves on to HeBeiBt
        // rather than returning BLE_UNKONWNCARD.
        PbocCarBt.loadCard(failed);
        assertNotSame(PbocCarBt.BLE_UNKONWNCARD, PbocCarBt.loadCard(failed));
        assertEquals(HeBeiBt.class, PbocCarBt.getCardInstance().getClass());
    }

    @Test
    public void tagsMatchTheirOwnBytesAndListsKeepTheirLastShortElement() {
        Iso7816Bt.BerT tag = new Iso7816Bt.BerT((short) 0x9F36);
        assertTrue(tag.match((short) 0x9F36));
        // From offset 1 only the single byte 0x9F is left, so the two-byte tag cannot match.
        assertFalse(tag.match(new byte[]{0x00, (byte) 0x9F}, 1));
        // The second element ends on the array's last byte; a count of 2 shows readList keeps it
        // rather than dropping it.
        assertEquals(2, Iso7816Bt.BerTLV.readList(new byte[]{0x4F, 0x02, 0x0A, 0x0B, 0x50, 0x01, 0x0C}).size());
    }
}
