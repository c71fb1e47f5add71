/*
 * Holds four process-wide executors behind static helpers: a fixed pool and a custom pool each
 * sized to the processor count, a cached pool, and a single-thread pool whose tasks can be
 * cancelled by name. The single-pool helpers keep each task's Future in threadPoolQueue under a
 * name the caller chooses, and those three methods are synchronized on the class. Each stop method
 * shuts its pool down for good, since nothing here recreates a pool.
 */
package com.dortarex.MobiShield;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

	public static Map<String, Future<?>> threadPoolQueue = new HashMap<String, Future<?>>();

	/**
	 * 获取CPU的可用数量
	 */
	private final static int threadSystemAvailableProcessors = Runtime
			.getRuntime().availableProcessors();
	private static ExecutorService fixedThreadPool = Executors
			.newFixedThreadPool(threadSystemAvailableProcessors);

	/**
	 * 缓存线程池
	 */
	private static ExecutorService cacheThreadPool = Executors
			.newCachedThreadPool();

	/**
	 * 自定义线程池
	 */
	public static ExecutorService mySelfThreadPool = new ThreadPoolExecutor(
			threadSystemAvailableProcessors, // 核心线程数
			threadSystemAvailableProcessors, // 最大线程数
			60, // [存活时间]：keepAliveTime
			TimeUnit.SECONDS, // 时间单位
			new LinkedBlockingDeque<Runnable>() // 阻塞队列
	);

	/**
	 * 单一线程池
	 */
	private static ExecutorService singleThreadPool = Executors
			.newSingleThreadExecutor();

	/**
	 * 方便调用FixPool
	 */

	public static void setThreadToFixPool(Runnable run) {
		fixedThreadPool.execute(run);
	}

	public static void stopThreadForFixPool() {
		fixedThreadPool.shutdown();
	}

	/**
	 * 方便调用CachePool
	 */
	public static void setThreadToCachePool(Runnable run) {
		cacheThreadPool.execute(run);
	}

	public static void stopThreadForCachePool() {
		cacheThreadPool.shutdown();
	}

	/**
	 * 方便调用SelfPool
	 */
	public static void setThreadToSelfPool(Runnable run) {
		// The custom pool's queue is unbounded, so the pool never grows past its core size and
		// extra tasks wait in line.
		mySelfThreadPool.execute(run);
	}

	/**
	 * Shuts the pool down. Later execute calls on it are rejected.
	 */
	public static void stopThreadForSelfPool() {
		mySelfThreadPool.shutdown();
	}

	/**
	 * 方便调用SinglePool
	 */

	public static synchronized void setThreadToSinglePool(String queueName, Runnable run) {

		if (!threadPoolQueue.containsKey(queueName)) {
			threadPoolQueue.remove(queueName);
		}

		/**
		 * 放入队列，待后续停止的时候进行关闭
		 */
		Future<?> future = singleThreadPool.submit(run);
		// put replaces any earlier Future stored under the same name, so only the latest task for
		// a name can be cancelled through the map.
		threadPoolQueue.put(queueName, future);

	}

	public static synchronized void stopThreadToSinglePool(String queueName) {
		if (threadPoolQueue.containsKey(queueName)) {
			Future<?> future = threadPoolQueue.get(queueName);
			if (!future.isDone()) {
				// Interrupts the task if it is running; a task still waiting in the queue will not
				// start.
				future.cancel(true);
			}
			threadPoolQueue.remove(queueName);
		}
	}
	
	public static synchronized void removeThreadPoolQueue(String queueName){
		// Drops the name without cancelling its task.
		if (threadPoolQueue.containsKey(queueName)) {
			threadPoolQueue.remove(queueName);
		}
	}

}
