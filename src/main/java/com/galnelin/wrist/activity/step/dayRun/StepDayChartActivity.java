/*
 * Shows the step statistics screen with day, week and month tabs, and each tab swaps a new
 * fragment into one frame. Every onStart copies the date extras from the launching intent into
 * class-wide static fields, wires the tab and header listeners, and resets to the day tab, so
 * returning to the screen always shows the day view. Tab clicks go through onClick to
 * setSelectFragment1, which also updates the header title and the underline indicators. The header
 * back button and the hardware back key both leave through back(). The share button captures the
 * view to a file and hands that file to the share helper.
 */
package com.galnelin.wrist.activity.step.dayRun;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.activity.step.dayfragment.StepDayStatisticsFragment;
import com.galnelin.wrist.activity.step.dayfragment.StepMonthStatisticsFragment;
import com.galnelin.wrist.activity.step.dayfragment.StepWeekStatisticsFragment;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ScreenShot;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.view.HeadLineStatisticsView;

import java.io.File;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class StepDayChartActivity extends TitleCommonActivity implements
		View.OnClickListener, HeadLineStatisticsView.OnHeadLeftRightButtonListener {
	private static final String TAG = StepDayChartActivity.class.getSimpleName();
	private HeadLineStatisticsView stepHeadLineView;
	private TextView tvDay;
	private TextView tvWeek;
	private TextView tvMonth;

	private View vSeleteDay;
	private View vSeleteWeek;
	private View vSeleteMonth;

	/**
	 * These are static, so one set of values serves every instance and any class that reads them;
	 * each onStart overwrites them from the current intent.
	 */
	public static int year;
	public static int month;
	public static int day;
	public static int thisMonth;
	public static int today;

	private SPrefUtil sp;

	private long shareTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status flag exists only from KitKat on, so older versions skip it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentSubView(R.layout.layout_step_day_statistics, "",
				getResources().getString(R.string.textRunTitle),
				R.mipmap.back, R.mipmap.icon_share, true);
	}

	private void initView() {
		Intent intent = getIntent();

		sp = SPrefUtil.getInstance(this);

		// The shared title bar is hidden because this layout supplies its own
		// HeadLineStatisticsView header with the back and share images.
		mViewHolder.headLine.setVisibility(View.GONE);
		stepHeadLineView = (HeadLineStatisticsView) this
				.findViewById(R.id.step_statistics_layout_head_line);
		stepHeadLineView.setLeftImage(R.mipmap.back);
		stepHeadLineView.setRightShareImage(R.mipmap.icon_share);
		stepHeadLineView.setText(getResources().getString(
				R.string.textTitleDayChart));

		this.tvDay = (TextView) this
				.findViewById(R.id.tv_step_day_chart_day);
		this.tvWeek = (TextView) this
				.findViewById(R.id.tv_step_day_chart_week);
		this.tvMonth = (TextView) this
				.findViewById(R.id.tv_step_day_chart_month);

		this.vSeleteDay = (View) this
				.findViewById(R.id.selete_step_day_chart_day);
		this.vSeleteWeek = (View) this
				.findViewById(R.id.selete_step_day_chart_week);
		this.vSeleteMonth = (View) this
				.findViewById(R.id.selete_step_day_chart_month);

		// An extra missing from the intent falls back to a fixed default rather than failing.
		year = intent.getIntExtra("year", 2016);
		month = intent.getIntExtra("month", 1);
		day = intent.getIntExtra("day", 26);

		thisMonth = intent.getIntExtra("thisMonth", 1);
		today = intent.getIntExtra("today", 26);
	}

	private void initListener() {
		stepHeadLineView.setHeadLeftRightListener(this);

		((LinearLayout) this
				.findViewById(R.id.layout_step_day_chart_day))
				.setOnClickListener(this);
		((LinearLayout) this
				.findViewById(R.id.layout_step_day_chart_week))
				.setOnClickListener(this);
		((LinearLayout) this
				.findViewById(R.id.layout_step_day_chart_month))
				.setOnClickListener(this);
	}

	public FragmentManager fManager;

	/**
	 * Maps 0, 1 and 2 to day, week and month. It sets the header title, shows only the matching
	 * indicator and builds a fresh fragment, so nothing from the previous tab's fragment is
	 * reused.
	 */
	public void setSelectFragment1(int fragment) {
		// 显示fragment。
		fManager = getFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		Fragment deafaultFragment = null;
		switch (fragment) {
		case 0:
			stepHeadLineView.setText(getResources().getString(
					R.string.textTitleDayChart));
			vSeleteDay.setVisibility(View.VISIBLE);
			vSeleteWeek.setVisibility(View.INVISIBLE);
			vSeleteMonth.setVisibility(View.INVISIBLE);
			deafaultFragment = new StepDayStatisticsFragment();
			break;
		case 1:
			stepHeadLineView.setText(getResources().getString(
					R.string.textTitleWeekChart));
			vSeleteDay.setVisibility(View.INVISIBLE);
			vSeleteWeek.setVisibility(View.VISIBLE);
			vSeleteMonth.setVisibility(View.INVISIBLE);
			deafaultFragment = new StepWeekStatisticsFragment();
			break;
		case 2:
			stepHeadLineView.setText(getResources().getString(
					R.string.textTitleMonthChart));
			vSeleteDay.setVisibility(View.INVISIBLE);
			vSeleteWeek.setVisibility(View.INVISIBLE);
			vSeleteMonth.setVisibility(View.VISIBLE);
			deafaultFragment = new StepMonthStatisticsFragment();
			break;
		}

		// Animations must be set before replace, because a transaction applies them only to
		// operations added after this call.
		ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
				R.anim.fragment_slide_left_exit,
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_right_exit);
		ft.replace(R.id.layout_frame_step_day_statistics, deafaultFragment);
		// commit is asynchronous; the fragment swap runs on the main thread after this method
		// returns.
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_step_day_chart_day:
			setSelectFragment1(0);
			break;
		case R.id.layout_step_day_chart_week:
			setSelectFragment1(1);
			break;
		case R.id.layout_step_day_chart_month:
			setSelectFragment1(2);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onStart() {
		// Setup runs here rather than in onCreate, so the views, listeners and extras are bound
		// again and the day tab is shown again each time the activity starts.
		super.onStart();
		initView();
		initListener();
		setSelectFragment1(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down action triggers back(); the event is still passed to super afterward.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// Finishing first and then overriding the pending transition makes the screen slide out to
		// the right.
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void LeftButtonClick(HeadLineStatisticsView parent, View leftImage) {
		this.back();
	}

	@Override
	public void RightRecordButtonClick(HeadLineStatisticsView parent, View rightImage) {

	}

	@Override
	public void RightBleButtonClick(HeadLineStatisticsView parent, View rightImage) {
	}

	@Override
	public void RightShareButtonClick(HeadLineStatisticsView parent, View rightImage) {
		// A stored "false" share flag is switched back to "true" and the click time is recorded
		// before any of the checks below run.
		if (sp.getValue("shareFlag", "true").equals("false")) {
			sp.setValue("shareFlag", "true");
			shareTime = System.currentTimeMillis(); // 按钮点击时间
		}
		// The checks run in order: without a network a tip is shown, a rapid repeat click shows an
		// error toast, and only otherwise is the view saved to ToolUtil.path and shared from that
		// same file.
		if (!ToolUtil.isNetworkConnected(this)) {
			ToolUtil.showTip(this, getResources().getString(R.string.textNetworkDisconnect));
		} else if (ToolUtil.isFastDoubleClick()) {
			Toast.makeText(this, getString(R.string.errTip), Toast.LENGTH_SHORT).show();
		} else {
			ScreenShot.saveView(this, new File(ToolUtil.path));
			ToolUtil.shareSelete(this, ToolUtil.path, sp);
		}
	}

}
