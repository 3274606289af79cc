/*
 * Feeds accelerometer readings to a StepDetector and reports the runner's position to the server
 * while a run is on. Creation registers the detector at the fastest sensor rate, holds a partial
 * wake lock so the CPU keeps running, reads the stored token and starts one sender thread. Every
 * five seconds that thread posts the latest stored latitude and longitude, the run code and the
 * token as JSON, while the runActivity preference is "true", RunningActivity.oneDrawStatus is set
 * and the service lives. onDestroy unregisters the sensor, releases the lock and stops the thread
 * at its next check.
 */
package com.galnelin.wrist.activity.run.stepcounter;

import com.galnelin.wrist.model.CommonParamInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.google.gson.Gson;
import com.galnelin.wrist.activity.run.RunningActivity;
import com.galnelin.wrist.model.json.JsonCommonInfo;
import com.galnelin.wrist.model.json.JsonInfo;
import com.galnelin.wrist.util.LogUtil;
import com.galnelin.wrist.util.SPrefUtil;
import com.galnelin.wrist.util.ToolUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class StepCounterService extends Service {
	private static final String TAG = StepCounterService.class.getSimpleName();
	/**
	 * Public status flag: set true in init and false in onDestroy, so it marks whether an instance
	 * has been created and not yet destroyed.
	 */
	public static Boolean FLAG = false;
	
	private SensorManager mSensorManager;  
    private StepDetector detector;  
    private PowerManager mPowerManager;  
    private PowerManager.WakeLock mWakeLock;
    /** Ends this instance's sender at onDestroy; a recreated service starts its own. */
    private volatile boolean destroyed;
    
    private String token;
    private SPrefUtil sp;
    
    //默认键值
  	private final static String DEFAULTKEY = "key";
  	/**
  	 * Envelope reused by every post: sendToServer replaces its data and postJsonToServer
  	 * serialises the whole object.
  	 */
  	protected JsonCommonInfo mPostJsonDatas;
  	
  	/**
  	 * Session id shared by all instances: postJsonToServer sends it back as a cookie and replaces
  	 * it with the one the server returns.
  	 */
  	public static String PHPSESSID =null;
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}
	
	@SuppressWarnings("static-access")
	private void init()
	{
		sp = SPrefUtil.getInstance(this);
		
		FLAG = true;
		mPostJsonDatas = new JsonCommonInfo();
		detector = new StepDetector(this);  
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);  
        mSensorManager.registerListener(detector,  
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),  
                SensorManager.SENSOR_DELAY_FASTEST);  
        
        
        //保持CPU不休眠
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  
                 "S");  
        // Acquired once here and released in onDestroy; holding it keeps the sensor and the sender
        // running with the screen off.
        mWakeLock.acquire();  
        
        token = sp.getValue("token", "");
        
        //发送进程（发送坐标）
        new Thread(new sendCoordinateToServer()).start();
        
        System.out.println("stepCounter service oncreate !");
	}
	
	public class sendCoordinateToServer implements Runnable{
		@Override
		public void run() {
			// Both conditions are checked only between passes. If runActivity is not "true" at any
			// check, including the first, the thread ends and this instance sends nothing more.
			while(!destroyed && sp.getValue("runActivity", "false").equals("true"))
			{	
				// Coordinates go out once the run has drawn its line.
				if (RunningActivity.oneDrawStatus)
				{
					// This flag only changes logging; sendToServer runs on every pass while
					// oneDrawStatus is set.
					if(sp.getValue("isNewCoordinate", "false").equals("true"))
					{
						System.out.println("service send data ......");
					}

					sendToServer();
				}
				
				System.out.println("service send data sleep 5 second......");
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
	//发送坐标到服务器
		private void sendToServer() 
		{
			// If either stored value is missing or reads "0.0", nothing is sent on this pass.
			if(sp.getValue("getLat", "0.0").equals("0.0") || sp.getValue("getLng", "0.0").equals("0.0"))
			{
				return;
			}
			
			System.out.println("send lat: "+sp.getValue("getLat", "0.0"));
			System.out.println("send getLng: "+sp.getValue("getLng", "0.0"));
			System.out.println("send runRandomCode: "+sp.getValue("runRandomCode", ""));
			System.out.println("send getLng: "+sp.getValue("getLng", "0.0"));

			//将坐标发送到服务器
			JsonInfo postCoordinate = new JsonInfo();
			postCoordinate.setCreate_time(ToolUtil.getCurrentDateYMDHMS());
			postCoordinate.setLat(sp.getValue("getLat", "22.539541"));
			postCoordinate.setLng(sp.getValue("getLng", "113.994138"));
			postCoordinate.setSyssesq(sp.getValue("runRandomCode", ""));
			postCoordinate.setToken(token);
			
			mPostJsonDatas.setData(postCoordinate);
			try {
				postJsonToServer(CommonParamInfo.serverAddr() + JsonInfo.ACTION_RUNNINGTRANSDAT,null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 提交信息
		 * @param url
		 *            The URL the network request is sent to
		 */
		protected void postJsonToServer(String url, String key)
				throws UnsupportedEncodingException {
			// A new client is built for each post and shut down in finally, so its connections are
			// released whether or not the post succeeds.
			StringBuilder builder = new StringBuilder();
			HttpPost Hpost = new HttpPost(url);
			Hpost.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			if (PHPSESSID != null) {
				Hpost.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
			}
			DefaultHttpClient Hclient = new DefaultHttpClient();
			
			Gson gson = new Gson();
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			LogUtil.i(TAG,"URL :" + url);
			// 请求内容含有token，只记录长度
			LogUtil.i(TAG, " Content length: " + gson.toJson(mPostJsonDatas).length());
			
			// The whole JSON object goes in one form field named by DEFAULTKEY, URL-encoded as
			// UTF-8.
			nameValuePair.add(new BasicNameValuePair(DEFAULTKEY, gson.toJson(mPostJsonDatas)));

			try {	
				Hpost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));

				HttpResponse response = Hclient.execute(Hpost);
				HttpEntity entity = response.getEntity();           
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						entity.getContent()));
				String line = reader.readLine();

				// Lines are joined without separators, and the body is only logged.
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}

				LogUtil.i(TAG," recive : " + builder.toString());

				CookieStore mCookieStore = Hclient.getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				// Only the first cookie named PHPSESSID is kept; if none comes back, the old value
				// stays.
				for (int i = 0; i < cookies.size(); i++) {
					//这里是读取Cookie['PHPSESSION']的值存在静态变量中，保证每次都是同一个值
					if ("PHPSESSID".equals(cookies.get(i).getName())) {
						PHPSESSID = cookies.get(i).getValue();
						LogUtil.i(TAG," PHPSESSID updated");
						break;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Hclient.getConnectionManager().shutdown();
			}

			return;
		}
	    

	
	@Override
	public void onDestroy() {		
		super.onDestroy();
		FLAG = false;
		// Setting destroyed lets the sender leave its loop after its current pass and wait.
		destroyed = true;
		if(detector != null){
			mSensorManager.unregisterListener(detector);
            System.out.println("stepCounter service detector unregister !");
		}
		if(mWakeLock != null){
			mWakeLock.release();
		}
		
		System.out.println("stepCounter service detector destory !");
	}
}
