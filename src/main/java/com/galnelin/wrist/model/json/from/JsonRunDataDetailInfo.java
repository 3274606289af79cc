/*
 * Holds syssesq and token values, with the r=v1_1_0/sport/runningDataDetail route kept as a static
 * constant.
 */
package com.galnelin.wrist.model.json.from;

import com.galnelin.wrist.model.CommonParamInfo;

public class JsonRunDataDetailInfo {
    private String syssesq;
    private String token;
    public static final String ACTION_RUNDATADETAIL  =String.format(CommonParamInfo.SPORT_RUNDATADETAIL);


    public String getSyssesq() {
        return syssesq;
    }

    public void setSyssesq(String syssesq) {
        this.syssesq = syssesq;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
