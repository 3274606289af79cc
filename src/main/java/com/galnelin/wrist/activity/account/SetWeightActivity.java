/*
 * Lets the user pick a whole-kilogram weight on a cyclic wheel inside the title-bar screen from
 * TitleCommonActivity, and keeps the choice in shared preferences under "weight". onCreate has to
 * set sp and weight before getDataPick runs, because the wheel's starting position comes from the
 * stored value. Each finished scroll writes the wheel's current item back to the preference, so
 * the save button reads the preference and not the wheel. On save with a network connection, the
 * value is posted as a WeightEvent and JsonUtil.userSet is called; the back button closes the
 * screen.
 */
package com.galnelin.wrist.activity.account;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.model.WeightEvent;
import com.galnelin.wrist.util.NetWorkUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.view.BWheelView;
import com.galnelin.wrist.view.HeadLineView;
import com.galnelin.wrist.view.NumericWheelAdapter;
import com.galnelin.wrist.view.OnWheelScrollListener;
import com.galnelin.wrist.view.TWheelView;

import de.greenrobot.event.EventBus;

public class SetWeightActivity extends TitleCommonActivity{

    private SPrefUtil sp;
    private String weight;
    private BWheelView bweight;
    private LayoutInflater inflater = null;
    private LinearLayout ll;
    private Button btnSave;

    // 滚动结束时保存选中的体重
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(TWheelView wheel) {

        }

        @Override
        public void onScrollingStarted(BWheelView wheel) {

        }

        @Override
        public void onScrollingFinished(TWheelView wheel) {

        }

        // Only the BWheelView finish callback does any work. It stores the item index as the
        // weight, and because the adapter range starts at 0 the index and the kilogram value are
        // the same number: index 72 is stored as "72".
        @Override
        public void onScrollingFinished(BWheelView wheel) {
            int new_weight = bweight.getCurrentItem();
            sp.setValue("weight",  new_weight+"");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Empty left title, weight title and back icon. This overload passes -1 for the right
        // button, so no right button is shown.
        setContentSubView(R.layout.activity_setheight,getString(R.string.setWeightTitle),"",R.mipmap.back);
        sp = SPrefUtil.getInstance(this);
        // The stored value is parsed as a float in getDataPick and truncated, so "65.9" selects
        // 65. An empty string means no weight has been saved yet.
        weight  =sp.getValue("weight","");
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ll = (LinearLayout) findViewById(R.id.ll);
        // Must come after sp and weight are assigned, because getDataPick reads both.
        ll.addView(getDataPick());
    }
    /**
     * 体重选择
     */
    private View getDataPick() {
        final View view = inflater.inflate(R.layout.setweight_datapick, null);
        bweight = (BWheelView) view.findViewById(R.id.weight);
        btnSave = (Button)view.findViewById(R.id.btnSave);
        bweight.setAdapter(new NumericWheelAdapter(0, 200));

        bweight.setLabel("kg");

        // Cyclic, so scrolling past 200 wraps around to 0.
        bweight.setCyclic(true);

        bweight.addScrollingListener(scrollListener);
        if(!weight.isEmpty()){
            float fcurWeight = Float.parseFloat(weight);
            int curWeight= (int)fcurWeight;
            bweight.setCurrentItem(curWeight);
        }else{
            bweight.setCurrentItem(60);
            sp.setValue("weight","60");
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a tip is shown and nothing is posted. Any scrolled value
                // still stays in the preference.
                if(NetWorkUtil.isNetworkConnected(SetWeightActivity.this)) {
                    weight = sp.getValue("weight", "");
                    sp.setValue("weight", weight);
                    WeightEvent weightEvent = new WeightEvent();
                    weightEvent.setWeight(weight);
                    EventBus.getDefault().post(weightEvent);
                    new JsonUtil(SetWeightActivity.this).userSet();
                }else{
                    ToolUtil.showTip(SetWeightActivity.this,getString(R.string.err404));
                }
            }
        });
        return view;
    }

    @Override
    public void LeftButtonClick(HeadLineView parent, View leftImage) {
        super.LeftButtonClick(parent, leftImage);
        // Goes through TitleCommonActivity.finish, which adds the slide-out animation.
        finish();
    }
}
