/*
 * Shows two alarm slots whose on/off state, hour, minute and day text are kept in SPrefUtil, and
 * sends the chosen combination to the band through BleUtil. onCreate reads the stored values,
 * fills the time and day views, and sets the check boxes before attaching their listeners. Those
 * listeners then persist only later user changes. Tapping a slot stores its name under the "alarm"
 * key, opens SetAlarmActivity and closes this screen. The send button needs a connected band;
 * otherwise it opens SearchMBandActivity instead.
 */
package com.galnelin.wrist.activity.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.libbluetooth.BleUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.view.HeadLineView;

public class RemindActivity extends TitleCommonActivity
{
    private LinearLayout linAlarm1, linAlarm2;
    private TextView tvTxt1, tvTxt2, tvTime1, tvTime2;
    /**
     * Any non-empty stored value marks a slot as on. The check box listeners write either "true"
     * or the empty string.
     */
    private String alarm1, alarm2;
    private String mins1, mins2, hour1, hour2;
    private String sbDateTxt1, sbDateTxt2;
    private String sbDateVal1, sbDateVal2;
    private CheckBox cbAlarm1, cbAlarm2;
    private Button btnSend;
    private BleUtil bleUtil;
    private SPrefUtil sp;
    private TextView tvDateTxt1, tvDateTxt2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentSubView(R.layout.activity_remind, getString(R.string.remindTitle), "", R.mipmap.back);

        linAlarm1 = (LinearLayout) findViewById(R.id.linAlarm1);
        linAlarm2 = (LinearLayout) findViewById(R.id.linAlarm2);
        tvDateTxt1 = (TextView) findViewById(R.id.tvDateTxt1);
        tvDateTxt2 = (TextView) findViewById(R.id.tvDateTxt2);
        cbAlarm1 = (CheckBox) findViewById(R.id.cbAlarm1);
        cbAlarm2 = (CheckBox) findViewById(R.id.cbAlarm2);
        tvTxt1 = (TextView) findViewById(R.id.tvTxt1);
        tvTxt2 = (TextView) findViewById(R.id.tvTxt2);
        tvTime1 = (TextView) findViewById(R.id.tvTime1);
        tvTime2 = (TextView) findViewById(R.id.tvTime2);
        btnSend = (Button) findViewById(R.id.btnSend);
        bleUtil = BleUtil.getInstance(this);
        sp = SPrefUtil.getInstance(this);

        // Missing keys default to "", so a slot that was never configured starts unchecked with
        // empty day text.
        alarm1 = sp.getValue("alarm1", "");
        sbDateTxt1 = sp.getValue("sbDateTxt1", "");
        hour1 = sp.getValue("hour1", "");
        String shour1 = ToolUtil.getNewBinary(hour1, 2);
        mins1 = sp.getValue("mins1", "");
        String smins1 = ToolUtil.getNewBinary(mins1, 2);
        tvTime1.setText(shour1 + ":" + smins1);
        tvDateTxt1.setText(sbDateTxt1);

        alarm2 = sp.getValue("alarm2", "");
        sbDateTxt2 = sp.getValue("sbDateTxt2", "");
        hour2 = sp.getValue("hour2", "");
        String shour2 = ToolUtil.getNewBinary(hour2, 2);
        mins2 = sp.getValue("mins2", "");
        String smins2 = ToolUtil.getNewBinary(mins2, 2);
        tvDateTxt2.setText(sbDateTxt2);
        tvTime2.setText(shour2 + ":" + smins2);

        // These setChecked calls run before the listeners below are attached, so restoring the
        // state does not write back to preferences.
        if(alarm1.isEmpty() == false)
        {
            cbAlarm1.setChecked(true);
            // tvTxt1 is hidden whenever the slot is on and shown when it is off; the listener
            // below keeps that pairing.
            tvTxt1.setVisibility(View.GONE);
        }
        if(alarm2.isEmpty() == false)
        {
            cbAlarm2.setChecked(true);
            tvTxt2.setVisibility(View.GONE);
        }

        cbAlarm1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    tvTxt1.setVisibility(View.GONE);
                    // The stored "true" is what onCreate later reads as non-empty to restore the
                    // check.
                    sp.setValue("alarm1", "true");
                }else
                {
                    tvTxt1.setVisibility(View.VISIBLE);
                    sp.setValue("alarm1", "");
                }
            }
        });

        cbAlarm2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    tvTxt2.setVisibility(View.GONE);
                    sp.setValue("alarm2", "true");
                }else
                {
                    tvTxt2.setVisibility(View.VISIBLE);
                    sp.setValue("alarm2", "");
                }
            }
        });

        linAlarm1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(RemindActivity.this, SetAlarmActivity.class);
                // The slot name goes into preferences rather than the Intent, so the next screen
                // must look it up under the "alarm" key.
                sp.setValue("alarm", "alarm1");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                // This screen closes, so coming back to it creates a new instance whose onCreate
                // rereads the stored values.
                finish();
            }
        });

        linAlarm2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(RemindActivity.this, SetAlarmActivity.class);
                sp.setValue("alarm", "alarm2");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The connection is checked first. Without a band, the check boxes are ignored and
                // the user is sent to SearchMBandActivity.
                if (!bleUtil.isConnected())
                {
                    Toast.makeText(RemindActivity.this, getString(R.string.setAlarmTip), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(RemindActivity.this, SearchMBandActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    finish();
                }
                else if (cbAlarm1.isChecked() && !cbAlarm2.isChecked())
                {
                    bleUtil.setAlarm(1);
                    Toast.makeText(RemindActivity.this, getString(R.string.setAlarmTip1), Toast.LENGTH_SHORT).show();
                    finish();
                }
                else if (!cbAlarm1.isChecked() && cbAlarm2.isChecked())
                {
                    bleUtil.setAlarm(2);
                    Toast.makeText(RemindActivity.this, getString(R.string.setAlarmTip1), Toast.LENGTH_SHORT).show();
                    finish();
                }
                else if (cbAlarm1.isChecked() && cbAlarm2.isChecked())
                {
                    bleUtil.setAlarm(3);
                    Toast.makeText(RemindActivity.this, getString(R.string.setAlarmTip1), Toast.LENGTH_SHORT).show();
                    finish();
                }
                else if (!cbAlarm1.isChecked() && !cbAlarm2.isChecked())
                {
                    Toast.makeText(RemindActivity.this, getString(R.string.setAlarmTip2), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void LeftButtonClick(HeadLineView headview, View leftbutton)
    {
        // Runs the parent's back handling, then closes this screen.
        super.LeftButtonClick(headview, leftbutton);
        finish();
    }
}
