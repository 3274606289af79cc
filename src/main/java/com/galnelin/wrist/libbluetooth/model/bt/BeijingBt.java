/*
 * Drives a step-by-step card read for the Beijing transit card, fixing its issuer, city code and
 * payment identifiers in the constructor. getApduForReadCard is called repeatedly with the
 * previous command's response and returns the next command. point counts the steps: the blacklist,
 * card info, application-select and balance commands are sent in turn, then consumption records
 * are read one by one. Returning null aborts the read, BLE_BEREFUSEDCARD rejects the card, and
 * BLE_APDUSENDCOMPLED ends the record loop.
 */
package com.galnelin.wrist.libbluetooth.model.bt;

import com.galnelin.wrist.libbluetooth.util.BytesUtil;
import com.galnelin.wrist.libbluetooth.util.LogUtil;
import com.galnelin.wrist.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BeijingBt extends PbocCarBt {
    private String CardIssue = "北京市政交通一卡通";
    private String CSDM = "1000";
    private byte[] DFI_EP = new byte[]{0x10, 0x01};//北京卡中modile pay中的
    private byte[] BLACK_SFI = new byte[]{0x01, 0x01};
    /**
     * Compared against the blacklist-file response; a match means the card is refused.
     */
    private byte[] backFlag = new byte[]{(byte) 0xA5,(byte)0x90,0x00};
    /**
     * Short file identifier of the consumption-record file read once the balance is known.
     */
    private final int recordSFI = 24;

    private byte[] blacklist2 ;
    private byte[] cardinfo;
    private byte[] mainapplication;
    private byte[] balance;


    private byte[][] balanceApduList;
    private byte[][] readApduList;

    //银联信息
    private String mpayinst = "30000002";
    private String minstid = "10000003";
    private String mmchntid = "100000030000001";
    private String city_pinyin = "beijing";

    public BeijingBt() {
        blacklist2 = Iso7816Bt.Tag.readBinary(0x05, 1);
        cardinfo = Iso7816Bt.Tag.readBinary(0x04);
        mainapplication = Iso7816Bt.Tag.selectByID(DFI_EP);
        balance = Iso7816Bt.Tag.getBalance(true);

        balanceApduList = new byte[][]{mainapplication, balance};
        // Order matters: the index into this array is the step counter, and each step checks the
        // response to the previous entry.
        readApduList = new byte[][]{blacklist2, cardinfo, mainapplication, balance};
        setPayinst(mpayinst);
        setInstid(minstid);
        setMchntid(mmchntid);
        setCity(CSDM);
        setIssue(CardIssue);
        setCity_pinyin(city_pinyin);
    }

    @Override
    public byte[] getApduForReadCard(byte[] response) {
        // A null or too-short response marks a new read, so the record text and step counter are
        // reset.
        if (response == null || response.length < 2) {
            // 说明是开始
            jymx.setLength(0);
            point = 0;
        }
        LogUtil.e("ble", "ble==========beijingpoint:" + point);
        Iso7816Bt.Response res = new Iso7816Bt.Response(response);
        byte[] ret;
        // Steps 5 and up carry a record response; at point 5 the next request is record 5-4+1 = 2.
        // Reading stops on an error status or a record that parseConsumeRecord rejects.
        if (point > 4) {
            //读取第1条记录，用户看下取卡成功失败
            ret = Iso7816Bt.Tag.readRecord(recordSFI, point - readApduList.length + 1);
            if (!res.isOkey()) {
                ret = BLE_APDUSENDCOMPLED;
            } else if (!parseConsumeRecord(res.getBytes())) {
                ret = BLE_APDUSENDCOMPLED;
            }
            LogUtil.e("ble", "读取消费记录的apdu：" + BytesUtil.bytesToHexString(ret));
        } else if (point > 3) {
            //读取4020即卡余额
            ret = Iso7816Bt.Tag.readRecord(recordSFI, point - readApduList.length + 1);
            parseCash(res);
        } else {
            ret = readApduList[point];
            if (point > 2) {
                //读取交通卡信息
                if (!res.isOkey() && res.getSw1() != 0x61) {
                    return null;
                }
            } else if (point > 1) {
                // Card info is the response to the command sent at step 1; a card failing
                // isRemainInForce is refused.
                if (!parseInfo(res)) ret = BLE_BEREFUSEDCARD;
                //校验卡号前4为是否为1000
                if (kh==null || kh.length()<4 || !"1000".equals(kh.substring(0,4))){
                    ret = null;
                }
            } else if (point > 0) {
                //通用移动支付
                if (res.match(backFlag)) ret = BLE_BEREFUSEDCARD;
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

    private void parseCash(Iso7816Bt.Response res) {
        if (res.isOkey() && res.size() >= 4) {
            int cash_fen = BytesUtil.toInt(res.getBytes(), 0, 4);
            // Out-of-range values have their sign bit flipped by subtracting Integer.MIN_VALUE;
            // raw 0x800003E8 (-2147482648) becomes 1000, shown as "10.00".
            if ((cash_fen > 100000) || cash_fen < -100000) {
                cash_fen -= 0x80000000;
            }
            DecimalFormat df = new DecimalFormat("#0.00");
            cash = df.format(Double.parseDouble("" + cash_fen) / 100);
            cash_cent = cash_fen;
        }
    }

    private boolean parseInfo(Iso7816Bt.Response res) {
        boolean isInforce = false;
        if (res.isOkey() && res.size() >= 32) {
            if (res.size() < 30) {
                kh = null;
            } else {
                // The card number and validity are only read when byte 9 equals 2; otherwise kh
                // keeps its earlier value.
                if (res.getBytes()[9] == 2) {
                    String cardinfo = res.toString();
                    kh = cardinfo.substring(0, 16);
                    isInforce = isRemainInForce(cardinfo.substring(56, 56 + 8));
                }
            }
        }
        return isInforce;
    }

    @Override
    protected boolean parseConsumeRecord(byte[] records) {

        if (BytesUtil.matchbytes(records, new byte[]{0x6A, (byte) 0x83})) {
            // 6A83：记录未找到
            return false;
        }
        // Reads a 4-byte amount at offset 5; a zero or negative amount ends the record loop just
        // like a missing record.
        int cash_fen = Util.toInt(records, 5, 4);
        if (cash_fen > 0) {
            return true;
        }
        return false;
    }

}
