/*
 * Puts the payload object into the shared request envelope at construction and, when run, posts it
 * to the server address plus the action. Replies and failures reach the handler through the base
 * class.
 */
package com.galnelin.wrist.util.thread;

import com.galnelin.wrist.model.CommonParamInfo;
import android.content.Context;
import android.os.Handler;

import java.io.UnsupportedEncodingException;

public class JsonPostRunnable extends JsonRunnable {
	private String PostKey;
	private String Action;

	public JsonPostRunnable(Context context, Handler handler, Object obj,
			String Action, String key) {
		super(context, handler);
		this.PostKey = key;
		this.Action = Action;
		mPostJsonDatas.setData(obj);
	}

	@Override
	public void run() {
		super.run();
		try {
			postJsonToServer(CommonParamInfo.serverAddr() + Action, PostKey);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
