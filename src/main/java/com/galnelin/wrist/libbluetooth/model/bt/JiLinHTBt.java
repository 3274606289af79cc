/*
 * Reads a card with the same step-counter scheme as JiLinBt but without the city-code read. The
 * select, card-info read and balance query take points 0 to 2, and records from file 0x18 are then
 * fetched one by one until a read fails. The city check is done on the card-info reply itself.
 * parseCardInfo's three-way result decides whether to continue, send BLE_BEREFUSEDCARD, or stop
 * with null. The payment identifiers are empty strings.
 */
package com.galnelin.wrist.libbluetooth.model.bt;

import com.galnelin.wrist.libbluetooth.util.BytesUtil;
import com.galnelin.wrist.libbluetooth.util.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class JiLinHTBt extends PbocCarBt {

    private String CardIssue = "吉林交通一卡通互通卡";
    private String CSDM = "01182420jlht";
    private String mpayinst = "";
    private String minstid = "";
    private String mmchntid = "";
    private byte[] DFI_EP = new byte[]{(byte) 0xA0, 0x00, 0x00, 0x06, 0x32, 0x01, 0x01, 0x05};
    private String cityCode = "01182420";
    private String city_pinyin = "jilin";

    private final int recordSFI;
    private int cardInfo;
    private byte[] mainApplication;
    private byte[] cardInfomation;
    private byte[] cardCash;

    private byte[][] balanceApduList;
    private byte[][] readApduList;


    @Override
    protected byte[] getApduForReadCard(byte[] value) {

        byte[] apdu = null;

        // A null or short value restarts the sequence, clearing jymx and resetting point to 0.
        if (value == null || value.length < 2) {
            jymx.setLength(0);
            point = 0;
        }

        LogUtil.e("ble", "ble==========吉林point:" + point);
        Iso7816Bt.Response res = new Iso7816Bt.Response(value);
        // From point 4, each successful reply is parsed as a record and the next record is
        // requested; point 4 asks for record 2, since 4 - 3 + 1 = 2. A failure returns
        // BLE_APDUSENDCOMPLED.
        if (point > 3) {
            apdu = Iso7816Bt.Tag.readRecord(recordSFI, point - readApduList.length + 1);
            if (!res.isOkey()) {
                apdu = BLE_APDUSENDCOMPLED;
            } else {
                parseConsumeRecord(res.getBytes());
            }
        } else if (point > 2) {
            apdu = Iso7816Bt.Tag.readRecord(recordSFI, point - readApduList.length + 1);
            parseCash(res);
        } else {
            apdu = readApduList[point];
            // A failed read or a result of 2 returns null before point advances. A result of 1
            // sends BLE_BEREFUSEDCARD and still advances point.
            if (point > 1) {
                if (res.isOkey()) {
                    int cardstate = parseCardInfo(res);
                    if (cardstate == 1) {
                        apdu = BLE_BEREFUSEDCARD;
                    } else if (cardstate == 2) {
                        // 非本地市区卡
                        apdu = null;
                        return apdu;
                    }
                } else {
                    return null;
                }
            } else if (point > 0) {
                if (!res.isOkey()) {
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

    /**
     * Field initializers, DFI_EP included, run before this body. readApduList has three entries,
     * so record numbers are offset by 3.
     */
    public JiLinHTBt() {
        recordSFI = 0x18;
        cardInfo = 0x15;
        mainApplication = Iso7816Bt.Tag.selectByName(DFI_EP);
        cardInfomation = Iso7816Bt.Tag.readBinary(cardInfo, 0, 0);
        cardCash = Iso7816Bt.Tag.getBalance(true);


        balanceApduList = new byte[][]{mainApplication, cardCash};
        readApduList = new byte[][]{mainApplication, cardInfomation, cardCash};
        this.setPayinst(mpayinst);
        this.setInstid(minstid);
        this.setMchntid(mmchntid);
        this.setCity(CSDM);
        this.setIssue(CardIssue);
        this.setCity_pinyin(city_pinyin);
    }

    private void parseCash(Iso7816Bt.Response res) {
        if (!res.isOkey() || res.size() < 4) {
            return;
        }
        int tmp = BytesUtil.toInt(res.getBytes(), 0, 4);
        // The decoding matches JiLinBt.parseCash: the sign bit of values outside ±100000 is
        // flipped, and the cent amount is formatted with two decimals, so 250 becomes "2.50".
        if (tmp > 100000 || tmp < -100000) {
            tmp -= 0x80000000;
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        cash = df.format(Double.parseDouble("" + tmp) / 100);
        cash_cent = tmp;
    }

    // 返回值：0 正常，1 拒绝该卡，2 非本地卡或数据不足
    private int parseCardInfo(Iso7816Bt.Response res) {

        int ret = 2;
        byte[] raw = res.getBytes();
        // The city check compares the first four payload bytes, as hex, with cityCode.
        if (cityCode.equals(BytesUtil.bytesToHexString(BytesUtil.subBytes(raw, 0, 4)))) {
            if (raw.length >= 30) {
                // A zero byte 9 refuses the card. Otherwise isRemainInForce on hex characters 40
                // to 56 decides, and only a card that passes has characters 21 to 40 copied into
                // kh.
                if (raw[9] == 0) {
                    ret = 1;
                } else {
                    String str = res.toString();
                    if (!isRemainInForce(str.substring(40, 56))) {
                        ret = 1;
                    } else {
                        kh = str.substring(21, 40);
                        ret = 0;
                    }
                }
            }
        }
        return ret;
    }
}
