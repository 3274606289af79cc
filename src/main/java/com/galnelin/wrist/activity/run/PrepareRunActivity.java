/*
 * Start screen for a run: the header's left icon opens the side drawer, the run button swaps its
 * image while pressed and moves to the countdown on click, and the back key returns to the main
 * screen. Both ways out finish this activity, so it does not stay under the next screen.
 */
package com.galnelin.wrist.activity.run;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.common.CommonActivity;
import com.galnelin.wrist.view.HeadLineStatisticsView;

public class PrepareRunActivity extends CommonActivity implements HeadLineStatisticsView.OnHeadLeftRightButtonListener, View.OnTouchListener{
	@SuppressWarnings("unused")
	private static final String TAG = PrepareRunActivity.class.getSimpleName();
	private ImageView imgbtnRun;

	/**
	 * Used for the back key: opens the main screen with a fade and finishes this one instead of
	 * only closing it.
	 */
	private void back()
	{
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置状态栏透明(API>19)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		
		//设置主体部分Layout
		setContentSubView(R.layout.activity_prepare);
		//初始化组件
		initView();
		//初始化监听
		initListener();
	}
	
	private void initView()
	{
		HeadLineStatisticsView headLineView = (HeadLineStatisticsView)findViewById(R.id.activity_prepare_run_head_line);
		//设置左图标，文字和文字颜色
		headLineView.setLeftImage(R.mipmap.icon_menu);
		headLineView.setText(R.string.titlePrepareRun);
		headLineView.setTextColor(getResources().getColor(R.color.white));
		//增加头部监听
		headLineView.setHeadLeftRightListener(this);
						
		imgbtnRun = (ImageView)findViewById(R.id.imgbtn_run);
	}
	
	private void initListener()
	{
		// The touch listener is set alongside the click listener; onTouch returns false, so the
		// pressed images change and the click still fires.
		imgbtnRun.setOnTouchListener(this);
		imgbtnRun.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrepareRunActivity.this, CountdownActivity.class));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			back();
		}
		// Other keys, and the back key after back() has run, still go on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void LeftButtonClick(HeadLineStatisticsView parent, View leftImage) {		
		openDrawer();
	}
	
	/**
	 * The header's right buttons need no action on this screen; these empty bodies only satisfy
	 * the listener interface.
	 */
	@Override
	public void RightRecordButtonClick(HeadLineStatisticsView parent,
									View rightImage) {
	}
	
	@Override
	public void RightBleButtonClick(HeadLineStatisticsView parent,
			View rightImage) {
	}
	
	@Override
	public void RightShareButtonClick(HeadLineStatisticsView parent,
			View rightImage) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		// Pressed image on down; the normal image comes back on up or when the gesture is
		// cancelled.
		case MotionEvent.ACTION_DOWN:
			System.out.println("imgbtnRun ACTION_DOWN !");
			imgbtnRun.setImageDrawable(getResources().getDrawable(R.mipmap.icon_run_btn2));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			imgbtnRun.setImageDrawable(getResources().getDrawable(R.mipmap.icon_run_btn));
			break;
		default:
			break;
		}
		
		// Returning false leaves the event unconsumed, so the view goes on to its own click
		// handling.
		return false;
	}
}
