/*
 * Gathers the string constants that name server routes and request values. Route strings are built
 * by joining a versioned prefix such as KEY_WFC or KEY_SPORT with a bare action name, so changing
 * a prefix moves every route built from it. serverAddr joins the host with SEV_ADDR at call time.
 * SOILD_ADDR, WEB_IP and ACTION_PROTPCOL are fixed absolute values that the property does not
 * change.
 */
package com.galnelin.wrist.model;

public class CommonParamInfo {

    /**
     * A complete base ending in the query marker, with a fixed host that the wrist.server property
     * does not affect.
     */
    public static final String SOILD_ADDR = "http://203.0.113.10/wfc/index.php?";
    public static final String SEV_ADDR = "/wfc/index.php?";
    /** The server's host; the system property wrist.server points the app at another one. */
    public static final String SERVER_HOST = "https://203.0.113.50";

    /**
     * Reads the property on each call, so a value set later takes effect on the next call; the
     * value must be a scheme plus host with no trailing slash, because SEV_ADDR already begins
     * with one, and without the property the result is SERVER_HOST followed by /wfc/index.php?.
     */
    public static String serverAddr() {
        return System.getProperty("wrist.server", SERVER_HOST) + SEV_ADDR;
    }
    public static final String ACTION_REGISTER = "register";//注册
    public static final String ACTION_LOGIN = "login";//登陆
    public static final String ACTION_SENDSMS = "sendSms";//请求验证码
    public static final String ACTION_CREATE = "create";//反馈
    public static final String ACTION_BIND = "bind";//已绑定
    public static final String ACTION_UNBIND = "unbind";//取消绑定
    public static final String ACTION_FINDBIND = "find_bind";//是否绑定
    public static final String ACTION_STATISTICSDATA = "StatisticsData";//查询历史一系列数据
    public static final String ACTION_TRANSDATA = "transData";//增加预约运动
    public static final String ACTION_RUNNINGTRANSDAT = "runningTransData";//历史运动数据
    public static final String ACTION_RUNDATA = "runningData";//运动数据统计
    public static final String ACTION_RUNDATADETAIL = "runningDataDetail";
    public static final String ACTION_DAYDATA = "dayData";//查询天天统计数据
    public static final String ACTION_ADD_NIGHT_DATA = "add_night_data";//添加睡眠数据
    public static final String ACTION_NIGHT_STATIC = "Night_static";//查询睡眠数据
    public static final String ACTION_UPDATEPASSWORD = "updatePassword";
    public static final String ACTION_UPDATEIMG = "updateImg";
    public static final String ACTION_THREE = "three";
    /**
     * Unlike the other ACTION_ constants, this already holds a full versioned route rather than a
     * bare action name.
     */
    public static final String ACTION__VERSION = "r=v1_1_0/versions/testVersion";
    /**
     * Serves as the default app_id of every JsonCommonInfo request envelope.
     */
    public static final String JSON_APP_ID = "YOUR_APP_ID";
    public static final String ACTION_USERSET = "userSet";
    public static final String ACTION_FORGETPWD = "forgetPassword";
    public static final String ACTION_BINDMOBILE = "bindMobile";
    public static final String ACTION_BINDTHREE = "bindthree";
    public static final String ACTION_UNBINDTHREE = "unBindThree";

    /**
     * Prefix for user routes; for example WFC_LOGIN is this prefix plus login, giving
     * r=v1_1_0/user/login.
     */
    public static final String KEY_WFC = "r=v1_1_0/user/";
    public static final String WFC_REGISTER = KEY_WFC+ACTION_REGISTER;
    public static final String WFC_LOGIN = KEY_WFC+ACTION_LOGIN;
    public static final String WFC_THREE = KEY_WFC+ACTION_THREE;
    public static final String KEY_FEEDBACK = "r=v1_1_0/feedback/";
    /**
     * Prefix for sport routes, so SPORT_BIND becomes r=v1_1_0/sport/bind.
     */
    public static final String KEY_SPORT = "r=v1_1_0/sport/";
    public static final String KEY_VERSION = "testVersion";
    public static final String WFC_SENDSMS =  KEY_WFC+ACTION_SENDSMS;
    public static final String WFC_CREATE =  KEY_FEEDBACK+ACTION_CREATE;
    /**
     * Named with the WFC_ prefix yet built on KEY_SPORT, giving r=v1_1_0/sport/find_bind.
     */
    public static final String WFC_FINDBIND =  KEY_SPORT+ACTION_FINDBIND;
    public static final String SPORT_BIND =  KEY_SPORT+ACTION_BIND;
    public static final String SPORT_UNBIND =  KEY_SPORT+ACTION_UNBIND;
    public static final String SPORT_STATISTICSDATA =  KEY_SPORT+ACTION_STATISTICSDATA;
    public static final String SPORT_TRANSDATA =  KEY_SPORT+ACTION_TRANSDATA;
    public static final String SPORT_RUNNINGTRANSDAT =  KEY_SPORT+ACTION_RUNNINGTRANSDAT;
    public static final String SPORT_RUNDATA =  KEY_SPORT+ACTION_RUNDATA;
    public static final String SPORT_RUNDATADETAIL =  KEY_SPORT+ACTION_RUNDATADETAIL;
    public static final String SPORT_DAYDATA =  KEY_SPORT+ACTION_DAYDATA;
    public static final String SPORT_ADD_NIGHT_DATA =  KEY_SPORT+ACTION_ADD_NIGHT_DATA;
    public static final String SPORT_NIGHT_STATIC =  KEY_SPORT+ACTION_NIGHT_STATIC;
    public static final String WFC_UPDAPASSWORD =  KEY_WFC+ACTION_UPDATEPASSWORD;
    public static final String WFC_UPDATEIMG =  KEY_WFC+ACTION_UPDATEIMG;
    public static final String ACTION_PROTPCOL = "http://203.0.113.10/wfc/index.php?r=v1_1_0/user/user_privacy_protocol";

    public static final String WEB_IP = "http://203.0.113.10";
    public static final String UPDATE_ADDR = "/Phone/Data/App/";
    public static final String WFC_USERSET = KEY_WFC + ACTION_USERSET;
    public static final String WFC_FORGETPWD = KEY_WFC + ACTION_FORGETPWD;
    public static final String WFC_BINDMOBILE = KEY_WFC + ACTION_BINDMOBILE;
    public static final String WFC_BINDTHREE = KEY_WFC + ACTION_BINDTHREE;
    public static final String WFC_UNBINDTHREE = KEY_WFC + ACTION_UNBINDTHREE;

}
