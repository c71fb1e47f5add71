/*
 * Offers four process-wide executors as static members: a fixed pool and a self-built pool both
 * sized to the processor count, an unbounded cached pool, and a single-thread executor. Only the
 * single-thread path keeps Futures, stored in threadPoolQueue under a caller's flag so the task
 * can later be cancelled by that flag.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
	/**
	 * A plain HashMap; the synchronized methods below guard it with the class lock.
	 */
	public static Map<String, Future<?>> threadPoolQueue = new HashMap<String, Future<?>>();
	private static final int threadSystemAvailableProcessors = Runtime
			.getRuntime().availableProcessors(); // 当前系统可用处理器个数
	/*
	 * 固定的线程池，一般为系统的可用处理器个数，超出的线程回排队等候
	 */
	private static ExecutorService fixedThreadPool = Executors
			.newFixedThreadPool(threadSystemAvailableProcessors);

	/*
	 * 开启一个大小无限的缓存线程池
	 */
	private static ExecutorService cacheThreadPool = Executors
			.newCachedThreadPool();

	/*
	 * 开启一个无界队列，自己定义的线程池
	 */
	public static ExecutorService mySelfThreadPool = new ThreadPoolExecutor(
			threadSystemAvailableProcessors, threadSystemAvailableProcessors,
			60, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());

	/*
	 * 开启一个队列线程池
	 */
	private static ExecutorService singleThreadPool = Executors
			.newSingleThreadExecutor();

	/* 使用FixedThreadPool 执行线程，线程数为系统可用处理器个数 */
	public static void setThreadToFixPool(Runnable mRunnable) {
		fixedThreadPool.execute(mRunnable);
	}

	public static void stopThreadForFixPool() {
		// shutdown lets queued tasks finish, but later execute calls on this shared static pool
		// are rejected for the rest of the process.
		fixedThreadPool.shutdown();
	}

	/*
	 * 使用CacheThreadPool 开启多个线程，闲置的线程由线程池回收
	 */
	public static void setThreadToCachePool(Runnable mRunnable) {
		cacheThreadPool.execute(mRunnable);
	}

	public static void stopThreadForCachePool() {
		cacheThreadPool.shutdown();
	}

	/*
	 * 使用自定义的线程池，线程数为系统可用处理器个数，超出的将会进入线程队列。
	 */
	public static void setThreadToSelfPool(Runnable mRunnable) {
		mySelfThreadPool.execute(mRunnable);
	}

	/**
	 * Shuts the self pool down.
	 */
	public static void stopThreadForSelfPool() {
		mySelfThreadPool.shutdown();
	}

	/*
	 * 将线程提交到单线程池，并以 flag 为键记录其 Future，以便之后取消
	 */
	public static synchronized void setThreadToSinglePool(String flag, Runnable mRunnable) {
		// The remove only runs for an absent key and so does nothing; an existing flag is
		// overwritten by put, leaving its earlier task uncancelled.
		if (!threadPoolQueue.containsKey(flag)) {
			threadPoolQueue.remove(flag);
		}
		// Tasks run one at a time in submission order.
		Future<?> future = singleThreadPool.submit(mRunnable);
		threadPoolQueue.put(flag, future);
	}

	public static synchronized void stopThreadToSinglePool(String flag) {
		if (threadPoolQueue.containsKey(flag)) {
			Future<?> future = threadPoolQueue.get(flag);
			if (!future.isDone()) {
				// cancel(true) interrupts the task if it is running; the entry is removed whether
				// or not it had finished.
				future.cancel(true);
			}
			threadPoolQueue.remove(flag);
		}
	}

	public static synchronized void removeThreadPoolQueue(String flag) {
		// Forgets the Future without cancelling its task.
		if (threadPoolQueue.containsKey(flag)) {
			threadPoolQueue.remove(flag);
		}
	}
}
