/*
 * Shows the privacy protocol by loading a server page into a WebView. The URL is
 * CommonParamInfo.serverAddr() followed by a fixed route query.
 */
package com.galnelin.wrist.activity.setting;

import com.galnelin.wrist.model.CommonParamInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.view.HeadLineView;

/**
 * 隐私保护协议
 */
public class ProtocolActivity extends TitleCommonActivity {
	private WebView wvProtocol;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			Window window=getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentSubView(R.layout.activity_protocol, "",getString(R.string.protocolTitle), R.mipmap.back);
		wvProtocol = (WebView) findViewById(R.id.wvProtocol);
		// The route text is appended straight to serverAddr(), with no separator added here.
		String url = CommonParamInfo.serverAddr() + "r=v1_1_0/user/user_privacy_protocol";
		wvProtocol.loadUrl(url);
		// The full URL is logged at error level under the tag asd.
		Log.e("asd", url);
		scrollView = (ScrollView) findViewById(R.id.about_scroll);
		// The ScrollView is passed through setTouchView to the sliding-finish layout held by the
		// base class's mViewHolder.
		mViewHolder.sildingFinishLayout.setTouchView(scrollView);

	}

	@Override
	public void LeftButtonClick(HeadLineView hlv, View view) {
		finish();
	}

}
