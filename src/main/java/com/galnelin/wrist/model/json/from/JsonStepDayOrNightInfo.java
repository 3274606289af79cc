/*
 * A plain holder for a day-step request's date, mode and token, each kept as text and read and
 * written only through its getter and setter.
 */
package com.galnelin.wrist.model.json.from;

import com.galnelin.wrist.model.CommonParamInfo;

/**
 * The data of a request for one day's step records.
 */
public class JsonStepDayOrNightInfo {

    /**
     * Takes CommonParamInfo's day-data action name instead of spelling the name out here.
     */
    public static final String ACTION_STEP_DAY = CommonParamInfo.SPORT_DAYDATA;

    private String date;
    private String mode;
    private String token;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
