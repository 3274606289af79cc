/*
 * Drives a card-reading exchange over Bluetooth by choosing one of several city parsers and then
 * feeding the card a scripted list of APDUs. loadCard picks the parser stored in the static
 * cardInstance, advancing the static cityPoint on each null-atr call, until a parser yields a
 * command or a sentinel. setApduList then loads the command script, and getApduForOperateCard is
 * called with each card response to record it and return the next command. Because cardInstance,
 * cityPoint and point are static, all callers share one session, and readBalance, setApduList and
 * getApduForOperateCard need loadCard to have set cardInstance first.
 */
package com.galnelin.wrist.libbluetooth.model.bt;

import com.google.gson.Gson;
import com.galnelin.wrist.libbluetooth.model.frame.Frame;
import com.galnelin.wrist.libbluetooth.model.frame.FrameIllegalException;
import com.galnelin.wrist.libbluetooth.util.BytesUtil;
import com.galnelin.wrist.util.LogUtil;
import com.galnelin.wrist.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class PbocCarBt {


    protected  static final int SFI_LOG = 24;
    private static PbocCarBt cardInstance;
    protected static final byte[] DFN_PSE = {'1', 'P', 'A', 'Y', '.', 'S', 'Y', 'S', '.', 'D', 'D', 'F', '0', '1'};

    //标示APDU发送完成
    public static final byte[] BLE_APDUSENDCOMPLED={-1,(byte)0x90,(byte)0x00,0X57,0X59,0X4A,0X46,0X57,0X4C};
    //标示不合规的卡片类型
    public static final byte[] BLE_BEREFUSEDCARD={-1,(byte)0x90,(byte)0x00,0X57,0X53,0X48,0X4D,0X44,0X4B,0X57,0X5A,0X44,0X53,0X48,0X4D,0X44,0X4B,0X4B,0X4B,0X4B,0X4B};
    //标示未知的卡片类型
    public static final byte[] BLE_UNKONWNCARD={-1,(byte)0x90,(byte)0x00,0X42,0X5A,0X44,0X53,0X4E,0X47,0X43,0X53,0X44,0X4B};
    /**
     * Index into apduListCollection of the last command handed out; setApduList resets it and
     * getApduForOperateCard advances it before each lookup.
     */
    protected static int point = 0;
    //当前尝试的城市解析器序号
    protected static int cityPoint=0;
    protected byte TRANS_CSU = 0X06;
    protected byte TRANS_CSU_CPX = 0X09;
    protected String payinst;
    protected String instid;
    protected String mchntid;
    protected String url;
    protected  String issue;
    protected String city;
    protected String cash;
    protected int cash_cent;
    protected  String kh;
    protected String city_pinyin;
    protected Gson gson=new Gson();

    protected PbocCarBt() {
    }

    public String getCity_pinyin() {
        return city_pinyin;
    }

    public void setCity_pinyin(String city_pinyin) {
        this.city_pinyin = city_pinyin;
    }

    public String getPayinst() {
        return payinst;
    }

    public void setPayinst(String payinst) {
        this.payinst = payinst;
    }

    public String getInstid() {
        return instid;
    }

    public void setInstid(String instid) {
        this.instid = instid;
    }

    public String getMchntid() {
        return mchntid;
    }

    public void setMchntid(String mchntid) {
        this.mchntid = mchntid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }
    public String getCity() {
        return city;
    }

    public void setCity(String issue) {
        this.city = issue;
    }
    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public int getCash_cent() {
        return cash_cent;
    }

    public void setCash_cent(int cash_cent) {
        this.cash_cent = cash_cent;
    }

    public String getKh() {
        return kh;
    }

    public void setKh(String kh) {
        this.kh = kh;
    }

    public String getJymx()
    {

        // Returns null when nothing has been collected, otherwise the text without its last
        // character, which drops a trailing separator, so "a,b," yields "a,b".
        return jymx.length() == 0 ? null : jymx.toString().substring(0,jymx.toString().length()-1);
    }
    protected StringBuffer jymx=new StringBuffer();

    /**
     * 获得cardInstance的函数，cardInstance必须实例化
     * @return
     */
    public static PbocCarBt getCardInstance() {
        return cardInstance;
    }

    /**
     * 生成读卡的APDU，依次尝试各城市的解析器
     * @param atr
     * @return
     */
    public static byte[] loadCard(byte[] atr) {
       int i=0;
        /**
         * 获得城市解析器的所有实例，因为要尝试不用的解析器看回复什么
         */
       if(atr==null) {
           // With a null atr, the next parser index is taken and cityPoint advanced, so successive
           // calls try parsers 0, 1, 2, 3 in order. With a non-null atr, i stays 0 and the parser
           // already in cardInstance handles it.
           i=cityPoint;
           cityPoint++;
           if(i==0) cardInstance = new BeijingBt();
           else if(i==1)cardInstance = new JiLinBt();
           else if(i==2)cardInstance=new JiLinHTBt();
           else if(i==3)cardInstance=new HeBeiBt();

       }
        byte[] backFromCard=null;
       // Indexes 0 to 3 reach a parser; from 4 on, the card is reported unknown.
       if(i<4)
           backFromCard=cardInstance.getApduForReadCard(atr);
        else
       {
           //说明各种城市的都试过了，该卡是未知卡
           cityPoint = 0;
           //标示未知卡片
           backFromCard = BLE_UNKONWNCARD;
       }
        //代表不是北京，吉林，吉林huitong三种卡
        if(backFromCard==BLE_BEREFUSEDCARD)
        {
                // These are identity checks, so only the shared sentinel arrays themselves match;
                // a parser must return these exact constants, not equal copies, for the next
                // search to restart at the first parser.
                cityPoint=0;
        }
        else if(backFromCard==BLE_APDUSENDCOMPLED)
        {
            cityPoint=0;
        }
        // A null answer means the current parser declined. Recursing with null tries the next one,
        // and the chain ends at index 4, where BLE_UNKONWNCARD is returned and cityPoint is reset.
        if (backFromCard == null)
            backFromCard = loadCard(null);
        return backFromCard;
    }

    public static ArrayList<byte[]> readBalance()
    {
        // Delegates to whichever parser loadCard last selected.
        return cardInstance.getBalanceApduList();
    }

    /**
     * ***************** 子类必须继承实现的方法  ***************************
     */
    protected abstract byte[] getApduForReadCard(byte[] atr);

    protected abstract ArrayList<byte[]> getBalanceApduList();

    public static void clearCityPoint()
    {
        cityPoint=0;
    }
    public static void setApduList(ArrayList<byte[]> apduList) {
        // Replaces the command script and clears the response log. point restarts at 0, so the
        // first getApduForOperateCard call returns element 1, and element 0 is left for the caller
        // to send directly.
        point = 0;

        cardInstance.backapduList.setLength(0);
        cardInstance.apduListCollection.clear();
        cardInstance.apduListCollection.addAll(apduList);
    }
    private List<byte[]> apduListCollection = new ArrayList<>();

    private StringBuffer backapduList =new StringBuffer();
    public String getBackApduListCollection()
    {
        return backapduList.toString();
    }

    public static byte[] getApduForOperateCard(byte[] apdu) {
        // point is advanced before the lookup. With a script of 3 commands, the first two calls
        // return elements 1 and 2, and every later call returns BLE_APDUSENDCOMPLED.
        point++;
        String backString;
        LogUtil.e("ble","ble==point:"+point);
        // A null response is recorded as an empty entry, so the log still gains one comma per
        // call.
        if(apdu==null)backString="";
        else
        backString=Util.toHexString(apdu,0,apdu.length);
        cardInstance.backapduList.append(backString);
        cardInstance.backapduList.append(",");
         byte[] sendToCard=null;
        if (point < cardInstance.apduListCollection.size()) {
           sendToCard=cardInstance.apduListCollection.get(point);

        } else {
            sendToCard=BLE_APDUSENDCOMPLED;
            LogUtil.e("ble","bleBLE_APDUSENDCOMPLED");
        }
        LogUtil.e("ble","bleapdulist.size:"+cardInstance.apduListCollection.size());
        return sendToCard;
    }


    /**
     * Takes no input and builds a new Frame from fixed field values on each call; the throws
     * clause comes from the Frame constructor.
     */
    public static Frame isCardArange() throws FrameIllegalException {

        Frame frame = new Frame(
                (byte) 0x00 ,
                (byte)0x00,
                (short) 0x0000,
                (byte) 0x0B ,
                (byte) 0x00 ,
                (byte) 0x03,
                null);
        return frame;
    }



    protected boolean parseConsumeRecord(byte[] rec) {
        // Any record other than the two-byte status 6A 83 is logged as hex; the method returns
        // false on every path.
        if(!BytesUtil.matchbytes(rec,new byte[]{0x6A,(byte) 0x83}))
        {
            String a=BytesUtil.bytesToHexString(rec);
            LogUtil.e("ble", "ble:=========a:" + a);
            Util.toInt(rec,5,4);
        }
        return false;
    }

    /**
     * 判断日期是否在有效期内
     *
     * @param date1 要比较的时间 yyyyMMdd
     * @return
     */
    protected boolean isRemainInForce(String date1) {
        Calendar canlendar = Calendar.getInstance(); //得到日历
        canlendar.setTime(new Date());//把当前时间赋给日历
        // Sets the reference time to yesterday at the current time of day. On the 1st, day 0 is
        // rolled by the lenient Calendar to the last day of the previous month.
        canlendar.set(Calendar.DAY_OF_MONTH, canlendar.get(Calendar.DATE) - 1);  //天数在退一天
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        boolean b = false;
        try {
            Date dt1 = sdf.parse(date1);
            Date dt2 = canlendar.getTime();
            // For example, if today is the 10th, a date1 of the 10th parses to midnight of the
            // 10th, which is after the reference, so the result is true. A date1 of the 9th parses
            // to midnight of the 9th, which is before the reference, so the result is false.
            b = dt2.before(dt1);
        } catch (ParseException e) {
            // An unparsable date leaves b false, so it counts as expired.
            e.printStackTrace();

        }
        return b;
    }


}
