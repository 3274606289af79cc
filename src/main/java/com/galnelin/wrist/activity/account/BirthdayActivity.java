/*
 * Three number wheels pick year, month and day. Next rebuilds the date from the wheel indexes,
 * checks it, stores it as "birthday", and moves on. Back restarts the gender step without storing
 * the wheels.
 */
package com.galnelin.wrist.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnelin.wrist.R;
import com.galnelin.wrist.util.DateUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.view.BWheelView;
import com.galnelin.wrist.view.NumericWheelAdapter;

import java.util.Calendar;

/**
 * The birthday step of sign-up ("yyyy-MM-dd"); back goes to GenderActivity, next to
 * WeightActivity.
 */
public class BirthdayActivity extends Activity {

    /**
     * Year index i means year FIRST_YEAR + i, so the wheel runs from 1900 to the current year.
     */
    private static final int FIRST_YEAR = 1900;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday);
        final BWheelView year = (BWheelView) findViewById(R.id.year);
        final BWheelView month = (BWheelView) findViewById(R.id.month);
        final BWheelView day = (BWheelView) findViewById(R.id.day);
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        year.setAdapter(new NumericWheelAdapter(FIRST_YEAR, curYear));
        year.setLabel(getString(R.string.year));
        // Starts at 1990, index 1990 - 1900 = 90.
        year.setCurrentItem(1990 - FIRST_YEAR);
        month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        month.setLabel(getString(R.string.month));
        // Always 1 to 31 whatever the month; impossible days are caught when Next is pressed, not
        // hidden.
        day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        day.setLabel(getString(R.string.day));
        final SPrefUtil sp = SPrefUtil.getInstance(this);
        findViewById(R.id.btnLastStep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is finished, so coming back later starts again at the default wheel
                // positions.
                startActivity(new Intent(BirthdayActivity.this, GenderActivity.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                finish();
            }
        });
        findViewById(R.id.btnNextStep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes become values, e.g. 90, 1, 29 gives 1990, 2, 30. The unpadded
                // "1990-2-30" goes to DateUtil.isValidDate, and a failing date shows birthdayTip2
                // and stays here.
                int y = FIRST_YEAR + year.getCurrentItem(), m = month.getCurrentItem() + 1, d = day.getCurrentItem() + 1;
                if (!DateUtil.isValidDate(y + "-" + m + "-" + d)) {
                    ToolUtil.showTip(BirthdayActivity.this, getString(R.string.birthdayTip2));
                    return;
                }
                // Stored in ToolUtil.getFormatDataOther's format; finishing keeps each sign-up
                // step a single activity.
                sp.setValue("birthday", ToolUtil.getFormatDataOther(y, m, d));
                startActivity(new Intent(BirthdayActivity.this, WeightActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                finish();
            }
        });
    }
}
