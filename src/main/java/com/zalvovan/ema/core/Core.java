/*
 * Holds one shared thread pool for background work and hands it out, building a new one after the
 * old one has fully terminated.
 */
package com.zalvovan.ema.core;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Core {

	public static ArrayBlockingQueue<Runnable> blockingQueue =
			new ArrayBlockingQueue<Runnable>(128);
	/**
	 * With the queue bounded at 128, threads beyond the 8 core ones start only once the queue is
	 * full, up to 32; idle extras stop after 20 seconds.
	 */
	public static ThreadPoolExecutor threadPool =
			new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, blockingQueue);

	public static ThreadPoolExecutor getThreadPool() {
		// Only a terminated pool is replaced, a pool that is shutting down is still returned, and
		// the new pool reuses the same queue.
		if (threadPool.isTerminated()) {
			threadPool = null;
			threadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, blockingQueue);
		}

		return threadPool;
	}

}
