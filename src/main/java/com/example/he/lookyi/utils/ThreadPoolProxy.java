/*
 * Wraps a ThreadPoolExecutor whose keep-alive time is in seconds and whose queue is an unbounded
 * LinkedBlockingQueue.
 */
package com.example.he.lookyi.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池代理：按核心线程数、最大线程数和保持时间(秒)建一个线程池，任务排队执行
 */
public class ThreadPoolProxy {
    private ThreadPoolExecutor executor;

    public ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
        // With an unbounded queue, the executor only starts threads up to corePoolSize and further
        // tasks wait in the queue. maximumPoolSize therefore never comes into play.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * 执行任务
     */
    public void executor(Runnable task) {
        executor.execute(task);
    }
}
