/*
 * Holds one static pool of ten worker threads that runs the JSON request runnables. getInstance
 * builds a new instance on each call and replaces the static context, which startThreadToGetMsg
 * then passes to each POST runnable it queues.
 */
package com.galnelin.wrist.util.thread;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadUtil {
	private static final int DEFAULT_THREAD_POOL_SIZE = 10;
	/**
	 * A fixed pool, so at most ten requests run at once; any more wait in the executor's queue.
	 */
	public static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
			.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
	private static Context context;

	public ThreadUtil(Context context) {
		ThreadUtil.context = context;
	}

	public static void executeThread(Runnable runnable) {
		executor.execute(runnable);
	}

	private static ThreadUtil instance;

	/**
	 * 获取本类实例
	 * 
	 * @return ThreadUtil
	 */
	public static ThreadUtil getInstance(Context context) {
		instance = new ThreadUtil(context);
		return instance;
	}

	/**
	 * 开始一个POST请求
	 * 
	 * @param handler
	 *            接受所有回调的handle
	 * @param obj
	 *            请求的内容
	 * @param path
	 *            执行的接口路径
	 * @param key
	 *            json 传送的索引
	 */
	public void startThreadToGetMsg(Handler handler, Object obj, String path,
			String key) {
		ThreadUtil.executeThread(new JsonPostRunnable(context, handler, obj,
				path, key));
	}

}
