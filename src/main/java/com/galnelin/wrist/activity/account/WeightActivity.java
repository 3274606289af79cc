/*
 * One step of a setup flow. It shows a weight chosen on a TuneWheel ruler, colours the screen by
 * the stored gender, and moves back to the birthday step or forward to the height step. Every
 * value change from the wheel is copied into tvWeight, and the next button parses that label
 * instead of asking the wheel, so the label must always hold a number. Each navigation finishes
 * this screen, so the steps replace one another rather than piling up.
 */
package com.galnelin.wrist.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnelin.wrist.R;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.view.TuneWheel;

public class WeightActivity extends Activity {

    private TextView tvWeight;
    private TuneWheel tuneWheel;
    private Button btnLastStep, btnNextStep;
    private SPrefUtil sp;
    private String gender;
    private LinearLayout llWeight;
    private ImageView ivGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight);

        tvWeight = (TextView) findViewById(R.id.tvWeight);
        tuneWheel = (TuneWheel) findViewById(R.id.tuneWheel);
        btnLastStep = (Button) findViewById(R.id.btnLastStep);
        btnNextStep = (Button) findViewById(R.id.btnNextStep);
        llWeight = (LinearLayout) findViewById(R.id.llWeight);
        ivGender = (ImageView) findViewById(R.id.ivGender);

        sp = SPrefUtil.getInstance(this);
        gender = sp.getValue("gender", "");

        // Gender is stored "1" for female and "0" for male. Any other value, including empty,
        // keeps the layout's default background and icon.
        if (gender.equals("1")) {
            llWeight.setBackgroundResource(R.color.weightGirlBackground);
            ivGender.setImageResource(R.mipmap.gender_girl_normal);

        } else if (gender.equals("0")) {
            llWeight.setBackgroundResource(R.color.birthdayBackground);
            ivGender.setImageResource(R.mipmap.gender_boy_normal);
        }

        tuneWheel.initViewParam(60, 200, 10);
        // The label is filled once from the wheel's initial value, because the change listener
        // only fires on later changes.
        float weight = tuneWheel.getValue();
        tvWeight.setText(weight + "");

        tuneWheel.setValueChangeListener(new TuneWheel.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                tvWeight.setText(value + "");
            }
        });
        /**
         * 上一步
         */
        btnLastStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WeightActivity.this, BirthdayActivity.class);
                startActivity(intent);
                // Going back slides the next screen in from the left, the reverse of the forward
                // animation below.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                finish();
            }
        });
        /**
         * 下一步
         */
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            String weight = null;
            @Override
            public void onClick(View v) {
                // Reads the label rather than the wheel. A text such as "72.5" parses to 72.5f and
                // is truncated to 72, so only whole kilograms are stored under "weight". A label
                // that is not a number would throw NumberFormatException here.
                weight = tvWeight.getText().toString().trim();
                float fcurWeight = Float.parseFloat(weight);
                int curWeight= (int)fcurWeight;
                sp.setValue("weight", curWeight+"");
                Intent intent = new Intent(WeightActivity.this, HeightActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                finish();
            }
        });
    }


}
