/*
 * Sends user feedback from a single text field. The send button first checks connectivity with
 * NetWorkUtil, then trims the typed text and passes non-empty text to JsonUtil.sendOpinion.
 * Otherwise it shows the no-network tip or a toast asking for content.
 */
package com.galnelin.wrist.activity.setting;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.util.NetWorkUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.view.HeadLineView;

/**
 * 用户意见反馈
 */
public class OpinionActivity extends TitleCommonActivity {
    private Button btnPersonalAccountSend;
    private EditText etOpinion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentSubView(R.layout.activity_opinion, "",getString(R.string.setOpinionTitle), R.mipmap.back);
        // 意见内容
        etOpinion = (EditText) findViewById(R.id.etOpinion);
        // 发送按钮
        btnPersonalAccountSend = (Button) findViewById(R.id.btnPersonalAccountSend);
        // 点击事件
        btnPersonalAccountSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the text is read, so with no network the err404
                // tip appears even when the field is empty.
                if (!NetWorkUtil.isNetworkConnected(OpinionActivity.this)) {
                    ToolUtil.showTip(OpinionActivity.this, getString(R.string.err404));
                } else {
                    // Because of the trim, text made only of spaces or line breaks counts as empty
                    // and gets the setOpiniontp2 toast instead of being sent.
                    String mOpinion = etOpinion.getText().toString().trim();
                    // 判断不为空
                    if (!TextUtils.isEmpty(mOpinion)) {
                        new JsonUtil(OpinionActivity.this).sendOpinion(mOpinion);
                    } else {
                        Toast.makeText(OpinionActivity.this, getString(R.string.setOpiniontp2), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void LeftButtonClick(HeadLineView hlv, View view) {
        // The title bar's left button only closes this screen.
        finish();
    }

}
