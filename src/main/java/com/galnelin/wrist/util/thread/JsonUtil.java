/*
 * Sends account, profile, activity-data and wristband-binding requests to the server and reacts to
 * the replies according to which screen built it. Each request method fills a JsonInfo or one of
 * its subclasses, reading the login token from SPrefUtil where needed. It gives a new handler one
 * of the inner listeners and hands a JsonPostRunnable to ThreadUtil. The listeners branch on the
 * concrete class of the constructor's Activity to toast, write preferences, finish or start
 * screens, or forward data to GetFromServceListener. Fields such as phone, password and reg_type
 * carry request values into the reply, so a request and its reply share one JsonUtil.
 */
package com.galnelin.wrist.util.thread;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.account.AccountInfoActivity;
import com.galnelin.wrist.activity.account.ForgetPwdActivity;
import com.galnelin.wrist.activity.account.GenderActivity;
import com.galnelin.wrist.activity.account.LoginActivity;
import com.galnelin.wrist.activity.account.NicknameActivity;
import com.galnelin.wrist.activity.account.RegisterActivity;
import com.galnelin.wrist.activity.account.SetBirthdayActivity;
import com.galnelin.wrist.activity.account.SetGenderActivity;
import com.galnelin.wrist.activity.account.SetHeightActivity;
import com.galnelin.wrist.activity.account.SetNicknameActivity;
import com.galnelin.wrist.activity.account.SetWeightActivity;
import com.galnelin.wrist.activity.setting.BindPhoneActivity;
import com.galnelin.wrist.activity.setting.MyAccountActivity;
import com.galnelin.wrist.activity.setting.MyWristBandActivity;
import com.galnelin.wrist.activity.setting.OpinionActivity;
import com.galnelin.wrist.activity.setting.ReSetPasswordActivity;
import com.galnelin.wrist.activity.setting.SearchMBandActivity;
import com.galnelin.wrist.activity.setting.UnbindMBandActivity;
import com.galnelin.wrist.activity.step.dayRun.StepDayChartActivity;
import com.galnelin.wrist.activity.step.nightSleep.SleepDayChartActivity;
import com.galnelin.wrist.activity.step.nightSleep.SleepNightActivity;
import com.galnelin.wrist.libbluetooth.BleUtil;
import com.galnelin.wrist.model.HeadUrlEvent;
import com.galnelin.wrist.model.handler.CommonHandler;
import com.galnelin.wrist.model.handler.DefaultHandler;
import com.galnelin.wrist.model.handler.JsonHandler;
import com.galnelin.wrist.model.handler.JsonStatisticsHandler;
import com.galnelin.wrist.model.json.JsonInfo;
import com.galnelin.wrist.model.json.from.JsonFInfo;
import com.galnelin.wrist.model.json.from.JsonRunDataDetailInfo;
import com.galnelin.wrist.model.json.from.JsonRunDataInfo;
import com.galnelin.wrist.model.json.from.JsonStepDayOrNightInfo;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;
import com.galnelin.wrist.view.MyCountTimer;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;

public class JsonUtil {

	/**
	 * Preference store read by most requests for the token, profile, openids and deviceAddress,
	 * and written by the reply listeners.
	 */
	private SPrefUtil sp;
	/**
	 * Released and set to null on sign-off (code 193), so each instance releases the band
	 * resources at most once.
	 */
	private BleUtil bleUtil;
	private Activity activity;
	private Button btVerificationCode;
	/**
	 * Values kept from a request for its reply: phone and password are written to preferences on
	 * the BindPhoneActivity success branch, and reg_type steers both the unbind success and the
	 * 800029 error handling; the rest are overwritten from preferences or replies.
	 */
	private String phone, username, password, nickname, gender, birthday,
			birthday_year, birthday_month, birthday_day, height, weight,
			headUrl, token, wx_openid, sina_openid, qq_openid,reg_type,deviceAddress,mac;
	/**
	 * Set by unbindthree from preferences; when reg_type is not "1", "2" or "3" it keeps whatever
	 * an earlier call left.
	 */
	private String openid;

	/**
	 * Refilled from Build and the package info on each sendOpinion call.
	 */
	String model;
	// 固有版本号
	String system;
	String version;
	/**
	 * Static, so it is shared by every instance; after a band bind succeeds on
	 * SearchMBandActivity, "MainActivity" restarts the main screen, "SettingActivity" opens
	 * MyWristBandActivity, and any other value only finishes the search screen.
	 */
	public static String act="";

	/**
	 * Null until setGetFromServceListener is called; JsonRecive calls it without a check on four
	 * screens.
	 */
	private GetFromServceListener getFromServceListener;

	/**
	 * ShareSDK is initialised here because JsonDefaultRecive.err looks up the WeChat, QQ and Weibo
	 * platforms through it.
	 */
	public JsonUtil(Activity activity) {
		this.activity = activity;
		sp = SPrefUtil.getInstance(activity);
		bleUtil = BleUtil.getInstance(activity);
		/* 初始化分享SDK */
		ShareSDK.initSDK(activity);
	}

	/***
	 * 注册界面获取验证码
	 * 
	 * @param type
	 *            验证码类型
	 * @param phone
	 *            注册手机号
	 * @param btVerificationCode
	 *            获取验证码按钮
	 * 
	 * **/
	public void sendSms(String type, String phone, Button btVerificationCode) {
		// Kept for the reply; btVerificationCode is the button the countdown in JsonSmsRecive
		// drives.
		this.phone = phone;
		this.btVerificationCode = btVerificationCode;
		JsonInfo jRegInfo = new JsonInfo();
		jRegInfo.setUsername(phone);
		jRegInfo.setType(type);
		// The reply is a Boolean handled by JsonSmsRecive, which starts the resend countdown.
		DefaultHandler smsHandler = new DefaultHandler(activity, false);
		smsHandler.setOnReciveLisenter(new JsonSmsRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				smsHandler, jRegInfo, JsonInfo.ACTION_SENDSMS, null));
	}

	/***
	 * 注册
	 * 
	 * @param phone
	 *            注册手机号
	 * @param password
	 *            密码
	 * @param verify
	 *            验证码
	 * 
	 * **/
	public void register(String phone, String password, String verify) {
		this.phone = phone;
		// Username and the MD5 of the password are stored before the server answers, so they
		// remain in preferences even if registration fails.
		sp.setValue("username", phone);
		sp.setValue("password", ToolUtil.MD5(password));
		JsonInfo jRegisterInfo = new JsonInfo();
		jRegisterInfo.setPassword(ToolUtil.MD5(password));
		jRegisterInfo.setUsername(phone);
		// Fixed starting profile values; the screens opened after registration (GenderActivity
		// onward) are where the user replaces them.
		jRegisterInfo.setHeight("170");
		jRegisterInfo.setBirthday("2016-01-01");
		jRegisterInfo.setGender("0");
		jRegisterInfo.setWeight("55");
		jRegisterInfo.setNickname("galnelin");
		jRegisterInfo.setVerify(verify);
		JsonHandler registerhandler = new JsonHandler(activity, false);
		registerhandler.setOnReciveLisenter(new JsonRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				registerhandler, jRegisterInfo, JsonInfo.ACTION_REGISTER, null));
	}

	/***
	 * 修改密码
	 * 
	 * @param phone
	 *            注册手机号
	 * @param password
	 *            密码
	 * @param verify
	 *            验证码
	 * 
	 * **/
	public void changePassword(String phone, String password,
			String verify) {
		JsonInfo jChangPasswordInfo = new JsonInfo();
		jChangPasswordInfo.setUsername(phone);
		jChangPasswordInfo.setVerify(verify);
		// The password is sent exactly as passed in; unlike register and bindMobile, no MD5 is
		// applied here.
		jChangPasswordInfo.setPassword(password);
		DefaultHandler forgetPwdhandler = new DefaultHandler(activity, false);
		forgetPwdhandler.setOnReciveLisenter(new JsonDefaultRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				forgetPwdhandler, jChangPasswordInfo, JsonInfo.ACTION_FORGETPWD,
				null));
	}

	/***
	 * 登录
	 * 
	 * @param phone
	 *            注册手机号
	 * @param password
	 *            密码 (its MD5, as register and bind phone store it)
	 * 
	 * **/
	public void login(String phone, String password) {
		// Kept in the fields; the BindPhoneActivity branch of JsonDefaultRecive hashes whatever
		// password was stored last.
		this.phone = phone;
		this.password = password;
		JsonInfo jLogInfo = new JsonInfo();
		jLogInfo.setUsername(phone);
		jLogInfo.setPassword(password);
		JsonHandler loghandler = new JsonHandler(activity, false);
		loghandler.setOnReciveLisenter(new JsonRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity, loghandler,
				jLogInfo, JsonInfo.ACTION_LOGIN, null));
	}

	/***
	 * 计步详情
	 * 
	 * @param date
	 *            日期
	 * @param mode
	 *            日周月查询
	 * @param token
	 *            登录令牌
	 * 
	 * **/
	public void stepModeRequestData(String date, String mode, String token) {
		// Takes the token from the caller and uses the day/night request type; the two-argument
		// overload reads the token from preferences and uses JsonStatisticsHandler instead.
		JsonStepDayOrNightInfo jStatisticsInfo = new JsonStepDayOrNightInfo();
		jStatisticsInfo.setDate(date);
		jStatisticsInfo.setMode(mode);
		jStatisticsInfo.setToken(token);
		JsonHandler handler = new JsonHandler(activity, false);
		handler.setOnReciveLisenter(new JsonRecive());
		ThreadUtil
				.executeThread(new JsonPostRunnable(activity, handler,
						jStatisticsInfo, JsonStepDayOrNightInfo.ACTION_STEP_DAY,
						null));
	}

	/***
	 * 从服务器获取每天,周，月计步统计数据
	 * 
	 * **/
	public void stepModeRequestData(String date, String mode) {
		// Re-reads the token on every call, so a login that stored a new token takes effect at
		// once.
		token = sp.getValue("token", "");
		JsonInfo jStatisticsInfo = new JsonInfo();
		jStatisticsInfo.setDate(date);
		jStatisticsInfo.setMode(mode);
		jStatisticsInfo.setToken(token);
		JsonStatisticsHandler handler = new JsonStatisticsHandler(
				activity, false);
		handler.setOnReciveLisenter(new JsonRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity, handler,
				jStatisticsInfo, JsonInfo.ACTION_DAYDATA, null));
	}

	/***
	 * 从服务器获取每天,周，月计步统计数据
	 * 
	 * @param date
	 *            日期
	 * @param mode
	 *            日周月查询
	 * @param month
	 *            月
	 * @param type
	 *            日周月查询
	 * @param week
	 *            周
	 * 
	 * **/
	public void stepModeStatisticsRequestData(String date, String mode,
			String month, String type, String week) {
		// Same statistics handler as the overload above, but with month, type and week added and
		// the statistics action.
		token = sp.getValue("token", "");
		JsonInfo jStatisticsInfo = new JsonInfo();
		jStatisticsInfo.setDate(date);
		jStatisticsInfo.setMode(mode);
		jStatisticsInfo.setMonth(month);
		jStatisticsInfo.setToken(token);
		jStatisticsInfo.setType(type);
		jStatisticsInfo.setWeek(week);
		JsonStatisticsHandler handler = new JsonStatisticsHandler(
				activity, false);
		handler.setOnReciveLisenter(new JsonRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity, handler,
				jStatisticsInfo, JsonInfo.ACTION_STATISTICSDATA, null));
	}

	/***
	 * 从服务器获取每天,周，月睡眠统计数据
	 * 
	 * @param date
	 *            日期
	 * @param month
	 *            月
	 * @param type
	 *            日周月查询
	 * @param week
	 *            周
	 * 
	 * **/
	public void stepNightRequestData(String date, String month, String type,
			String week) {
		// Sleep counterpart of stepModeStatisticsRequestData: no mode is set, and the night action
		// is used.
		token = sp.getValue("token", "");
		JsonInfo jStatisticsInfo = new JsonInfo();
		jStatisticsInfo.setDate(date);
		jStatisticsInfo.setMonth(month);
		jStatisticsInfo.setToken(token);
		jStatisticsInfo.setType(type);
		jStatisticsInfo.setWeek(week);
		JsonStatisticsHandler handler = new JsonStatisticsHandler(
				activity, false);
		handler.setOnReciveLisenter(new JsonRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity, handler,
				jStatisticsInfo, JsonInfo.ACTION_NIGHT, null));
	}

	/***
	 * 数据传送到服务端
	 * @param calorie 卡路里
	 * @param createTime 创建时间---运动开始时间
	 * @param distance 运动距离
	 * @param mac mac
	 * @param mode 运动模式
	 * @param step 运动步数
	 * @param time 运动时间
	 * 
	 * **/
	public void transDataToServer(String calorie, String createTime,
			String distance, String mac, String mode, String step, String time) {
		// All values are passed as strings; the reply goes to JsonRecive, which on the chart
		// screens hands it to the listener.
		token = sp.getValue("token", "");
		JsonInfo jsonTrasnData = new JsonInfo();
		jsonTrasnData.setCalorie(calorie);
		jsonTrasnData.setCreate_time(createTime);
		jsonTrasnData.setDistance(distance);
		jsonTrasnData.setMac(mac);
		jsonTrasnData.setMode(mode);
		jsonTrasnData.setStep(step);
		jsonTrasnData.setTime(time);
		jsonTrasnData.setToken(token);
		JsonHandler handler = new JsonHandler(activity, false);
		handler.setOnReciveLisenter(new JsonRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity, handler,
				jsonTrasnData, JsonInfo.ACTION_TRANSDATA, null));
	}

	/***
	 * 获取每天运动数据
	 * @param creatTime 日期
	 * @param token 登录令牌
	 * **/
	public void runningRequestData(String creatTime,
			String token) {
		// Unlike runningRequestDataDetail, the token comes from the caller, not from preferences.
		JsonRunDataInfo jRunInfo = new JsonRunDataInfo();
		jRunInfo.setCreate_date(creatTime);
		jRunInfo.setToken(token);
		JsonHandler handler = new JsonHandler(activity, false);
		handler.setOnReciveLisenter(new JsonRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				handler, jRunInfo, JsonRunDataInfo.ACTION_RUNDATA,
				null));
	}

	/***
	 * 获取每天运动详情
	 * @param syssesq 每天运动数据id
	 * **/
	public void runningRequestDataDetail(String syssesq) {
		// syssesq identifies one day's record as returned by runningRequestData.
		token = sp.getValue("token", "");
		JsonRunDataDetailInfo jRunDataInfo = new JsonRunDataDetailInfo();
		jRunDataInfo.setSyssesq(syssesq);
		jRunDataInfo.setToken(token);
		JsonHandler handler = new JsonHandler(activity, false);
		handler.setOnReciveLisenter(new JsonRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				handler, jRunDataInfo, JsonRunDataDetailInfo.ACTION_RUNDATADETAIL,
				null));
	}

	/***
	 * 更改头像
	 * @param headImg 头像图片（以base64编码上传）
	 * **/
	public void updateImg(Bitmap headImg) {
		token = sp.getValue("token", "");
		JsonInfo jUpImgInfo = new JsonInfo();
		jUpImgInfo.setToken(token);
		jUpImgInfo.setImg_type("jpg");
		// With a null bitmap the request is still sent, carrying only the token and the "jpg" type
		// and no image.
		if (headImg != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG setting; Base64.DEFAULT wraps the output with line
			// breaks.
			headImg.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bytes = baos.toByteArray();
			String photo = Base64.encodeToString(bytes, Base64.DEFAULT);
			jUpImgInfo.setImg(photo);
		}
		JsonHandler handler = new JsonHandler(activity, false);
		handler.setOnReciveLisenter(new JsonRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				handler, jUpImgInfo, JsonInfo.ACTION_UPDATEIMG, null));
	}

	/***
	 * 修改用户个人信息(修改昵称,身高,体重)
	 * **/
	public void userSet() {
		// Sends the whole profile from preferences, not from the fields, so a screen must write
		// its changed value into preferences before calling this.
		token = sp.getValue("token", "");
		birthday = sp.getValue("birthday", "");
		gender = sp.getValue("gender", "");
		height = sp.getValue("height", "");
		nickname = sp.getValue("nickname", "");
		weight = sp.getValue("weight", "");
		JsonInfo jsonUserSet = new JsonInfo();
		jsonUserSet.setToken(token);
		jsonUserSet.setBirthday(birthday);
		jsonUserSet.setGender(gender);
		jsonUserSet.setHeight(height);
		jsonUserSet.setNickname(nickname);
		jsonUserSet.setWeight(weight);
		DefaultHandler setNicknameHandler = new DefaultHandler(activity, false);
		setNicknameHandler.setOnReciveLisenter(new JsonDefaultRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				setNicknameHandler, jsonUserSet, JsonInfo.ACTION_USERSET, null));
	}

	/**
	 * Must be called before any request whose reply lands on MainActivity, StepDayChartActivity,
	 * SleepNightActivity or SleepDayChartActivity.
	 */
	public void setGetFromServceListener(GetFromServceListener l) {
		getFromServceListener = l;
	}

	/**
	 * Receives the raw reply object; the receiver must check its concrete type.
	 */
	public interface GetFromServceListener {
		public void ReceiveData(Object object);
	}

	/**
	 * Reply listener for requests that return a JsonFInfo or chart data: login, register,
	 * third-party login, avatar upload and the data queries.
	 */
	public class JsonRecive implements CommonHandler.OnReciveLisenter {

		@Override
		public void onRecive(Handler handler, Object object) {
			// Exact class comparison: a subclass of these screens falls through to the later
			// branches instead.
			if (activity.getClass() == MainActivity.class
					|| activity.getClass() == StepDayChartActivity.class
					|| activity.getClass() == SleepNightActivity.class
					|| activity.getClass() == SleepDayChartActivity.class) {
				// Forwards every reply, whatever its type, and does nothing more with it.
				getFromServceListener.ReceiveData(object);

			} else if (object instanceof JsonFInfo) {
				// Registration success moves the user into the profile set-up screens, starting
				// with gender.
				if (activity.getClass() == RegisterActivity.class) {
					Toast.makeText(activity,
							activity.getString(R.string.registerSuccess), Toast.LENGTH_LONG)
							.show();

					Intent intent = new Intent(activity, GenderActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
					activity.finish();
				} else if (activity.getClass() == LoginActivity.class) {
					// Login (including third-party login started from LoginActivity) copies every
					// profile field and binding from the reply into preferences, the band MAC
					// becoming deviceAddress, then opens MainActivity.
					username = ((JsonFInfo) object).getUsername();
					nickname = ((JsonFInfo) object).getNickname();
					gender = ((JsonFInfo) object).getGender();
					birthday = ((JsonFInfo) object).getBirthday();
					token = ((JsonFInfo) object).getToken();
					headUrl = ((JsonFInfo) object).getHead_url();
					weight = ((JsonFInfo) object).getWeight();
					height = ((JsonFInfo) object).getHeight();
					wx_openid =((JsonFInfo) object).getWx_openid();// 微信绑定
					qq_openid = ((JsonFInfo) object).getQq_openid();// QQ绑定
					sina_openid = ((JsonFInfo) object).getSina_openid();//新浪微博绑定
					mac = ((JsonFInfo) object).getMac();
					sp.setValue("username", username);
					sp.setValue("headUrl", headUrl);
					sp.setValue("nickname", nickname);
					sp.setValue("gender", gender);
					sp.setValue("birthday", birthday);
					sp.setValue("height", height);
					sp.setValue("weight", weight);
					sp.setValue("token", token);
					sp.setValue("wx_openid", wx_openid);
					sp.setValue("qq_openid", qq_openid);
					sp.setValue("sina_openid", sina_openid);
					sp.setValue("deviceAddress", mac);
					Toast.makeText(activity,
							activity.getString(R.string.loginSuccess),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(activity, MainActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
					activity.finish();
				} else if (activity.getClass() == NicknameActivity.class) {
					// Only the token, openids and MAC are stored from the reply; userSet then
					// sends the profile already in preferences, and its JsonDefaultRecive success
					// on this screen opens MainActivity.
					username = ((JsonFInfo) object).getUsername();
					nickname = ((JsonFInfo) object).getNickname();
					gender = ((JsonFInfo) object).getGender();
					birthday = ((JsonFInfo) object).getBirthday();
					token = ((JsonFInfo) object).getToken();
					headUrl = ((JsonFInfo) object).getHead_url();
					weight = ((JsonFInfo) object).getWeight();
					height = ((JsonFInfo) object).getHeight();
					wx_openid =((JsonFInfo) object).getWx_openid();// 微信绑定
					qq_openid = ((JsonFInfo) object).getQq_openid();// QQ绑定
					sina_openid = ((JsonFInfo) object).getSina_openid();//新浪微博绑定
					mac = ((JsonFInfo) object).getMac();
					sp.setValue("token", token);
					sp.setValue("wx_openid", wx_openid);
					sp.setValue("qq_openid", qq_openid);
					sp.setValue("sina_openid", sina_openid);
					sp.setValue("deviceAddress", mac);
					userSet();
				} else if (activity.getClass() == AccountInfoActivity.class) {
					// Avatar upload reply: the new URL is saved, and a HeadUrlEvent lets EventBus
					// subscribers refresh the picture.
					headUrl = ((JsonFInfo) object).getHead_url();
					sp.setValue("headUrl", headUrl);
					HeadUrlEvent event = new HeadUrlEvent();
					event.setHeadUrl(headUrl);
					EventBus.getDefault().post(event);
				}
			} else if (object.equals("false")) {
				// Reached only when the reply is not a JsonFInfo; the run-data branches below do
				// nothing.
				System.out.println("JsonUtil onRecive get false!!!!!");
			} else if (object instanceof JsonRunDataInfo) {
			}else if(object instanceof JsonRunDataDetailInfo){
				
			}
		}

		@Override
		public void err(final String err, int code) {
			// The server message is always shown; code 193 additionally signs the user out.
			Toast.makeText(activity, err, Toast.LENGTH_LONG).show();
			if (code == 193) {
				//防重复点击
				if (ToolUtil.isFastDoubleClick()) {
					// A second 193 arriving within the fast-click window returns here, so the
					// sign-off runs once.
					return;
				}
				// Band resources are released before the stored session is cleared.
				if (bleUtil != null) {
					bleUtil.releaseBleResourse();
					bleUtil = null;
				}
				// Only these four keys are cleared; profile, password and openids stay in
				// preferences.
				sp.setValue("token", "");
				sp.setValue("bleConnected", "false");
				sp.setValue("username", "");
				sp.setValue("deviceAddress", "");
				Toast.makeText(activity,
						activity.getString(R.string.errSignoff),
						Toast.LENGTH_LONG).show();
				// Sign-off finishes the current screen and returns to login.
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				activity.finish();
			}
		}
	}

	/**
	 * Listener for the SMS-code request; the reply is cast to Boolean, so any other type throws
	 * ClassCastException.
	 */
	public class JsonSmsRecive implements CommonHandler.OnReciveLisenter {
		/**
		 * Resource id of the text the button shows when the countdown ends.
		 */
		private int endStrRid = R.string.getMsg;

		@Override
		public void onRecive(Handler handler, Object object) {
			boolean obj = (Boolean) object;
			if (!obj) {
				// False is the success case here: the timer gets 60 * 1000 = 60000 and a step of
				// 1000, with the button to update; true does nothing.
				MyCountTimer timer = new MyCountTimer(60 * 1000, 1000,
						btVerificationCode, endStrRid);
				timer.start();
			}
		}

		@Override
		public void err(String err, int code) {
			Toast.makeText(activity, err, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Listener for requests whose reply is a Boolean; false means success and triggers a
	 * per-screen toast and navigation, while true is ignored.
	 */
	public class JsonDefaultRecive implements CommonHandler.OnReciveLisenter {
		@Override
		public void onRecive(Handler handler, Object object) {
			boolean obj = (Boolean) object;
			if (!obj) {
				// Each branch matches one calling screen exactly; a screen not listed gets no
				// feedback on success.
				if (activity.getClass() == ForgetPwdActivity.class) {
					Toast.makeText(activity,
							activity.getString(R.string.pwdChangSuccess),
							Toast.LENGTH_SHORT).show();
					activity.finish();
				} else if (activity.getClass() == OpinionActivity.class) {
					Toast.makeText(activity,
							activity.getString(R.string.setOpiniontp1),
							Toast.LENGTH_SHORT).show();
					activity.finish();
				} else if (activity.getClass() == SetNicknameActivity.class) {
					Toast.makeText(activity,
							activity.getString(R.string.setNicknameTip),
							Toast.LENGTH_SHORT).show();
					activity.finish();
				} else if (activity.getClass() == SetGenderActivity.class) {
					Toast.makeText(activity,
							activity.getString(R.string.setGenderTip),
							Toast.LENGTH_SHORT).show();
					activity.finish();
				} else if (activity.getClass() == SetBirthdayActivity.class) {
					Toast.makeText(activity,
							activity.getString(R.string.birthdayTip),
							Toast.LENGTH_SHORT).show();
					activity.finish();
				} else if (activity.getClass() == SetHeightActivity.class) {
					Toast.makeText(activity,
							activity.getString(R.string.setHeightTip),
							Toast.LENGTH_SHORT).show();
					activity.finish();
				} else if (activity.getClass() == SetWeightActivity.class) {
					Toast.makeText(activity,
							activity.getString(R.string.setWeightTip),
							Toast.LENGTH_SHORT).show();
					activity.finish();
				} else if (activity.getClass() == ReSetPasswordActivity.class) {
					Toast.makeText(activity,
							activity.getString(R.string.PersonalAccountpwdTip6),
							Toast.LENGTH_SHORT).show();
					activity.finish();
				} else if (activity.getClass() == MyAccountActivity.class
						) {
					Toast.makeText(activity, activity.getString(R.string.textBindSuccess), Toast.LENGTH_SHORT).show();
					// Finishing and then starting MyAccountActivity again rebuilds the account
					// screen so it shows the new binding.
					activity.finish();
					Intent intent = new Intent(activity,
							MyAccountActivity.class);
					activity.startActivity(intent);
				
				}else if (activity.getClass() == SearchMBandActivity.class) {
						Toast.makeText(activity, activity.getString(R.string.textBindSuccess), Toast.LENGTH_SHORT).show();
					activity.finish();
						// For example, act = "MainActivity" finishes the main screen through its
						// static instance and starts a fresh one.
						if (act.equals("MainActivity")) {
							MainActivity.instance.finish();
							Intent intent = new Intent(activity,MainActivity.class);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
						} else if (act.equals("SettingActivity")) {
							Intent intent = new Intent(activity, MyWristBandActivity.class);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
						}
				}else if (activity.getClass() == BindPhoneActivity.class) {
							// The password field holds the plain text given to bindMobile, so the
							// stored value is its MD5, the same form register stores.
							sp.setValue("username", phone);
							sp.setValue("password", ToolUtil.MD5(password));
							Toast.makeText(activity, activity.getString(R.string.textBindSuccess), Toast.LENGTH_SHORT).show();
							activity.startActivity(new Intent(activity, GenderActivity.class));
							activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							activity.finish();
				}else if(activity.getClass() == UnbindMBandActivity.class){
					// The band address is cleared locally only after the server confirms the
					// unbind.
					sp.setValue("deviceAddress", "");
					Toast.makeText(activity, activity.getString(R.string.unbindSuccess), Toast.LENGTH_SHORT).show();
					activity.finish();
				}else if(activity.getClass() == NicknameActivity.class){
					// Last step of the nickname flow: the userSet call made from JsonRecive lands
					// here on success.
					Toast.makeText(activity,
							activity.getString(R.string.loginSuccess),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(activity, MainActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
					activity.finish();
				}
			}
		}
		@Override
		public void err(final String err, int code) {
			Toast.makeText(activity, err, Toast.LENGTH_LONG).show();
			// An extra tip for 700004 is shown after the server message.
			if (code == 700004) {
				Toast.makeText(activity, activity.getString(R.string.myAccountTip5), Toast.LENGTH_SHORT).show();
			}
			// Same sign-off as in JsonRecive; the early return on a fast second click also skips
			// the third-party cleanup below.
			if (code == 193) {
				if (ToolUtil.isFastDoubleClick()) {
					return;
				}
				if (bleUtil != null) {
					bleUtil.releaseBleResourse();
					bleUtil = null;
				}
				sp.setValue("token", "");
				sp.setValue("bleConnected", "false");
				sp.setValue("username", "");
				sp.setValue("deviceAddress", "");
				Toast.makeText(activity,
						activity.getString(R.string.errSignoff),
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				activity.finish();
			}
			/* 微信登陆 */
			Platform weixin = ShareSDK.getPlatform(activity, Wechat.NAME);
			/* QQ登陆 */
			Platform qq = ShareSDK.getPlatform(activity, QQ.NAME);
			/* 新浪微博登陆 */
			Platform sina = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
			// 按当前绑定类型清除第三方账号; with no bind started, 800029 is Weibo's (below)
			if (code == 800029) {
				// For example, reg_type "1" with code 800029 clears the WeChat openid and account,
				// not Weibo's.
				if("1".equals(reg_type)){
					sp.setValue("wx_openid", "");
					weixin.removeAccount();
				}else if("2".equals(reg_type)){
				    sp.setValue("qq_openid", "");
					qq.removeAccount();
				}else if("3".equals(reg_type)){
					sp.setValue("sina_openid", "");
					sina.removeAccount();
				}
			}
			//微信
			if(code == 800027){
				// Clears the stored WeChat openid and the ShareSDK authorisation, whatever
				// reg_type holds.
				sp.setValue("wx_openid", "");
				weixin.removeAccount();
			}
			//QQ
			if(code == 800028){
				sp.setValue("qq_openid", "");
				qq.removeAccount();
			}
			//SINA
			if(code == 800029 && reg_type == null){
				// Runs only if no bindthree or unbindthree call has set reg_type on this instance.
				sp.setValue("sina_openid", "");
				sina.removeAccount();
			}
		}
	}
	/***
	 * 获取应用版本名和版本号
	 * **/
	private String getVersion() throws Exception {
		// For example, versionName "1.2" and versionCode 5 give "1.2.5"; a missing package throws,
		// and sendOpinion then sends nothing.
		PackageManager packageManager = 
				activity.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				activity.getPackageName(), 0);
		String version = packInfo.versionName;
		int vCode = packInfo.versionCode;
		return version+"."+vCode;
	}
	/***
	 * 意见反馈
	 * @param content 意见内容
	 * **/
	public void sendOpinion(String content){
		// The fields are set on each call, so they hold the values from the last opinion sent.
		model = Build.MODEL; // 手机型号
		system = Build.VERSION.RELEASE;
		try {
			version = getVersion();
			JsonInfo jOpinionInfo = new JsonInfo();
			jOpinionInfo.setContent(content);
			jOpinionInfo.setVersion(version);
			// Rom and system both receive Build.VERSION.RELEASE.
			jOpinionInfo.setRom(system);
			jOpinionInfo.setSystem(system);
			jOpinionInfo.setModel(model);
			DefaultHandler defaultHandler = new DefaultHandler(activity, false);
			defaultHandler.setOnReciveLisenter(new JsonDefaultRecive());
			ThreadUtil.executeThread(new JsonPostRunnable(activity,
					defaultHandler, jOpinionInfo, JsonInfo.ACTION_CREATE, null));
		} catch (Exception e) {
			// Any exception, including one from getVersion, only prints a stack trace; no request
			// is sent and the user gets no toast.
			e.printStackTrace();
		}
	}
	
	/***
	 * 修改密码
	 * @param password 原密码 
	 * @param password_new 新密码
	 * @param confirm_password_new 确认新密码 
	 * **/
	public void updatePassword(String password,String password_new,String confirm_password_new){
		// All three passwords are sent as given; a success on ReSetPasswordActivity shows a tip
		// and finishes it.
		token = sp.getValue("token", "");
		JsonInfo jsonPassford = new JsonInfo();
		jsonPassford.setPassword(password);
		jsonPassford.setPassword_new(password_new);
		jsonPassford.setConfirm_password_new(confirm_password_new);
		jsonPassford.setToken(token);
		DefaultHandler defaultHandler = new DefaultHandler(activity, false);
		defaultHandler.setOnReciveLisenter(new JsonDefaultRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				defaultHandler, jsonPassford,
				JsonInfo.ACTION_UPDATEPASSWORD, null));
	}
	/***
	 * 绑定接口  app已登陆
	 * @param openid 第三方openid
	 * @param reg_type 1:微信 2:QQ 3:新浪微博
	 * **/
	public void bindthree(String openid,String reg_type){
		// Kept for JsonDefaultRecive.err, which clears the openid of this type on code 800029.
		this.reg_type = reg_type;
		token = sp.getValue("token", "");
		// reg_type must be non-null or equals throws; the openid is stored before the server
		// answers, and other type values store nothing.
		if(reg_type.equals("1"))
		{
			sp.setValue("wx_openid", openid);
		}else if(reg_type.equals("2")){
			sp.setValue("qq_openid", openid);
		}else if(reg_type.equals("3")){
			sp.setValue("sina_openid", openid);
		}
		JsonInfo jBind3Info = new JsonInfo();
		jBind3Info.setToken(token);
    	jBind3Info.setOpenid(openid);
    	jBind3Info.setReg_type(reg_type);
		// Looper.prepare gives the calling thread a message queue before the handler is built;
		// prepare throws if this thread already has a Looper.
		Looper.prepare();
		DefaultHandler defaultHandler = new DefaultHandler(activity, false);
		defaultHandler.setOnReciveLisenter(new JsonDefaultRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				defaultHandler, jBind3Info, JsonInfo.ACTION_BINDTHREE,
				null));
		// loop() runs this thread's message queue and does not return until that Looper quits, so
		// the call blocks here.
		Looper.loop();
	}
	/***
	 * 解绑第三方
	 * @param reg_type 1：微信，2：QQ，3：新浪微博
	 * **/
	public void unbindthree(String reg_type){
		// Kept for JsonUnbindRecive, which clears the matching openid on success.
		this.reg_type = reg_type;
		token = sp.getValue("token", "");
		// Reads the openid saved by bindthree or login for this type, so the server is told which
		// account to unbind.
		if(reg_type.equals("1"))
		{
			openid = sp.getValue("wx_openid", "");
		}else if(reg_type.equals("2")){
			openid = sp.getValue("qq_openid", "");
		}else if(reg_type.equals("3")){
			openid = sp.getValue("sina_openid", "");
		}
		JsonInfo jBind3Info = new JsonInfo();
		jBind3Info.setToken(token);
		jBind3Info.setOpenid(openid);
    	jBind3Info.setReg_type(reg_type);
		DefaultHandler defaultHandler = new DefaultHandler(activity, false);
		defaultHandler.setOnReciveLisenter(new JsonUnbindRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				defaultHandler, jBind3Info,
				JsonInfo.ACTION_UNBINDTHREE, null));
	}
	
	/**
	 * Listener for unbindthree: on a false (success) reply it clears the stored openid for the
	 * reg_type of the last bind or unbind call.
	 */
	public class JsonUnbindRecive implements CommonHandler.OnReciveLisenter {
		@Override
		public void onRecive(Handler handler, Object object) {
			// The reply must be a Boolean; true, the non-success case, leaves preferences
			// unchanged.
			boolean obj = (Boolean) object;
			if (!obj) {
				if (reg_type.equals("1")) {
					sp.setValue("wx_openid", "");
				} else if (reg_type.equals("2")) {
					sp.setValue("qq_openid", "");
				} else if (reg_type.equals("3")) {
					sp.setValue("sina_openid", "");
				}
				Toast.makeText(activity, activity.getString(R.string.unbindSuccess), Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void err(final String err, int code) {
			// Unlike the other listeners, errors here are only shown; no sign-off and no
			// third-party cleanup happen.
			Toast.makeText(activity, err, Toast.LENGTH_LONG).show();	
		}
	}
	/***
	 * 第三方(wx, qq; sina) (reg_type, openid, head_url, nickname, gender)
	 * **/
	public void three(String gender,String head_url,String nickname,String openid,String reg_type){
		// Third-party login: the reply goes to JsonRecive, so on LoginActivity the returned
		// profile and token are saved and MainActivity opens.
		JsonInfo jThreeInfo = new JsonInfo();
    	jThreeInfo.setGender(gender);
    	jThreeInfo.setHead_url(head_url);
    	jThreeInfo.setNickname(nickname);
    	jThreeInfo.setOpenid(openid);
    	jThreeInfo.setReg_type(reg_type);
        // As in bindthree, the calling thread gets its own Looper and then blocks in loop().
        Looper.prepare();
		JsonHandler jsonHandler = new JsonHandler(activity, false);
		jsonHandler.setOnReciveLisenter(new JsonRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity, jsonHandler,
				jThreeInfo, JsonInfo.ACTION_THREE, null));
		Looper.loop();
	}
	/***
	 * 绑定手环MAC地址
	 * **/
	public void bind(){
		// Sends the band address already saved in preferences, so the search screen must store
		// deviceAddress before calling this.
		token = sp.getValue("token", "");
		deviceAddress =sp.getValue("deviceAddress", "");
		JsonInfo jsonTrasnData = new JsonInfo();
		jsonTrasnData.setToken(token);
		jsonTrasnData.setMac(deviceAddress);
		DefaultHandler defaultHandler = new DefaultHandler(activity, false);
		defaultHandler.setOnReciveLisenter(new JsonDefaultRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				defaultHandler, jsonTrasnData,
				JsonInfo.ACTION_BIND, null));
	}
	/***
	 * 解绑手环MAC地址
	 * **/
	public void unbind(){
		// The local deviceAddress is cleared only on success, in the UnbindMBandActivity branch of
		// JsonDefaultRecive.
		token = sp.getValue("token", "");
		deviceAddress = sp.getValue("deviceAddress", "");
		JsonInfo jsonTrasnData = new JsonInfo();
		jsonTrasnData.setToken(token);
		jsonTrasnData.setMac(deviceAddress);
		DefaultHandler defaultHandler = new DefaultHandler(activity, false);
		defaultHandler.setOnReciveLisenter(new JsonDefaultRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				defaultHandler, jsonTrasnData,
				JsonInfo.ACTION_UNBIND, null));
	}
	/***
	 * 绑定手机号
	 * **/
	public void bindMobile(String username,String password, String verify){
		// Plain-text password is kept so the success branch can store its MD5 together with this
		// phone as the new login.
		this.phone = username;
		this.password = password;
		token = sp.getValue("token", "");
		JsonInfo jsonTrasnData = new JsonInfo();
		jsonTrasnData.setUsername(username);
		// Hashed the same way register hashes it, so this phone and password can later be used
		// with login.
		jsonTrasnData.setPassword(ToolUtil.MD5(password));
		jsonTrasnData.setVerify(verify);
		jsonTrasnData.setToken(token);
		DefaultHandler defaultHandler = new DefaultHandler(activity, false);
		defaultHandler.setOnReciveLisenter(new JsonDefaultRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				defaultHandler, jsonTrasnData,
				JsonInfo.ACTION_BINDMOBILE, null));
	}
	/***
	 * 查询是否已经被绑定
	 * **/
	public void findBind(String mac){
		// The reply goes to JsonDefaultRecive, so whatever happens on success depends on which
		// screen made the call.
		token = sp.getValue("token", "");
		JsonInfo jsonTrasnData = new JsonInfo();
		jsonTrasnData.setToken(token);
		jsonTrasnData.setMac(mac);
		DefaultHandler defaultHandler = new DefaultHandler(activity, false);
		defaultHandler.setOnReciveLisenter(new JsonDefaultRecive());
		ThreadUtil.executeThread(new JsonPostRunnable(activity,
				defaultHandler, jsonTrasnData,
				JsonInfo.ACTION_FINDBIND, null));
	}

}
