/*
 * Shows a 3, 2, 1, GO! count and then opens the run screen. A repeating runnable on one handler
 * ticks once a second and asks a second handler to draw the text at position and move it on. When
 * the last text is drawn, position is reset and the jump to the run screen is queued one second
 * later. Both handlers are created with the activity and post to the main thread, so position is
 * only changed there.
 */
package com.galnelin.wrist.activity.run;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.galnelin.wrist.R;

public class CountdownActivity extends Activity {
	@SuppressWarnings("unused")
	private static final String TAG = CountdownActivity.class.getSimpleName();
	//倒计时数值文字
	private TextView tvCountDown;	
	//需要展示的文字
	private String showText;
	//循环位置
	private int position;
	/**
	 * Index of the last text (3 for the four texts), set in initView; reaching it ends the
	 * ticking.
	 */
	private int num;
	
	//延迟线程
	private Handler handler = new Handler();
	
	//需要倒计时的数值
	private String[] countdownTexts={"3","2","1","GO!"};
	
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Timeline from initView: 0 s shows "3", 1 s "2", 2 s "1", 3 s "GO!" with position
			// reset to 0, and 4 s calls goToRun.
			tvCountDown.setText(countdownTexts[position]);
			//最后一个数值时候
			if (position == num) {
				position = 0;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						goToRun();
					}
				}, 1000);
			}
			//不是最后一个数值时候
			else {
				position++;
			}
			System.out.println("print position: "+position);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 界面循环
	 * */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (position == num) {
				handler.removeCallbacks(runnable);
				uiHandler.sendEmptyMessage(0);
			}
			else{
				uiHandler.sendEmptyMessage(0);
				handler.postDelayed(runnable, 1000);
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countdown);
		initView();
	}
	

	/**
	 * 初始页面
	 * */
	private void initView() {
		num =  countdownTexts.length-1;
		position = 0;
		tvCountDown = (TextView) findViewById(R.id.tv_count_down);
		handler.post(runnable);
	}

	/**
	 * Left before the end (back): the count and the run screen it leads to stop here.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * 跳入跑步界面
	 * */
	private void goToRun() {
		startActivity(new Intent(this,RunningActivity.class));	
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		finish();	
	}
}
