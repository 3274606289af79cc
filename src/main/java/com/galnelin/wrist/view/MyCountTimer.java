package com.galnelin.wrist.view;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down the seconds on a button, disabled meanwhile, then puts its text back.
 */
public class MyCountTimer extends CountDownTimer {

	private final Button button;
	private final int endStrRid;

	public MyCountTimer(long millisInFuture, long countDownInterval, Button button, int endStrRid) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.endStrRid = endStrRid;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setText(millisUntilFinished / 1000 + "s");
	}

	@Override
	public void onFinish() {
		button.setText(endStrRid);
		button.setEnabled(true);
	}
}
