/*
 * Passes the data part of a successful reply to the listener as JSON text, leaving parsing to the
 * listener.
 */
package com.galnelin.wrist.model.handler;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;

public class JsonStatisticsHandler extends CommonHandler {

    public JsonStatisticsHandler(Context context, boolean isActivtity) {
        super(context, false);
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (isHandlerExit) return;

        Gson gson = new Gson();
        // Null data reaches the listener as the four-character text null.
        String data = gson.toJson(jsonFromServer.getData());
        System.out.println("JsonHandle get data2....." + data);
            if (lisenter != null) {
                lisenter.onRecive(this, data);
            }

    }
}
