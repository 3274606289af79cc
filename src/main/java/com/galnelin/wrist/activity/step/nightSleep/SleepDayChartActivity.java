/*
 * Hosts the night sleep statistics screen, switching one frame between day, week and month sleep
 * fragments chosen by three tabs. onCreate sets the base layout and hides the inherited title bar
 * in favour of a HeadLineStatisticsView. It also copies the starting date from the intent into
 * static fields and shows the day fragment. Tab clicks go through setSelectFragment1, which
 * updates the title and tab indicator before replacing the fragment, and the header callbacks
 * handle leaving the screen and sharing a screenshot.
 */
package com.galnelin.wrist.activity.step.nightSleep;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.activity.step.nightfragment.SleepStepDayStatisticsFragment;
import com.galnelin.wrist.activity.step.nightfragment.SleepStepMonthStatisticsFragment;
import com.galnelin.wrist.activity.step.nightfragment.SleepStepWeekStatisticsFragment;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ScreenShot;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.view.HeadLineStatisticsView;

import java.io.File;

public class SleepDayChartActivity extends TitleCommonActivity implements View.OnClickListener,
    HeadLineStatisticsView.OnHeadLeftRightButtonListener{
    private HeadLineStatisticsView stepHeadLineView;
    private TextView tvDay, tvWeek, tvMonth;
    private View vSeleteDay, vSeleteWeek, vSeleteMonth;
    /**
     * Static, so these values are shared by every instance of the class and readable without one;
     * initView fills them from the starting intent.
     */
    public static int year, month, day, thisMonth, today;
    public FragmentManager fManager;
    private static final String TAG = SleepDayChartActivity.class.getSimpleName();
    private long shareTime;
    private SPrefUtil sp;

    private void back() {
        SleepDayChartActivity.this.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar is requested only on KitKat and later, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentSubView(R.layout.layout_step_sleep_statistics, "", getString(R.string.textTitleSleepNight),
                R.mipmap.back, R.mipmap.icon_share, true);
        initView();
        initListener();
    }

    private void initView() {
        Intent intent = getIntent();
        sp = SPrefUtil.getInstance(this);
        // The inherited title bar is hidden; the HeadLineStatisticsView below supplies the back
        // button, share button and title instead.
        mViewHolder.headLine.setVisibility(View.GONE);
        stepHeadLineView = (HeadLineStatisticsView) findViewById(R.id.sleep_statistics_layout_head_line);
        stepHeadLineView.setLeftImage(R.mipmap.back);
        stepHeadLineView.setRightShareImage(R.mipmap.icon_share);
        stepHeadLineView.setText(getResources().getString(R.string.textTitleSleepNight));

        tvDay = (TextView) findViewById(R.id.tv_step_sleep_chart_day);
        tvWeek = (TextView) findViewById(R.id.tv_step_sleep_chart_week);
        tvMonth = (TextView) findViewById(R.id.tv_step_sleep_chart_month);

        vSeleteDay = (View) findViewById(R.id.selete_step_sleep_chart_day);
        vSeleteWeek = (View) findViewById(R.id.selete_step_sleep_chart_week);
        vSeleteMonth = (View) findViewById(R.id.selete_step_sleep_chart_month);

        // Each second argument is a fallback, used only when the intent lacks that extra.
        year = intent.getIntExtra("year", 2016);
        month = intent.getIntExtra("month", 1);
        day = intent.getIntExtra("day", 26);
        thisMonth = intent.getIntExtra("thisMonth", 1);
        today = intent.getIntExtra("today", 26);
        // initial
        setSelectFragment1(0);
    }

    private void initListener() {
        stepHeadLineView.setHeadLeftRightListener(this);
        ((LinearLayout) findViewById(R.id.layout_step_sleep_chart_day)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.layout_step_sleep_chart_week)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.layout_step_sleep_chart_month)).setOnClickListener(this);
    }

    /**
     * Only 0 (day), 1 (week) and 2 (month) produce a fragment, and every caller in this class
     * passes one of them. Each call builds a new fragment instance and replaces whatever the frame
     * holds. The transaction is not added to the back stack, so the back key does not return to
     * the previous tab.
     */
    public void setSelectFragment1(int select) {
        fManager = getFragmentManager();
        FragmentTransaction transaction = fManager.beginTransaction();
        Fragment deafaultFragment = null;
        switch (select) {
            case 0:
                stepHeadLineView.setText(getResources().getString(R.string.textTitleSleepNight));
                vSeleteDay.setVisibility(View.VISIBLE);
                vSeleteWeek.setVisibility(View.INVISIBLE);
                vSeleteMonth.setVisibility(View.INVISIBLE);
                deafaultFragment = new SleepStepDayStatisticsFragment();
                break;
            case 1:
                stepHeadLineView.setText(getResources().getString(R.string.textTitleSleepWeek));
                vSeleteDay.setVisibility(View.INVISIBLE);
                vSeleteWeek.setVisibility(View.VISIBLE);
                vSeleteMonth.setVisibility(View.INVISIBLE);
                deafaultFragment = new SleepStepWeekStatisticsFragment();
                break;
            case 2:
                stepHeadLineView.setText(getResources().getString(R.string.textTitleSleepMonth));
                vSeleteDay.setVisibility(View.INVISIBLE);
                vSeleteWeek.setVisibility(View.INVISIBLE);
                vSeleteMonth.setVisibility(View.VISIBLE);
                deafaultFragment = new SleepStepMonthStatisticsFragment();
                break;
            default:
                break;
        }
        // The animations must be set before replace to apply to that replacement.
        transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        transaction.replace(R.id.layout_frame_step_sleep_statistics, deafaultFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_step_sleep_chart_day:
                setSelectFragment1(0);
                break;
            case R.id.layout_step_sleep_chart_week:
                setSelectFragment1(1);
                break;
            case R.id.layout_step_sleep_chart_month:
                setSelectFragment1(2);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key's press-down the activity finishes with the slide-out animation, and the
        // event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void LeftButtonClick(HeadLineStatisticsView view, View v) {
        back();
    }

    /**
     * This screen has no record or Bluetooth button action; these two overrides exist only to
     * satisfy the header listener.
     */
    @Override
    public void RightRecordButtonClick(HeadLineStatisticsView view, View v) {

    }

    @Override
    public void RightBleButtonClick(HeadLineStatisticsView view, View v) {

    }

    @Override
    public void RightShareButtonClick(HeadLineStatisticsView view, View v) {
        // Acts only when the stored "shareFlag" is "false"; an unset flag reads as "true", so
        // nothing happens. The flag is set to "true" before the network check, so later taps do
        // nothing until "false" is stored again, even when this tap only showed the offline tip.
        if (sp.getValue("shareFlag", "true").equals("false")) {
            sp.setValue("shareFlag", "true");
            if (!ToolUtil.isNetworkConnected(this)) {
                ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
            } else {
                // The screenshot is written to ToolUtil.path first, and shareSelete is then given
                // that same path.
                ScreenShot.saveView(this, new File(ToolUtil.path));
                ToolUtil.shareSelete(this, ToolUtil.path,sp);
            }
        }

    }
}
