/*
 * Shares one lazily created instance holding a fixed pool of three threads; exec hands tasks to
 * the pool, and after shutDown the pool stays set but refuses new tasks.
 */
package com.elnevan.android.taxi.passenger.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManger {

	public static final int POOL_SIZE = 3;
	public static ThreadManger instance;
	private ExecutorService pool;

	public ThreadManger() {

		pool = Executors.newFixedThreadPool(POOL_SIZE);
	}

	public static ThreadManger getInstance() {

		if (instance == null) {

			instance = new ThreadManger();
		}

		return instance;

	}

	public void exec(Runnable runnable) {

		if (pool != null) {

			pool.execute(runnable);
		}
	}

	public void shutDown() {

		if (pool != null) {

			pool.shutdown();
		}
	}

}
