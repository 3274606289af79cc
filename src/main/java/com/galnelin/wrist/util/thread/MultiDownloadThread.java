/*
 * Downloads one file from a URL in several parallel ranges into a preallocated file, shows
 * progress in a notification, and opens the package installer when an apk finishes. run first
 * reads the content length, recreates the target file at that size, then starts one
 * FileDownloadThread per range. It polls them once a second, summing their byte counts into the
 * progress, speed and total fields that the getters and the notification read. The handler hears 1
 * on start, 2 on each poll, 3 when every range reports finished, and -1 on any exception.
 */
package com.galnelin.wrist.util.thread;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.galnelin.wrist.R;
import com.galnelin.wrist.util.FileUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * 多线程下载文件(下载进度在notification显示)
 */
public class MultiDownloadThread extends Thread {
	private static final String TAG = "MultiDownloadThread";
	private static final boolean D = false;
	/** 当前时间 **/
	private long curTime;
	/** 下载开始后的使用时间 **/
	private int usedTime;
	/** 使用的线程数 **/
	private int threadNum = 5;
	/** 每个线程的下载大小 **/
	private int blockSize;
	/** 文件大小 **/
	private int fileSize;
	/** 下载的进度百分比 **/
	private int downloadPercent = 0;
	/** 下载速度：KB/s **/
	private int downloadSpeed = 0;
	/** 已下载总量 **/
	private int downloadSize;
	/** 文件名字 需要切割处理 **/
	private String fileName;
	/** 下载状态,默认未完成 **/
	private boolean completed = false;

	/**
	 * 请求下载的路径
	 */
	private String UrlStr;
	/**
	 * 下载的线程序号
	 */
	private String ThreadNo;
	/**
	 * 保存地址
	 */
	private String savePath;

	public MultiDownloadThread(Context context, Handler mHandler,
			String urlStr, String savePath) {
		super();
		this.context = context;
		this.handler = mHandler;
		UrlStr = urlStr;
		this.savePath = savePath;
		Log.e(TAG, toString());
	}

	@Override
	public void run() {
		// Sized from threadNum when run starts, so the range count is fixed for the whole
		// download.
		FileDownloadThread[] fds = new FileDownloadThread[threadNum];
		try {
			URL url = new URL(UrlStr);
			URLConnection conn = url.openConnection();

			// 根据响应获取文件大小
			fileSize = conn.getContentLength();
			fileName = FileUtil.getFileName(UrlStr);
			File saveFile = new File(savePath + "/" + fileName);
			// The old file is removed so none of its bytes survive alongside the new content.
			if (saveFile.exists()) {
				saveFile.delete();
				Log.e(TAG, "删除已存在文件");
			}
			// 创建一个随机访问文件流
			RandomAccessFile accessFile = new RandomAccessFile(saveFile, "rwd");
			// 设置文件大小为下载文件长度
			try {
				accessFile.setLength(fileSize);
			} finally {
				accessFile.close();
			}
			sendMsg(1);
			showDownLoadProgress();
			// 为每个线程分配下载块，blockSize用来界定每个线程的下载指定块
			blockSize = (fileSize % threadNum) == 0 ? fileSize / threadNum
					: fileSize / threadNum + 1;

			for (int i = 0; i < threadNum; i++) {
				// 计算每个线程的下载区间
				int endPos;
				// Each range starts at blockSize * i. With 201, thread 0 covers 0..200 and thread
				// 3 covers 603..803; the last thread starts at 804 and ends at fileSize, 1003, so
				// the rounding leaves no bytes uncovered.
				if (i + 1 != threadNum) {
					endPos = (i + 1) * blockSize - 1;
				} else {
					endPos = fileSize;
				}
				FileDownloadThread fdt = new FileDownloadThread(url, saveFile,
						blockSize * i, endPos);
				fdt.setName("thread" + i);
				fdt.start();
				fds[i] = fdt;
			}

			boolean finished = false;
			long startTime = System.currentTimeMillis();
			while (!finished) {
				// Totals are recomputed from scratch on each pass, and any single unfinished range
				// keeps the loop going.
				downloadSize = 0;
				finished = true;
				for (int i = 0; i < fds.length; i++) {
					downloadSize += fds[i].getDownloadSize();
					if (!fds[i].isFinished()) {
						finished = false;
					}
				}
				// 计算进度、用时和速度
				downloadPercent = (int) ((long) downloadSize * 100 / fileSize);
				curTime = System.currentTimeMillis();
				usedTime = (int) ((curTime - startTime) / 1000);
				// Forced to at least one second so the speed below never divides by zero. For
				// example, 512000 bytes after 2 s gives 512000 / 2 / 1024 = 250 KB/s.
				if (usedTime == 0)
					usedTime = 1;
				downloadSpeed = (int) (downloadSize / usedTime / 1024); // kb/s
				// 休眠 1000 ms
				Thread.sleep(1000);
				sendMsg(2);
				showDownLoadProgress();
			}
			Log.e(TAG, "下载完成");
			completed = true;
			sendMsg(3);
			showDownLoadProgress();
			installNewApp();
		} catch (Exception e) {
			Log.e(TAG, "multi file error  Exception  " + e.getMessage());
			e.printStackTrace();
			// 下载失败: the progress goes, and the handler hears -1
			cancelDownLoadProgress();
			sendMsg(-1);
		}

		// The thread was built without a Runnable, so this call has no effect.
		super.run();
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public int getDownloadPercent() {
		return downloadPercent;
	}

	public int getDownloadSpeed() {
		return downloadSpeed;
	}

	/**
	 * Only takes effect if called before start, since run sizes its thread array from this value.
	 */
	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}

	public boolean isCompleted() {
		return completed;
	}

	@Override
	public String toString() {
		return "MultiDownloadThread [threadNum=" + threadNum + ", fileSize="
				+ fileSize + ", UrlStr=" + UrlStr + ", ThreadNo=" + ThreadNo
				+ ", savePath=" + savePath + "]";
	}

	/**
	 * user define function-将操作信息打包发送至handle处理
	 * 
	 * @param what
	 *            -消息类型
	 */
	private void sendMsg(int what) {
		// Messages carry only what; the figures themselves are read through the getters.
		if (handler != null) {
			Message msg = new Message();
			msg.what = what;
			handler.sendMessage(msg);
		}
	}

	private Context context;
	private Handler handler;

	/**
	 * 在notification部分展示下载进度
	 */
	private void showDownLoadProgress() {
		String title = "App下载";
		int icon = R.mipmap.ic_launcher;
		long when = System.currentTimeMillis(); // 显示通知的时间

		// A fresh notification is built on every poll and posted under the same id, so it replaces
		// the previous one.
		Notification notification = new Notification(icon, title, when + 10000);
		notification.flags = Notification.FLAG_INSISTENT;
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.items_download_notice);
		remoteView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
		remoteView.setTextViewText(R.id.text, "当前下载:"
				+ getDownloadPercent() + "%");

		notification.contentView = remoteView;
		// The bar's maximum is fileSize in bytes, and its current value is the summed download
		// size.
		remoteView.setProgressBar(R.id.progress_horizontal, getFileSize(),
				getDownloadSize(), false);

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Same id as in cancelDownLoadProgress, so cancelling removes exactly this notification.
		int id = 1818;
		manager.notify(id, notification);
	}

	/**
	 * 取消下载进度提示
	 */
	private void cancelDownLoadProgress() {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int id = 1818;
		manager.cancel(id);
	}

	/**
	 * 打开安装界面安装下载完成的App
	 */
	private void installNewApp() {
		cancelDownLoadProgress();
		String type = FileUtil.getFileType(UrlStr);
		// Only a URL whose file type is apk triggers the installer; other files are left in
		// savePath with the notification cleared.
		if (type.equals("apk")) {
			String filename = FileUtil.getFileName(UrlStr);
			String fileName = savePath + "/" + filename;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(fileName)),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
}
