/*
 * Shows the about screen: the app version as name.code, a "new" badge when the isUpdate preference
 * is "true", and rows that open a mail app or the dialer for customer service. checkUpdate takes a
 * View so it can serve as a click handler. It needs a network connection, drops repeat taps within
 * three seconds and hands the check to UpdateBusiness.
 */
package com.galnelin.wrist.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.common.TitleCommonActivity;
import com.galnelin.wrist.business.UpdateBusiness;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.view.HeadLineView;

import java.util.Calendar;

public class AboutUsActivity extends TitleCommonActivity {
	
	private LinearLayout linCustomServiceNum,linCustomServiceEmail;
	// 当前版本信息：
	private TextView tvSettingAppVerson;
	private String versionText = null;
	/**
	 * Time of the last accepted update check in milliseconds; starting at 0 lets the first tap
	 * through.
	 */
	private long lastClickTime = 0;
	/**
	 * When true, checkUpdate shows the downloading message instead of starting a check.
	 */
	public static boolean noDowned = false;// 是否正在下载新版：true时提示正在下载

	private UpdateBusiness business;
	private SPrefUtil sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置状态栏和导航栏透明(API>19)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// 设置主体部分Layout（直接获取标题文字）
		setContentSubView(R.layout.activity_aboutus, "", 
				this.getString(R.string.aboutusTitle), R.mipmap.back);
		
		business = UpdateBusiness.getInstance(this);
		sp = new SPrefUtil(this);
		// Needs the layout set by setContentSubView above to find the badge view.
		setUpdatetext();
		
		linCustomServiceNum = (LinearLayout) findViewById(R.id.linCustomServiceNum);
		linCustomServiceEmail = (LinearLayout) findViewById(R.id.linCustomServiceEmail);
		tvSettingAppVerson = (TextView) findViewById(R.id.tvSettingAppVerson);
		versionText = this.getString(R.string.settingTitlVerson);
		// If the package lookup throws, the error is printed and the version text keeps its layout
		// value.
		try {
			tvSettingAppVerson.setText(versionText + getVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		linCustomServiceEmail.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI offers only mail apps; with none installed, the
				// exception is caught and the tap does nothing.
				Intent data=new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:"+"support@mail.example"));  
				data.putExtra(Intent.EXTRA_SUBJECT, "示例应用客服反馈");
				try {
					startActivity(data);
				} catch (ActivityNotFoundException e) {
					// 没有邮件应用
					e.printStackTrace();
				}
			}
		});
		
		linCustomServiceNum.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + "4000000000");
				// ACTION_DIAL opens the dialer with the number filled in and places no call, so no
				// call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
	}

	// 左图标被点击
	@Override
	public void LeftButtonClick(HeadLineView parent, View leftImage) {
		this.finish();
	}
	
	/**
	 * 检查更新
	 */
	public void checkUpdate(View view) {
		long currentTime = Calendar.getInstance()
				.getTimeInMillis();
		if (ToolUtil.isNetworkConnected(this)) {
			
			// Example: a check at 10000 ms is accepted; a tap at 12000 ms (2000 ms later) is
			// ignored, and one at 13001 ms passes. Taps answered with the downloading message do
			// not move lastClickTime.
			if (business != null && (currentTime - lastClickTime > 3000)) {
				if (noDowned) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.Downloading),
							Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(
							this,
							getResources()
									.getString(R.string.TipUpdateCheck),
							Toast.LENGTH_SHORT).show();
					lastClickTime = currentTime;
					business.checkUpdate();
				}
			}
		} else {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.err404),
					Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * 获取应用程序版本信息： versionName + "." + versionCode
	 * 
	 * @return versionName + "." + versionCode
	 * @throws Exception
	 */
	private String getVersion() throws Exception {

		PackageManager packageManager = getPackageManager();

		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);

		String versionName = packInfo.versionName;

		int versionCode = packInfo.versionCode;

		// Example: versionName "1.2" and versionCode 5 give "1.2.5".
		return versionName + "." + versionCode;
	}
	
	private void setUpdatetext() {
		
		String isUpdate = sp.getValue("isUpdate", "");
		TextView updateText = (TextView) findViewById(R.id.settingAboutUsTip);
		if("true".equals(isUpdate)){			
			updateText.setText("new");
			updateText.setTextColor(getResources().getColor(R.color.white));
			updateText.setBackground(getResources().getDrawable(R.drawable.fillet_update));
			// Padding is in pixels: 10 on the left and right, 0 at the top and 6 at the bottom.
			updateText.setPadding(10, 0, 10, 6);
		}
	}
}
