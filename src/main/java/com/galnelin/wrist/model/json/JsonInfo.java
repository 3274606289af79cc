package com.galnelin.wrist.model.json;

import com.galnelin.wrist.model.CommonParamInfo;

/**
 * The data of a request to the server, sent by Gson: each field is named as the server reads it,
 * and fields left null are not sent. The id is the local cache row and is never sent.
 */
public class JsonInfo {

    public static final String ACTION_SENDSMS = CommonParamInfo.WFC_SENDSMS;
    public static final String ACTION_REGISTER = CommonParamInfo.WFC_REGISTER;
    public static final String ACTION_FORGETPWD = CommonParamInfo.WFC_FORGETPWD;
    public static final String ACTION_LOGIN = CommonParamInfo.WFC_LOGIN;
    public static final String ACTION_THREE = CommonParamInfo.WFC_THREE;
    public static final String ACTION_DAYDATA = CommonParamInfo.SPORT_DAYDATA;
    public static final String ACTION_STATISTICSDATA = CommonParamInfo.SPORT_STATISTICSDATA;
    public static final String ACTION_NIGHT = CommonParamInfo.SPORT_NIGHT_STATIC;
    public static final String ACTION_TRANSDATA = CommonParamInfo.SPORT_TRANSDATA;
    public static final String ACTION_UPDATEIMG = CommonParamInfo.WFC_UPDATEIMG;
    public static final String ACTION_USERSET = CommonParamInfo.WFC_USERSET;
    public static final String ACTION_CREATE = CommonParamInfo.WFC_CREATE;
    public static final String ACTION_UPDATEPASSWORD = CommonParamInfo.WFC_UPDAPASSWORD;
    public static final String ACTION_BINDTHREE = CommonParamInfo.WFC_BINDTHREE;
    public static final String ACTION_UNBINDTHREE = CommonParamInfo.WFC_UNBINDTHREE;
    public static final String ACTION_BIND = CommonParamInfo.SPORT_BIND;
    public static final String ACTION_UNBIND = CommonParamInfo.SPORT_UNBIND;
    public static final String ACTION_BINDMOBILE = CommonParamInfo.WFC_BINDMOBILE;
    public static final String ACTION_FINDBIND = CommonParamInfo.WFC_FINDBIND;
    public static final String ACTION_RUNNINGTRANSDAT = CommonParamInfo.SPORT_RUNNINGTRANSDAT;

    private transient int id;
    private String username;
    private String password;
    private String verify;
    private String type;
    private String height;
    private String birthday;
    private String gender;
    private String weight;
    private String nickname;
    private String date;
    private String mode;
    private String month;
    private String week;
    private String token;
    private String step;
    private String distance;
    private String calorie;
    private String create_time;
    private String mac;
    private String time;
    private String content;
    private String version;
    private String rom;
    private String system;
    private String model;
    private String password_new;
    private String confirm_password_new;
    private String img;
    private String img_type;
    private String head_url;
    private String openid;
    private String reg_type;
    private String lat;
    private String lng;
    private String syssesq;
    private String start_time;
    private String end_time;

    public JsonInfo() {
    }

    public JsonInfo(int id, String step, String distance, String calorie, String create_time, String mac, String mode,
            String time, String token) {
        this.id = id;
        this.step = step;
        this.distance = distance;
        this.calorie = calorie;
        this.create_time = create_time;
        this.mac = mac;
        this.mode = mode;
        this.time = time;
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPassword_new() {
        return password_new;
    }

    public void setPassword_new(String password_new) {
        this.password_new = password_new;
    }

    public String getConfirm_password_new() {
        return confirm_password_new;
    }

    public void setConfirm_password_new(String confirm_password_new) {
        this.confirm_password_new = confirm_password_new;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg_type() {
        return img_type;
    }

    public void setImg_type(String img_type) {
        this.img_type = img_type;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getReg_type() {
        return reg_type;
    }

    public void setReg_type(String reg_type) {
        this.reg_type = reg_type;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getSyssesq() {
        return syssesq;
    }

    public void setSyssesq(String syssesq) {
        this.syssesq = syssesq;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
