package com.galnelin.wrist.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galnelin.wrist.libbluetooth.BleUtil;
import com.galnelin.wrist.util.SPrefUtil;

/**
 * 来电改变手机状态广播方法
 */
public class PhoneBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Android creates a new receiver for each broadcast, so instance fields start over each time:
	 * the reminder setting is read on each broadcast, and only mIncomingFlag (set on ringing,
	 * cleared once the call is over) and mIncomingNumber carry across calls.
	 */
	private static final String TAG = "message";

	private static boolean mIncomingFlag = false;
	private static String mIncomingNumber = null;
	private BleUtil bleUtil;
	private SPrefUtil sp;
	private String phoneRemind;

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		bleUtil = BleUtil.getInstance(context);
		sp = SPrefUtil.getInstance(context);
		phoneRemind = sp.getValue("phoneRemind", "");
		// Uses the telephony manager's current call state rather than a state extra of the intent.
		switch (tManager.getCallState()) {
		case TelephonyManager.CALL_STATE_RINGING:
			// getStringExtra returns null when the extra is absent; here that only affects the
			// log.
			mIncomingNumber = intent.getStringExtra("incoming_number");
			mIncomingFlag = true;
			Log.i(TAG, "RINGING :" + mIncomingNumber);
			//发送手机状态

			// The band is notified only if reminders are enabled and it is connected: code 1 on
			// ringing, 2 on answering, 3 on idle.
			if (!phoneRemind.isEmpty()) {
				if (bleUtil.isConnected()) {
					bleUtil.phoneRemid((byte) 1);
					Log.i(TAG, "RINGING :" + mIncomingNumber);

				}
			}
			break;

		case TelephonyManager.CALL_STATE_OFFHOOK:
			if (mIncomingFlag) {
				Log.i(TAG, "incoming ACCEPT :" + mIncomingNumber);
				if (!phoneRemind.isEmpty()) {
					if (bleUtil.isConnected()) {
						bleUtil.phoneRemid((byte) 2);
					}
				}
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			if (mIncomingFlag) {
				mIncomingFlag = false;
				Log.i(TAG, "incoming IDLE");

				if (!phoneRemind.isEmpty()) {
					if (bleUtil.isConnected()) {
						bleUtil.phoneRemid((byte) 3);

					}
				}

	
			}
			break;
		}
	}
}
