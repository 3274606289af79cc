/*
 * Parses the data part of a successful reply into JsonFInfo and passes it to the listener.
 */
package com.galnelin.wrist.model.handler;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.galnelin.wrist.model.json.from.JsonFInfo;

public class JsonHandler extends CommonHandler {

    public JsonHandler(Context context, boolean isActivtity) {
        super(context, false);
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (isHandlerExit) return;

        Gson gson = new Gson();
        // Turns data back into JSON text so Gson can read it as JsonFInfo; null data gives the
        // text null and so a null JsonFInfo.
        String data = gson.toJson(jsonFromServer.getData());
        System.out.println("JsonHandle get data2....." + data);
        // An empty JSON array stands for no data; the listener then gets a JsonFInfo whose
        // dateReceive is false.
        if(data.equals("[]")){
            System.out.println("JsonHandle get data empty.....");
            JsonFInfo jsonFInfo = new JsonFInfo();
            jsonFInfo.setDateReceive("false");
            if (lisenter != null) {
                lisenter.onRecive(this,jsonFInfo);
            }
        }else {
            JsonFInfo jsonFInfo = gson.fromJson(data, JsonFInfo.class);
            System.out.println("JsonHandle get data .....");
            if (lisenter != null) {
                lisenter.onRecive(this, jsonFInfo);
            }
        }
    }
}
