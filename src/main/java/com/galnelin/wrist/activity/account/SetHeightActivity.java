/*
 * Lets the user pick a height in centimetres on one cyclic wheel and save it. The stored height
 * value is both the wheel's start and its working copy. getDataPick positions the wheel from it,
 * or stores 170 when it is empty. Each finished scroll writes the wheel's position back to it.
 * When the network is up, the save button reads it, posts a HeightEvent and calls
 * JsonUtil.userSet.
 */
package com.galnelin.wrist.activity.account;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.model.HeightEvent;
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

public class SetHeightActivity extends TitleCommonActivity {
	private LinearLayout ll;
	private LayoutInflater inflater = null;
	private BWheelView bheight;
	private Button btnSave;
	private String height;
	private SPrefUtil sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		this.setContentSubView(R.layout.activity_setheight,
				getString(R.string.setHeightTitle), "", R.mipmap.back);
		sp = SPrefUtil.getInstance(this);
		this.height = sp.getValue("height", "");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ll = (LinearLayout) this.findViewById(R.id.ll);
		ll.addView(this.getDataPick());
	}

	private View getDataPick() {
		View datepickerView = inflater.inflate(R.layout.setheight_datapick, null);
		bheight = (BWheelView) datepickerView.findViewById(R.id.height);
		btnSave = (Button) datepickerView.findViewById(R.id.btnSave);
		// The adapter starts at 0, so the item index is the height itself, from 0 to 249 cm.
		bheight.setAdapter(new NumericWheelAdapter(0, 249));
		bheight.setLabel("cm");
		bheight.setCyclic(true);
		bheight.addScrollingListener(scrollListener);
		if (!this.height.isEmpty()) {
			// e.g. a stored "165" selects item 165.
			int curHeight = Integer.parseInt(this.height);
			bheight.setCurrentItem(curHeight);
		} else {
			// With nothing stored, 170 is both shown and written, so saving without scrolling
			// sends 170.
			bheight.setCurrentItem(170);
			sp.setValue("height", "170");
		}
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!NetWorkUtil.isNetworkConnected(SetHeightActivity.this)){
					ToolUtil.showTip(SetHeightActivity.this, getString(R.string.err404));
				}else {
					// The saved value is whatever the scroll listener last stored, not a fresh
					// read of the wheel.
					height = sp.getValue("height", "");
					sp.setValue("height", height);

					//Send message
					HeightEvent event = new HeightEvent();
					// The activity stays open after a save.
					event.setHeight(height);
					EventBus.getDefault().post(event);//post

					JsonUtil jsonUtil = new JsonUtil(SetHeightActivity.this);
					jsonUtil.userSet();
				}
			}
		});
		return datepickerView;
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(TWheelView wheel) {

		}

		public void onScrollingStarted(BWheelView wheel) {

		}

		public void onScrollingFinished(TWheelView wheel) {

		}

		// The only callback that does anything; it keeps the stored height in step with the wheel
		// after each scroll.
		public void onScrollingFinished(BWheelView wheel) {
			int new_height = bheight.getCurrentItem();
			sp.setValue("height", new_height + "");
		}
	};

	@Override
	public void LeftButtonClick(HeadLineView parent, View leftImage) {
		super.LeftButtonClick(parent, leftImage);
		// The back arrow closes the page; a height written by a scroll stays stored even if it was
		// not saved.
		finish();
	}
}
