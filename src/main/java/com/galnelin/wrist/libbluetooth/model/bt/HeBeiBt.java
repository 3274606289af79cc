/*
 * Drives a step-by-step card read for the Hebei transit card, fixing its issuer, city code and
 * payment identifiers in the constructor. getApduForReadCard receives the previous command's
 * response and returns the next command, with point as the step counter. It selects the payment
 * application by name, reads card info and the balance, then walks the consumption records. The
 * card-info response must start with an issuer code in cityCode, or the read is aborted.
 */
package com.galnelin.wrist.libbluetooth.model.bt;

import com.galnelin.wrist.libbluetooth.util.BytesUtil;
import com.galnelin.wrist.libbluetooth.util.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HeBeiBt extends PbocCarBt {
    private String CardIssue = "河北交通一卡通";
    private String CSDM = "3000";
    private String mpayinst = "30000002";
    private String minstid = "10000002";
    private String mmchntid = "100000020000001";
    private String city_pinyin = "hebei";

    private byte[] DFI_EP = new byte[]{(byte) 0xA0,0x00,0x00,0x06, 0x32, 0x01, 0x01, 0x05};//即移动支付
    /**
     * Short file identifier passed to readBinary for the card-information file.
     */
    private int cardInfo = 21;
    private final int recordSFI = 24;

    private byte[] mainApplication;
    private byte[] cardInfomation;
    private byte[] cardCash;


    private byte[][] balanceApduList;
    private byte[][] readApduList;
    private Set<String> cityCode;

    public HeBeiBt() {
        mainApplication = Iso7816Bt.Tag.selectByName(DFI_EP);
        //75 21 值包含发卡者标识符01691210
        cardInfomation = Iso7816Bt.Tag.readBinary(cardInfo, 0);
        cardCash = Iso7816Bt.Tag.getBalance(true);

        balanceApduList = new byte[][]{mainApplication, cardCash};
        // The step counter indexes this array; each step validates the response to the previous
        // entry.
        readApduList = new byte[][]{mainApplication, cardInfomation, cardCash};
        cityCode = new HashSet<>();
        cityCode.add("01691210");
        setCity(CSDM);
        setPayinst(mpayinst);
        setInstid(minstid);
        setMchntid(mmchntid);
        setIssue(CardIssue);
        setCity_pinyin(city_pinyin);

    }

    @Override
    protected byte[] getApduForReadCard(byte[] response) {
        if (response == null || response.length < 2) {
            // 说明是开始
            jymx.setLength(0);
            point = 0;
        }
        LogUtil.e("ble", "ble==========河北point:" + point);
        Iso7816Bt.Response res = new Iso7816Bt.Response(response);
        byte[] ret = null;
        // Steps 4 and up handle record responses, requesting record point-2 next; only a
        // non-success status ends the loop.
        if (point > 3) {
            //读取第1条记录，用户看下取卡成功失败
            ret = Iso7816Bt.Tag.readRecord(recordSFI, point - readApduList.length + 1);
            if (!res.isOkey()) {
                ret = BLE_APDUSENDCOMPLED;
            } else {
                parseConsumeRecord(res.getBytes());
            }
        } else if (point > 2) {
            //读取4020即卡余额
            ret = Iso7816Bt.Tag.readRecord(recordSFI, point - readApduList.length + 1);
            parseCash(res);
        } else {
            ret = readApduList[point];
            if (point > 1) {
                //读取交通卡信息
                if (!checkCardCity(res)) return null;
                if (!parseCardinfo(res)) ret = BLE_BEREFUSEDCARD;
            } else if (point > 0) {
                //通用移动支付
                if (!res.isOkey()) return null;
            }
        }
        point++;
        return ret;
    }

    @Override
    protected ArrayList<byte[]> getBalanceApduList() {
        ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
        arrayList.add(balanceApduList[0]);
        arrayList.add(balanceApduList[1]);
        return arrayList;
    }

    private boolean parseCardinfo(Iso7816Bt.Response res) {
        boolean isInforce = false;
        byte[] cardinfo = res.getBytes();
        // Needs at least 30 bytes and a nonzero byte 8; otherwise kh is left unchanged and the
        // card counts as not in force.
        if (cardinfo.length >= 30 && cardinfo[8] != 0) {
            String cardinfo1 = res.toString();
            kh = cardinfo1.substring(21, 21 + 19);
            isInforce = isRemainInForce(cardinfo1.substring(48, 48 + 8));
        }
        return isInforce;
    }

    private boolean checkCardCity(Iso7816Bt.Response response) {
        String responeCard = BytesUtil.bytesToHexString(response.getBytes());
        // Requires more than 58 hex characters, i.e. at least 30 response bytes, before comparing
        // the first 8 characters against the allowed issuer codes.
        if (responeCard == null || responeCard.length() <= 58) {
            return false;
        }
        if (cityCode.contains(responeCard.substring(0, 8))) {
            return true;
        }
        return false;
    }

    private void parseCash(Iso7816Bt.Response res) {
        if (res.isOkey() && res.size() >= 4) {
            int cash_fen = BytesUtil.toInt(res.getBytes(), 0, 4);
            // A value beyond ±100000 has its sign bit flipped by subtracting Integer.MIN_VALUE,
            // e.g. 0x80000064 turns into 100, shown as "1.00".
            if ((cash_fen > 100000) || cash_fen < -100000) {
                cash_fen -= 0x80000000;
            }
            DecimalFormat df = new DecimalFormat("#0.00");
            cash = df.format(Double.parseDouble(cash_fen + "") / 100);
            cash_cent = cash_fen;
        }
    }
}
