/*
 * Sends tasks either to a Handler's thread or to the shared pool from ThreadPoolFactory.
 */
package com.example.he.lookyi.utils;

import android.os.Handler;

/**
 * 线程工具类
 *
 */
public class ThreadPoolUtils {

	/**
	 * 主线程handler
	 */
	private static Handler handler = new Handler();

	/**
	 * UI线程执行请求的任务
	 *
	 * @param task
	 */
	public static void onRunUIThread(Runnable task) {
		// A no-argument Handler binds to the looper of the thread that first loads this class, so
		// this runs on the UI thread only if that thread was the main thread.
		handler.post(task);
	}

	/**
	 * 非UI线程执行请求任务
	 *
	 * @param task
	 */
	public static void onRunThread(Runnable task) {
		// Each call reuses the single pool; the pool is created on the first call.
		ThreadPoolFactory.onCreateThreadPool().executor(task);
	}
}
