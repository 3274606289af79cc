/*
 * First sign-up step: the radio choice is stored as "gender" and BirthdayActivity is opened in
 * place of this screen.
 */
package com.galnelin.wrist.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.galnelin.wrist.R;
import com.galnelin.wrist.util.SPrefUtil;

/**
 * The gender step of sign-up ("0" male, "1" female); next goes to BirthdayActivity.
 */
public class GenderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);
        final RadioButton rbGirl = (RadioButton) findViewById(R.id.rbGirl);
        final SPrefUtil sp = SPrefUtil.getInstance(this);
        // Female is preselected only when the stored value is "1".
        rbGirl.setChecked("1".equals(sp.getValue("gender", "")));
        findViewById(R.id.btnNextStep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anything but the female button checked is stored as "0".
                sp.setValue("gender", rbGirl.isChecked() ? "1" : "0");
                startActivity(new Intent(GenderActivity.this, BirthdayActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                finish();
            }
        });
    }
}
