/*
 * Reports success only: after the base checks pass, it calls onRecive with Boolean false as data
 * instead of any parsed payload.
 */
package com.galnelin.wrist.model.handler;

import android.content.Context;
import android.os.Message;

public class DefaultHandler extends CommonHandler {

    public DefaultHandler(Context context, boolean isActivtity) {
        super(context, false);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (isHandlerExit) return;

        if (lisenter != null) {
            lisenter.onRecive(this,false);
        }
    }
}
