/*
 * A plain holder for a run-data request's creation date and token, each read and written through
 * its own getter and setter.
 */
package com.galnelin.wrist.model.json.from;

import com.galnelin.wrist.model.CommonParamInfo;

/**
 * The data of a request for one day's runs.
 */
public class JsonRunDataInfo {

    /**
     * The action name is copied from CommonParamInfo, so the two always agree.
     */
    public static final String ACTION_RUNDATA = CommonParamInfo.SPORT_RUNDATA;

    private String create_date;
    private String token;

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
