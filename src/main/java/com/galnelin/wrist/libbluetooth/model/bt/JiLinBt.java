/*
 * Reads a card through the step counter point inherited from PbocCarBt. Each getApduForReadCard
 * call takes the reply to the previous command and returns the next one, and a null or short value
 * resets the counter. The order is a city-code read, an application select, a card-info read and a
 * balance query, then records from file 0x18 one by one until a read fails. The replies are
 * checked against cityCode, copied into kh, turned into a formatted balance, or handed to the
 * inherited parseConsumeRecord.
 */
package com.galnelin.wrist.libbluetooth.model.bt;

import com.galnelin.wrist.libbluetooth.util.BytesUtil;
import com.galnelin.wrist.libbluetooth.util.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class JiLinBt extends PbocCarBt {

    private String CardIssue = "吉林交通一卡通";
    private String CSDM = "01182420";
    private String mpayinst = "30000002";
    private String minstid = "10000002";
    private String mmchntid = "100000020000001";
    private byte[] DFI_EP = new byte[]{(byte) 0xA0, 0x00, 0x00, 0x00, 0x08, (byte) 0x86, (byte) 0x98, 0x07, 0x01};
    private String cityCode = "01182420";
    private String city_pinyin = "jilin";

    private final int recordSFI;
    private int cardInfo;
    private byte[] cardCity;
    private byte[] mainApplication;
    private byte[] cardInfomation;
    private byte[] cardCash;

    private byte[][] balanceApduList;
    private byte[][] readApduList;


    /**
     * Field initializers run before this body, so DFI_EP is already set when selectByName uses it.
     * readApduList is ordered to match points 0 to 3.
     */
    public JiLinBt() {
        recordSFI = 0x18;
        cardInfo = 0x15;
        this.cardCity = Iso7816Bt.Tag.readBinary(0x05, 4);
        mainApplication = Iso7816Bt.Tag.selectByName(DFI_EP);
        cardInfomation = Iso7816Bt.Tag.readBinary(cardInfo, 0, 0);
        cardCash = Iso7816Bt.Tag.getBalance(true);

        balanceApduList = new byte[][]{mainApplication, cardCash};
        readApduList = new byte[][]{cardCity, mainApplication, cardInfomation, cardCash};
        this.setPayinst(mpayinst);
        this.setInstid(minstid);
        this.setMchntid(mmchntid);
        this.setCity(CSDM);
        this.setIssue(CardIssue);
        this.setCity_pinyin(city_pinyin);
    }

    @Override
    protected byte[] getApduForReadCard(byte[] value) {

        byte[] apdu = null;

        // A missing or short value starts a new read: jymx is emptied and point is reset to 0.
        if (value == null || value.length < 2) {
            jymx.setLength(0);
            point = 0;
        }

        LogUtil.e("ble", "ble==========吉林point:" + point);
        Iso7816Bt.Response res = new Iso7816Bt.Response(value);
        // From point 5, each successful reply is parsed as a record and the next record is
        // requested; point 5 asks for record 2. The first failure returns BLE_APDUSENDCOMPLED
        // instead.
        if (point > 4) {
            apdu = Iso7816Bt.Tag.readRecord(recordSFI, point - readApduList.length + 1);
            if (!res.isOkey()) {
                apdu = BLE_APDUSENDCOMPLED;
            } else {
                parseConsumeRecord(res.getBytes());
            }
        } else if (point > 3) {
            apdu = Iso7816Bt.Tag.readRecord(recordSFI, point - readApduList.length + 1);
            parseCash(res);
        } else {
            apdu = readApduList[point];
            // An invalid card-info reply returns BLE_BEREFUSEDCARD, while a failed read still
            // moves on to the balance query.
            if (point > 2) {
                if (res.isOkey() && !parseCardInfo(res)) {
                    apdu = BLE_BEREFUSEDCARD;
                }
            } else if (point > 1) {
                // A failed select returns null before point is incremented, so the counter stays
                // at 2.
                if (!res.isOkey()) {
                    return null;
                }
            } else if (point > 0) {
                // 非本城市卡
                if (!cityCode.equals(BytesUtil.bytesToHexString(res.getBytes()))) {
                    return null;
                }
            }
        }
        point++;
        return apdu;
    }


    @Override
    protected ArrayList<byte[]> getBalanceApduList() {
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        list.add(balanceApduList[0]);
        list.add(balanceApduList[1]);
        return list;
    }

    //实体卡信息判断
    private boolean parseCardInfo(Iso7816Bt.Response res) {
        boolean ret = false;
        byte[] raw = res.getBytes();
        // The reply needs at least 30 payload bytes and a nonzero byte 8. kh takes hex characters
        // 24 to 40, and isRemainInForce on characters 48 to 56 decides the result.
        if (raw.length >= 30 && raw[8] != 0) {
            String str = res.toString();
            kh = str.substring(24, 40);
            if (isRemainInForce(str.substring(48, 56))) {
                ret = true;
            }
        }
        return ret;
    }

    private void parseCash(Iso7816Bt.Response res) {
        if (!res.isOkey() || res.size() < 4) {
            return;
        }
        int tmp = BytesUtil.toInt(res.getBytes(), 0, 4);
        // A value outside ±100000 has 0x80000000 subtracted, which flips its sign bit, so
        // 0x80000064 becomes 100. The amount is in cents: 12345 becomes "123.45" in cash and stays
        // 12345 in cash_cent.
        if (tmp > 100000 || tmp < -100000) {
            tmp -= 0x80000000;
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        cash = df.format(Double.parseDouble("" + tmp) / 100);
        cash_cent = tmp;
    }

}
