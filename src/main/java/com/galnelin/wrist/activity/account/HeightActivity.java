/*
 * A single wheel from 100 to 250 cm. Next stores the chosen height and opens NicknameActivity, and
 * Back returns to WeightActivity without storing. Either way this screen is finished.
 */
package com.galnelin.wrist.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnelin.wrist.R;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.view.BWheelView;
import com.galnelin.wrist.view.NumericWheelAdapter;

/**
 * The height step of sign-up (cm); back goes to WeightActivity, next to NicknameActivity.
 */
public class HeightActivity extends Activity {

    /**
     * Wheel index i means MIN_HEIGHT + i cm.
     */
    private static final int MIN_HEIGHT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height);
        final BWheelView height = (BWheelView) findViewById(R.id.height);
        height.setAdapter(new NumericWheelAdapter(MIN_HEIGHT, 250));
        height.setLabel("cm");
        // Starts at 170 cm, index 170 - 100 = 70.
        height.setCurrentItem(170 - MIN_HEIGHT);
        final SPrefUtil sp = SPrefUtil.getInstance(this);
        findViewById(R.id.btnLastStep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HeightActivity.this, WeightActivity.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                finish();
            }
        });
        findViewById(R.id.btnNextStep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as plain digits, e.g. index 75 gives "175".
                sp.setValue("height", String.valueOf(MIN_HEIGHT + height.getCurrentItem()));
                startActivity(new Intent(HeightActivity.this, NicknameActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                finish();
            }
        });
    }
}
