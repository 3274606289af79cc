/*
 * Checks whether a newer app version exists and shows an update prompt. checkUpdate posts the
 * installed version name on a worker thread, and the JsonHandler reports back through onRecive or
 * err on this object. onRecive builds the dialog and records isUpdate and isForceUpdate in shared
 * preferences. For reply type "2" it starts UpdateService at once. The SPrefUtil is created only
 * in checkUpdate, so both callbacks depend on that call having run first.
 */
package com.galnelin.wrist.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.setting.AboutUsActivity;
import com.galnelin.wrist.model.CommonParamInfo;
import com.galnelin.wrist.model.handler.CommonHandler;
import com.galnelin.wrist.model.handler.JsonHandler;
import com.galnelin.wrist.model.json.JsonInfo;
import com.galnelin.wrist.model.json.from.JsonFInfo;
import com.galnelin.wrist.service.UpdateService;
import com.galnelin.wrist.util.NetWorkUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.thread.JsonPostRunnable;
import com.galnelin.wrist.util.thread.ThreadUtil;

/**
 * 检测版本更新并弹出更新提示框
 */
public class UpdateBusiness implements CommonHandler.OnReciveLisenter {
    public Context context;
    public static final String TAG = "InitBusiness";
    /**
     * Each getInstance call overwrites this field, so it holds only the most recently created
     * instance.
     */
    public static UpdateBusiness mainBusiness;
    public Dialog TipDialog;
    public int is;
    private SPrefUtil sp;

    public UpdateBusiness(Context context) {
        this.context = context;
    }

    /**
     * Always builds a fresh instance rather than reusing mainBusiness, so every caller gets its
     * own context and dialog.
     */
    public static UpdateBusiness getInstance(Context context) {
        mainBusiness = new UpdateBusiness(context);
        return mainBusiness;
    }


    /**
     * 检测更新
     */
    public void checkUpdate() {
        // Created here rather than in the constructor; onRecive and err both write through sp, so
        // they must not fire before this method has run.
        sp=new SPrefUtil(context);
        JsonInfo jsonInfo = new JsonInfo();
        // If reading the version name throws, the request is still sent, just without a version
        // set on jsonInfo.
        try {
            String version = "" + NetWorkUtil.getInstance(context).getVersionName();
            jsonInfo.setVersion(version);
        }catch (Exception e){
            e.printStackTrace();
        }
        JsonHandler appUpdateHandler = new JsonHandler(context, false);
        appUpdateHandler.setOnReciveLisenter(this);
        // The reply arrives later through appUpdateHandler, which calls back onRecive on success
        // or err on failure.
        ThreadUtil.executeThread(new JsonPostRunnable(context, appUpdateHandler, jsonInfo, CommonParamInfo.ACTION__VERSION, null));
    }

    @Override
    public void onRecive(Handler handler, Object object) {
        // Only a JsonFInfo reply leads to a prompt; any other object is ignored.
        if (object instanceof JsonFInfo) {
            final JsonFInfo fAppInfo = (JsonFInfo) object;
            if (fAppInfo != null) {
                // Marks that the server reported a version to offer, before knowing whether it is
                // forced.
                sp.setValue("isUpdate", "true");
                TipDialog = new Dialog(context);
                TipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                TipDialog.setContentView(R.layout.update_dialog_tip);
                // Outside taps must not close the prompt; for forced updates the sure button is
                // the only way out, since cancel is hidden below.
                TipDialog.setCanceledOnTouchOutside(false);
                Button button_sure = (Button) TipDialog.findViewById(R.id.update_dialog_tip_sure);
                TextView button_cancel = (TextView) TipDialog.findViewById(R.id.update_dialog_tip_cancel);
                TextView dialog_title = (TextView) TipDialog.findViewById(R.id.update_dialog_title);//title
                TextView dialog_tip = (TextView) TipDialog.findViewById(R.id.update_dialog_tip);//content
                button_cancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                dialog_tip.setText(fAppInfo.getContent());
                // Title is the localized new-version text followed directly by the server's
                // version string.
                dialog_title.setText(context.getResources().getString(R.string.NewVersion)+fAppInfo.getVersion());
                // Type "2" means forced: the download service starts before the dialog is even
                // shown, and the cancel link is removed.
                if ("2".equals(fAppInfo.getType())) {
                    sp.setValue("isForceUpdate", "true");
                    button_cancel.setVisibility(View.GONE);
                    Intent updateIntent = new Intent(context, UpdateService.class);
                    updateIntent.putExtra("titleId", R.string.app_name);
                    updateIntent.putExtra("url", fAppInfo.getUrl());
                    context.startService(updateIntent);
                } else {
                    // Reset explicitly so a forced flag left by an earlier check does not linger.
                    sp.setValue("isForceUpdate","false");
                }
                button_sure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // For type "2" the service was already started above, so it is started
                        // here only for an optional update; this avoids a second download request.
                        if (fAppInfo != null && !"2".equals(fAppInfo.getType())) {// 选择更新
                            Intent updateIntent = new Intent(context, UpdateService.class);
                            updateIntent.putExtra("titleId", R.string.app_name);
                            updateIntent.putExtra("url", fAppInfo.getUrl());
                            context.startService(updateIntent);
                        }
                        // Dismisses in both cases, so for a forced update the tap only closes the
                        // prompt while the download keeps running.
                        TipDialog.dismiss();
                    }
                });
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TipDialog.dismiss();
                    }
                });
                // The activity may have been left while the reply was on its way.
                if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                    TipDialog.show();
                }
            }
        }
    }

    @Override
    public void err(String errtx, int errcode) {
        // Network errors are shown only on the about screen; from any other screen the check fails
        // silently.
        if (context instanceof AboutUsActivity) {
            Toast.makeText(context, errtx, Toast.LENGTH_LONG).show();
            // isUpdate is cleared only when an error text comes with the failure.
            if (errtx !=null ){
                sp.setValue("isUpdate","false");
            }
        }
    }
}
