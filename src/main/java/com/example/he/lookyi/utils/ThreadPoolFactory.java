/*
 * Lazily builds one ThreadPoolProxy with 5 core threads, at most 5 threads and a keep-alive of 1,
 * and shares it across the whole app.
 */
package com.example.he.lookyi.utils;

public class ThreadPoolFactory  {
	private static ThreadPoolProxy commonThreadProxy;
	private static int corePoolSize = 5;// 核心线程数
	private static int maximumPoolSize = 5;// 最大线程数
	private static int keepAliveTime = 1; // 保持时间



	/**
	 * 线程池工厂 双重检查加锁 做一个单例
	 */
	public static ThreadPoolProxy onCreateThreadPool() {
		// The outer check skips the lock once the pool exists; the inner check stops two racing
		// threads from each creating a pool.
		if (commonThreadProxy == null) {
			synchronized (ThreadPoolFactory.class) {
				if (commonThreadProxy == null) {
					// 线程池工厂只管创建线程池
					commonThreadProxy = new ThreadPoolProxy(corePoolSize,
							maximumPoolSize, keepAliveTime);
				}
			}
		}

		return commonThreadProxy;
	}

}
