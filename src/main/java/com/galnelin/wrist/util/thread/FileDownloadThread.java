/*
 * Fetches one byte range of a URL over HTTP and writes it at the same offset of a local file, so
 * threads given disjoint ranges can fill one file together. The owner starts the thread and polls
 * getDownloadSize and isFinished from other threads, which is why both fields are volatile.
 */
package com.galnelin.wrist.util.thread;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the bytes start to end (inclusive) of a URL into the same place of a file.
 */
public class FileDownloadThread extends Thread {

	private static final String TAG = "FileDownloadThread";

	private final URL url;
	private final File file;
	private final int startPos;
	private final int endPos;
	private volatile int downloadSize;
	private volatile boolean finished;

	public FileDownloadThread(URL url, File file, int startPos, int endPos) {
		this.url = url;
		this.file = file;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(file, "rwd");
			out.seek(startPos);
			byte[] buf = new byte[8192];
			// The range is inclusive, so bytes 0 to 8191 are 8192 bytes; writes stop at this count
			// even if the server sends more.
			int want = endPos - startPos + 1;
			for (int n = in.read(buf); n > 0 && downloadSize < want; n = in.read(buf)) {
				n = Math.min(n, want - downloadSize);
				out.write(buf, 0, n);
				downloadSize += n;
			}
			out.close();
			in.close();
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + e);
		}
		// This is also set after a failure, so a finished thread may hold a downloadSize below the
		// range's length.
		finished = true;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public boolean isFinished() {
		return finished;
	}
}
