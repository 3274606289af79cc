/*
 * Shows the stored goals, or the defaults, in two fields. Save checks both and stores them as
 * plain integers before closing. keepDefaults is the static entry other screens call to make sure
 * both keys exist before anything reads them.
 */
package com.galnelin.wrist.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.view.HeadLineView;

/**
 * The daily goals: "myTarget" in steps and "mySleep" in whole hours, as their readers parse them.
 */
public class MyTargetActivity extends TitleCommonActivity {

    /** The goals until the user sets them. */
    public static final String DEFAULT_STEPS = "10000";
    public static final String DEFAULT_SLEEP_HOURS = "8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_mytarget, "", getString(R.string.textTarget), R.mipmap.back);
        final EditText etStepTarget = (EditText) findViewById(R.id.etStepTarget);
        final EditText etSleepTarget = (EditText) findViewById(R.id.etSleepTarget);
        final SPrefUtil sp = SPrefUtil.getInstance(this);
        etStepTarget.setText(sp.getValue("myTarget", DEFAULT_STEPS));
        etSleepTarget.setText(sp.getValue("mySleep", DEFAULT_SLEEP_HOURS));
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String steps = etStepTarget.getText().toString().trim();
                String hours = etSleepTarget.getText().toString().trim();
                // Steps must be 1 to 6 digits and hours 1 to 2 digits no more than 24, so 0 passes
                // for both; anything else shows errTip and keeps the screen open.
                if (!steps.matches("\\d{1,6}") || !hours.matches("\\d{1,2}") || Integer.parseInt(hours) > 24) {
                    showToast(R.string.errTip);
                    return;
                }
                // Re-parsing drops leading zeros, e.g. "007" is stored as "7"; six digits cannot
                // overflow an int.
                sp.setValue("myTarget", String.valueOf(Integer.parseInt(steps)));
                sp.setValue("mySleep", String.valueOf(Integer.parseInt(hours)));
                finish();
            }
        });
    }

    /** Stores the default goals where none is set, so the step and sleep screens can read them. */
    public static void keepDefaults(SPrefUtil sp) {
        // A missing or empty value gets the default; values already set are left alone.
        if (sp.getValue("myTarget", "").isEmpty()) {
            sp.setValue("myTarget", DEFAULT_STEPS);
        }
        if (sp.getValue("mySleep", "").isEmpty()) {
            sp.setValue("mySleep", DEFAULT_SLEEP_HOURS);
        }
    }

    /**
     * The title's left button closes without saving.
     */
    @Override
    public void LeftButtonClick(HeadLineView headLineView, View view) {
        finish();
    }
}
