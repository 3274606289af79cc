/*
 * Base Handler that screens each server reply before subclasses use it. A what of FLAG_ERROR, or
 * any what other than FLAG_SUCESS, is reported through the listener's err, and a loading dialog,
 * if any, is cancelled after COMMON_SLEEP_TIME milliseconds; both paths set isHandlerExit, which
 * subclasses check after super.handleMessage.
 */
package com.galnelin.wrist.model.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galnelin.wrist.R;
import com.galnelin.wrist.model.json.from.JsonFCommonInfo;
import com.galnelin.wrist.view.LoadDialog;

public class CommonHandler extends Handler {
    protected  static int FLAG_ERROR = 404;
    protected  static  int FLAG_SUCESS = 200;
    protected static int COMMON_SLEEP_TIME = 1000;
    protected JsonFCommonInfo jsonFromServer;
    protected OnReciveLisenter lisenter;
    protected Context context = null;
    protected LoadDialog dialog = null;
    /**
     * Not cleared anywhere in this class once set, so it stays true for later messages on the same
     * handler.
     */
    protected boolean isHandlerExit = false;

    public CommonHandler(Context context, Boolean isStartDialog) {
        this.context = context;
        if (isStartDialog) {
            dialog = LoadDialog.getShowDialog(context);
        }
    }
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(msg.what == FLAG_ERROR){
            if(dialog != null){
                // With a dialog, the 404 report waits until the delayed cancel runs one second
                // later; without one it goes to the listener at once.
                postDelayed(new Runnable() {
                    public void run() {
                        dialog.cancel();
                        if (lisenter != null) {
                            lisenter.err(context.getString(R.string.err404),FLAG_ERROR);
                        }
                    }
                },COMMON_SLEEP_TIME);
            } else if (lisenter != null) {
                lisenter.err(context.getString(R.string.err404),FLAG_ERROR);
            }
            isHandlerExit = true;
            return;
        }
        // obj is expected to be a JsonFCommonInfo or null here; any other type throws
        // ClassCastException before the code is checked.
        jsonFromServer = (JsonFCommonInfo)msg.obj;
        if(msg.what != FLAG_SUCESS){
            if (lisenter != null) {
                lisenter.err(jsonFromServer.getMsg(),jsonFromServer.getCode());
            }

            if(dialog != null){
                postDelayed(new Runnable() {
                    public void run() {
                        dialog.cancel();
                    }
                },COMMON_SLEEP_TIME);
            }
            isHandlerExit = true;
        }

    }

    public void setOnReciveLisenter(OnReciveLisenter lisenter){
        this.lisenter = lisenter;
    }
    public interface OnReciveLisenter{
        void onRecive(Handler handler, Object data);
        void err(String msg,int code);
    }
}
