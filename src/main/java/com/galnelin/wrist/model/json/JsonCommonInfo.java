/*
 * Request envelope pairing an arbitrary data payload with an app_id that starts as
 * CommonParamInfo.JSON_APP_ID.
 */
package com.galnelin.wrist.model.json;

import com.galnelin.wrist.model.CommonParamInfo;

public class JsonCommonInfo {
    /**
     * Left null until setData is called.
     */
    private Object data;
    private String app_id = String.format(CommonParamInfo.JSON_APP_ID);

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
