/*
 * Sends a GET request to the server address followed by the action and the parameter suffix, using
 * the shared GET handling in the base class.
 */
package com.galnelin.wrist.util.thread;

import com.galnelin.wrist.model.CommonParamInfo;
import android.content.Context;
import android.os.Handler;

public class JsonGetRunnable extends JsonRunnable {
	/** 访问地址的后缀 **/
	String mParams;
	private String mAction;

	public JsonGetRunnable(Context context, Handler handler, String Action,
			String params) {
		super(context, handler);
		this.mParams = params;
		mAction = Action;
	}

	@Override
	public void run() {
		super.run();
		getJsonToServer(CommonParamInfo.serverAddr() + mAction + mParams);
	}
}
