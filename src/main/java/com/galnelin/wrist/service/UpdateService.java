/*
 * Downloads an APK on a worker thread and hands it to the package installer. onStartCommand reads
 * url from the starting intent, sets up the target file under the app's files directory and starts
 * updateRunnable. That runnable calls downloadUpdateFile, which shows progress in notification
 * 1818, and then posts DOWNLOAD_SUCCEED or DOWNLOAD_FAIL to updateHandler. The handler opens the
 * installer or shows an error under the same id, and then stops the service.
 */
package com.galnelin.wrist.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.MainActivity;
import com.galnelin.wrist.activity.setting.AboutUsActivity;
import com.galnelin.wrist.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载APK服务，下载完成后启动安装界面
 * 通过Notification提示下载进度
 * 
 **/
public class UpdateService extends Service {

	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private static final int DOWNLOAD_SUCCEED = 2;
	private NotificationCompat.Builder mBuilder;
	private String url;
	private int titleId = 0;
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Intent updateIntent = null;
	private Intent mainIntent = null;
	private PendingIntent updatePendingIntent = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent leaves url, titleId and mainIntent from the previous start in place.
		if (intent != null) {
			mainIntent = intent;
			titleId = intent.getIntExtra("titleId", 0);
			url = intent.getStringExtra("url");
		}

		// When storage is not mounted, updateDir and updateFile keep earlier values, null on a
		// first start, and the worker then fails inside its try and reports DOWNLOAD_FAIL.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			updateDir = new File(getFilesDir(), "download");
			FileUtil.deleteDirAllFile(updateDir);
			updateFile = new File(updateDir.getPath(), "Mband.apk");
		}

		this.updateNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		this.updateIntent = new Intent(this, MainActivity.class);
		this.updatePendingIntent = PendingIntent.getActivity(this, 0, this.updateIntent, 0);
		new Thread(new updateRunnable()).start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 下载更新文件并写入本地
	 * 
	 * @param url
	 * @param updateFile
	 * @return long
	 * @throws Exception
	 */
	public long downloadUpdateFile(String url, File updateFile) throws Exception {
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		long downLoadSize = 0;
		try {
			URL updateUrl = new URL(url);
			httpConnection = (HttpURLConnection) updateUrl.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");

			if (downLoadSize > 0)
				httpConnection.setRequestProperty("RANGE", "bytes=" + downLoadSize + "-");

			// A connect over 10 s or a read over 20 s throws, and the worker reports failure.
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();

			// Only 404 is tested here; other error statuses make getInputStream throw, which also
			// ends as failure.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}

			is = httpConnection.getInputStream();
			// append is false, so earlier file content is replaced.
			fos = new FileOutputStream(updateFile, false);

			byte buffer[] = new byte[4096];
			int readsize = 0;
			int k=0;
			while ((readsize = is.read(buffer)) > 0) {
				AboutUsActivity.noDowned = true;
				fos.write(buffer, 0, readsize);
				downLoadSize += readsize;
				
				/* 数据写入本地后，更新通知显示进度状态 */
				if(k == 0 || (int) (downLoadSize * 100 / updateTotalSize) - 5 > k){
					
					// The first chunk posts and sets k to 2; after that a post needs percent - 5 >
					// k, so the next comes at 8 percent with k = 4, then at 10, 12 and so on,
					// every 2 percent.
					k = k + 2;
					
					// Computed in long, so 300000 of 1200000 bytes gives 30000000 / 1200000 = 25
					// without int overflow.
					int per = (int) (downLoadSize * 100 / updateTotalSize);
					
					showDownLoadProgress(per, downLoadSize,(int) updateTotalSize );
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return downLoadSize;
	}

	/**
	 * 系统状态栏显示当前下载进度
	 * 
	 * @param per
	 *            百分比
	 * @param downLoadSize
	 *            当前值
	 * @param totalSize
	 *            总值
	 */
	private void showDownLoadProgress(int per, long downLoadSize, int totalSize) {
		// Built once with title, icon, ticker and tap target; later calls change only the text and
		// the progress bar.
		if (mBuilder == null) {
			mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setWhen(System.currentTimeMillis())
					.setContentIntent(updatePendingIntent)
					.setOngoing(false)
					.setPriority(Notification.PRIORITY_DEFAULT)
					// 设置状态栏的通知图标
					.setSmallIcon(R.mipmap.logo)
					.setContentTitle(getString(R.string.GalnelinUpdateing))
					.setContentText(getString(R.string.settingAppDown) + per + "%")
					// 在通知首次出现在通知栏时，在状态栏显示的提示内容
					.setTicker(getString(R.string.UpdatePresentDownload))
					//最后两个参数：最大进度值 和 当前进度值
					.setProgress(totalSize, (int)downLoadSize, false);
		} else if (mBuilder != null) {
			// 设置通知内容的进度,最后一个参数如果为TURE时显示进度的样式如：------- ，如果设置为FALSE时显示实际的进度
			mBuilder.setContentText(getString(R.string.settingAppDown) + per + "%")
					.setProgress(totalSize, (int)downLoadSize, false);
		}

		/* 发出通知 */
		this.updateNotificationManager.notify(1818, mBuilder.build());
	}

	/**
	 * 下载完成，通过handler将下载完成的消息送出
	 * 
	 **/
	class updateRunnable implements Runnable {
		/**
		 * Obtained once when the runnable is created; each path in run sends this same message
		 * exactly once.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_SUCCEED;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				long downloadSize = downloadUpdateFile(url, updateFile);
				// A zero-byte result counts as failure even though no exception was thrown.
				if (downloadSize > 0) {
					// 下载成功
					updateHandler.sendMessage(message);
				} else {
					// 空文件: 下载失败
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the main thread that creates the service, so these steps
	 * run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				break;
			case DOWNLOAD_FAIL:
				// noDowned, a static field of AboutUsActivity, is set true for each chunk during
				// download and reset here on both outcomes.
				AboutUsActivity.noDowned = false;
				// 下载失败
				showDownLoadError();

				// mainIntent is the intent that started this service, so passing it to stopService
				// ends the service.
				if (mainIntent != null)
					stopService(mainIntent);
				break;
			case DOWNLOAD_SUCCEED:
				AboutUsActivity.noDowned = false;
				// The APK stays in the app's own files, where other apps can't change it; the
				// installer may read it, and no one else may write it.
				updateDir.setExecutable(true, false);
				updateFile.setReadable(true, false);
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				// NEW_TASK is needed because the installer is started from the application
				// context, not from an activity.
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				updateNotificationManager.cancel(1818);
				getApplicationContext().startActivity(installIntent);
				if (mainIntent != null)
					stopService(mainIntent);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("InlinedApi")
	private void showDownLoadError() {
		// A fresh local builder; posting it under id 1818 replaces the progress notification.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(false)
				// 设置状态栏的通知图标
				.setSmallIcon(R.mipmap.logo)
				// 在通知首次出现在通知栏时，在状态栏显示的提示内容
				.setTicker(getString(R.string.UpdateNError)).setContentTitle(getString(R.string.UpdateNError));
		// 发出通知
		this.updateNotificationManager.notify(1818, mBuilder.build());
	}

}
