/*
 * Confirms unbinding the wristband. On confirm it checks for a network connection, then releases
 * BLE resources, writes isBind as false and asks JsonUtil to send the unbind request. Cancel
 * returns to the band management screen with a reverse slide, and the title bar's back button
 * simply finishes.
 */
package com.galnelin.wrist.activity.setting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.libbluetooth.BleUtil;
import com.galnelin.wrist.util.NetWorkUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.view.HeadLineView;

public class UnbindMBandActivity extends TitleCommonActivity {
	private Button btnConfirm, btnCancle;
	private BleUtil bleUtil;
	private SPrefUtil sp;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentSubView(R.layout.activity_unbindmband,
				getString(R.string.unbindMbandTitle), "", R.mipmap.back);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnCancle = (Button) findViewById(R.id.btnCancle);
		bleUtil = BleUtil.getInstance(UnbindMBandActivity.this);
		sp = SPrefUtil.getInstance(UnbindMBandActivity.this);
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network nothing changes locally; only the err404 tip shows, so the
				// bind flag keeps its value.
				if (!NetWorkUtil.isNetworkConnected(UnbindMBandActivity.this)) {
					ToolUtil.showTip(UnbindMBandActivity.this,
							getString(R.string.err404));
				} else {
					if (bleUtil != null) {
						bleUtil.releaseBleResourse();
						// Nulling the field makes a repeated confirm skip the release call.
						bleUtil = null;
					}
					// The flag is written before the request is sent, so it reads false whatever
					// the request's outcome.
					sp.setValue("isBind", "false");
					new JsonUtil(UnbindMBandActivity.this).unbind();
				}
			}
		});

		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(UnbindMBandActivity.this,
						MyWristBandActivity.class);
				startActivity(myIntent);
				// The left-in, right-out pair reverses the forward slide used when opening
				// screens.
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				finish();
			}

		});

	}

	@Override
	public void LeftButtonClick(HeadLineView headLine, View v) {
		finish();
	}

}
