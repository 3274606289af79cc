package com.galnelin.wrist.model.json.from;

/**
 * A whole server reply: code 200 is success, any other code comes with its msg.
 */
public class JsonFCommonInfo {

    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
