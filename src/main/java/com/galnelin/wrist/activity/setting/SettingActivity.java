/*
 * Runs the settings screen. Most rows open a sub-screen with a right-to-left slide. The band row
 * picks between pairing and band management based on the live BLE connection. The logout row shows
 * a popup that releases BLE, drops QQ, WeChat and Weibo authorizations, clears stored session keys
 * and returns to login. The header's left button opens the drawer from CommonActivity. Leaving
 * with the back key takes two presses within two seconds, and the second press also disconnects
 * BLE and writes the connection and data flags as false.
 */
package com.galnelin.wrist.activity.setting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.account.LoginActivity;
import com.galnelin.wrist.activity.common.CommonActivity;
import com.galnelin.wrist.libbluetooth.BleUtil;
import com.galnelin.wrist.util.LogUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.util.thread.JsonUtil;
import com.galnelin.wrist.view.HeadLineView;
import com.galnelin.wrist.view.SelectPicturePopup;
import com.galnelin.wrist.view.SelectPicturePopup.OnClickFlagDialogListener;

public class SettingActivity extends CommonActivity implements
		HeadLineView.OnHeadLeftRightButtonListener {

	private SPrefUtil sp;

	private RelativeLayout reSetAccountInfo, reOffline, reAboutApp, reProtocol,
			reSuggest, reMyWristband, reMyTarget;
	private LinearLayout linearLayout1;
	private BleUtil bleUtil;
	/**
	 * Time in milliseconds of the last back press that showed the exit tip; starting at 0 means
	 * the first press always falls outside the two-second window.
	 */
	private long exitTime = 0;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Translucent status and navigation bars exist only from API 19, so the flags are added
		// only on those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentSubView(R.layout.activity_setting);
		// ShareSDK is initialized here, before the logout listener calls ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		bleUtil = BleUtil.getInstance(SettingActivity.this);
		HeadLineView headerView = (HeadLineView) findViewById(R.id.account_head);
		headerView.setHeadLeftRightListener(this);
		sp = SPrefUtil.getInstance(SettingActivity.this);

		reSetAccountInfo = (RelativeLayout) findViewById(R.id.reSetAccountInfo);
		reOffline = (RelativeLayout) findViewById(R.id.reOffline);
		reAboutApp = (RelativeLayout) findViewById(R.id.reAboutApp);
		reProtocol = (RelativeLayout) findViewById(R.id.reProtocol);
		reSuggest = (RelativeLayout) findViewById(R.id.reSuggest);
		reMyWristband = (RelativeLayout) findViewById(R.id.reMyWristband);
		reMyTarget = (RelativeLayout) findViewById(R.id.reMyTarget);
		linearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);

		reMyTarget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myTarget = new Intent(SettingActivity.this,
						MyTargetActivity.class);
				startActivity(myTarget);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		reMyWristband.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a live connection the user sees a tip and goes to the band search
				// screen; with one, straight to the band management screen.
				if (!bleUtil.isConnected()) {
					Toast.makeText(SettingActivity.this,
							getString(R.string.setAlarmTip), Toast.LENGTH_SHORT)
							.show();
					JsonUtil.act = "SettingActivity";
					Intent bindMBand = new Intent(SettingActivity.this,
							SearchMBandActivity.class);
					startActivity(bindMBand);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				} else {
					Intent bindMBand = new Intent(SettingActivity.this,
							MyWristBandActivity.class);
					startActivity(bindMBand);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}
			}
		});
		reSetAccountInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myAccountInfo = new Intent(SettingActivity.this,
						MyAccountActivity.class);
				startActivity(myAccountInfo);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		reProtocol.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myProtocol = new Intent(SettingActivity.this,
						ProtocolActivity.class);
				startActivity(myProtocol);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		reAboutApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutApp = new Intent(SettingActivity.this,
						AboutUsActivity.class);
				startActivity(aboutApp);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		reSuggest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {


				Intent suggest = new Intent(SettingActivity.this,
						OpinionActivity.class);
				startActivity(suggest);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});

		reOffline.setOnClickListener(new OnClickListener() {

			// The platform handles are looked up again on each click, so the popup callback sees
			// the authorization state current at that click.
			Platform qq, wechat, weibo;

			@Override
			public void onClick(View v) {
				qq = ShareSDK.getPlatform(SettingActivity.this,
						QQ.NAME);
				wechat = ShareSDK.getPlatform(SettingActivity.this,
						Wechat.NAME);
				weibo = ShareSDK.getPlatform(SettingActivity.this,
						SinaWeibo.NAME);
				final SelectPicturePopup spp = new SelectPicturePopup(
						SettingActivity.this, 1);
				// The popup is anchored to the root LinearLayout and reports the chosen option
				// back as an integer flag.
				spp.showPopup(linearLayout1);
				spp.setOnClickFlagDialogListener(new OnClickFlagDialogListener() {
					public void getFlag(int flag) {

						// Only flag 3 runs the logout sequence; any other flag is ignored and
						// leaves the popup open.
						switch (flag) {
						case 3:
							spp.dismiss();
							// Nulling the field after release makes the back-key handler skip its
							// own release if it runs later.
							if (bleUtil != null) {

								bleUtil.releaseBleResourse();
								bleUtil = null;
							}
							// isValid is checked first so removeAccount runs only for platforms
							// that currently hold an authorization.
							if (qq.isValid()) {
								qq.removeAccount();
							}
							if (wechat.isValid()) {
								wechat.removeAccount();
							}
							if (weibo.isValid()) {
								weibo.removeAccount();
							}

							// These writes reset the session: token, username and device address
							// become empty, and both connection flags become the string false.
							sp.setValue("token", "");
							sp.setValue("bleConnected", "false");
							sp.setValue("getData", "false");
							sp.setValue("username", "");
							sp.setValue("deviceAddress", "");
							Intent loginout = new Intent(SettingActivity.this,
									LoginActivity.class);
							startActivity(loginout);
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_left_out);
							// Finishing here keeps back from the login screen from returning to
							// this settings page.
							finish();
							break;
						}
					}
				});
			}
		});
	}

	@Override
	public void LeftButtonClick(HeadLineView headLine, View v) {
		openDrawer();
	}

	/**
	 * The header's right button has no action on this screen.
	 */
	@Override
	public void RightButtonClick(HeadLineView headLine, View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: with exitTime 0, a press at 10000 ms gives 10000 > 2000, so the tip shows
			// and exitTime becomes 10000; a press at 11500 gives 1500 and exits. A gap of exactly
			// 2000 ms also exits.
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				ToolUtil
						.showTip(SettingActivity.this,
								getResources().getString(
										R.string.textSystemExsit));
				exitTime = System.currentTimeMillis();
			} else {
				// Both flags are written before BLE is released, so the stored state reads
				// disconnected once the activity finishes.
				sp.setValue("bleConnected", "false");
				sp.setValue("getData", "false");
				if (bleUtil != null) {

					bleUtil.doDisConnected();
					bleUtil.releaseBleResourse();
					LogUtil.e("ble", "SettingActivity" + "-----------"
							+ "ble disconnect!");
				}
				finish();
			}
			// Returning true consumes each back press, so the default finish never runs on the
			// first press.
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

}
