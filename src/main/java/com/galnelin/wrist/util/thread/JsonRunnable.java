/*
 * Sends JSON requests to the server on the calling thread and reports each outcome to an Android
 * Handler. Subclasses call one of the two protected methods from run. The POST path serializes the
 * envelope with Gson into a single form field, and the GET path sends only a URL. Both read the
 * whole body, parse it into a common reply type, and send a message whose what is the reply's code
 * and whose obj is the reply. Every failure becomes an empty 404 message. A session cookie taken
 * from POST replies is kept in a static field shared by all instances and sent on later POSTs.
 */
package com.galnelin.wrist.util.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.galnelin.wrist.model.json.JsonCommonInfo;
import com.galnelin.wrist.model.json.from.JsonFCommonInfo;
import com.galnelin.wrist.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRunnable implements Runnable {
	private static final String TAG = "JsonRunnable";
	/**
	 * Session id from the last POST reply that carried one. It is static, so every later POST from
	 * any instance sends it back; only the POST path reads or writes it.
	 */
	public static String PHPSESSID = null;
	/**
	 * Name of the one form field that carries the whole JSON payload.
	 */
	private static final String DEFAULTKEY = "key";
	protected Context mContext;
	protected Handler mHandler;
	/**
	 * Envelope serialized as the POST body; subclasses fill it before run.
	 */
	protected JsonCommonInfo mPostJsonDatas;

	public JsonRunnable(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		mPostJsonDatas = new JsonCommonInfo();
	}

	@Override
	public void run() {
	}

	/** A request that got no usable reply: the handler, if any, hears 404. */
	private void sendFailure() {
		if (mHandler != null)
			mHandler.sendEmptyMessage(404);
	}

	/**
	 * 发送一个POST请求到服务器, 并保存返回的PHPSESSID
	 * 
	 * @param url
	 *            访问地址字符串
	 * @param key
	 *            未使用
	 * @throws UnsupportedEncodingException
	 */
	protected void postJsonToServer(String url, String key)
			throws UnsupportedEncodingException {
		// Reply lines are appended without their line breaks, so the body is parsed as one joined
		// string.
		StringBuilder builder = new StringBuilder();
		HttpPost Hpost = new HttpPost(url);
		Hpost.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		if (PHPSESSID != null)
			Hpost.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);

		// A new client on each call means its cookie store holds only this reply's cookies; the
		// static PHPSESSID carries the session between calls.
		DefaultHttpClient Hclient = new DefaultHttpClient();
		Gson gson = new Gson();
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		LogUtil.i(TAG, "URL :" + url);
		LogUtil.i(TAG, " Content: " + gson.toJson(mPostJsonDatas));
		// The envelope, serialized again here, becomes the value of the single form field named by
		// DEFAULTKEY, and the next step URL-encodes it as UTF-8.
		nameValuePair.add(new BasicNameValuePair(DEFAULTKEY, gson
				.toJson(mPostJsonDatas)));
		try {
			Hpost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
			HttpResponse response = Hclient.execute(Hpost);
			HttpEntity entity = response.getEntity();
			// 读取数据
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					entity.getContent()));
			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				builder.append(s);
			}
			LogUtil.i(TAG, " recive : " + builder.toString());
			// 从Cookie存储器中取出PHPSESSID
			CookieStore mCookieStore = Hclient.getCookieStore();
			List<Cookie> cookies = mCookieStore.getCookies();
			// Takes the first cookie named PHPSESSID; if the reply set none, the earlier id stays
			// in place.
			for (int i = 0; i < cookies.size(); i++) {
				if ("PHPSESSID".equals(cookies.get(i).getName())) {
					PHPSESSID = cookies.get(i).getValue();
					LogUtil.i(TAG, " PHPSESSID updated");
					break;
				}
			}
			// 检查返回的信息是否是可用的json格式
			try {
				// Only a JSON object passes this check; a JSON array or plain text sends 404
				// before Gson runs.
				new JSONObject(builder.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.e(TAG, "its not a json data");
				sendFailure();
				return;
			}
			JsonFCommonInfo jsonInfo = gson.fromJson(builder.toString(),
					JsonFCommonInfo.class);
			if (jsonInfo == null) {
				Log.e(TAG, "get recive error --> receive json is null! ");
				sendFailure();
				return;
			}
			if (mHandler != null) {
				System.out.println("JsonRunnable get json: " + jsonInfo);
				Message msg = new Message();
				// The server's code becomes what, so the handler branches on it; a reply coded 404
				// arrives with the same what as a local failure, but with obj set.
				msg.what = jsonInfo.getCode();
				msg.obj = jsonInfo;

				mHandler.sendMessage(msg);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sendFailure();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			sendFailure();
		} catch (Exception e) {
			e.printStackTrace();
			sendFailure();
		} finally {
			// Runs on every path, including the early returns, releasing this client's
			// connections.
			Hclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 从服务器获取确认json.
	 * 
	 * @param url
	 *            resource address
	 */
	protected void getJsonToServer(String url) {
		StringBuilder builder = new StringBuilder();
		// GET sends no cookie header, and its reply does not update PHPSESSID.
		HttpGet Hget = new HttpGet(url);
		Hget.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		LogUtil.v(TAG, "url: " + url);
		HttpClient Hclient = new DefaultHttpClient();
		Gson gson = new Gson();
		try {
			HttpResponse response = Hclient.execute(Hget);
			HttpEntity entity = response.getEntity();
			// 读取数据
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					entity.getContent()));
			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				builder.append(s);
			}
			LogUtil.v(TAG, "recive: " + builder.toString());
			// Without the JSONObject check used by POST, Gson alone decides here; an empty body
			// yields null and so 404.
			JsonFCommonInfo jsonInfo = gson.fromJson(builder.toString(),
					JsonFCommonInfo.class);
			if (jsonInfo == null) {
				Log.e(TAG, "get recive error --> receive json is null! ");
				sendFailure();
			} else {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = jsonInfo.getCode();
					msg.obj = jsonInfo;
					mHandler.sendMessage(msg);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sendFailure();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			sendFailure();
		} catch (IOException | RuntimeException e) {
			// RuntimeException: a body that is not JSON
			e.printStackTrace();
			sendFailure();
		} finally {
			Hclient.getConnectionManager().shutdown();
		}
	}
}
