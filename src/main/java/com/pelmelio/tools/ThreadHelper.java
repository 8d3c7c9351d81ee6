/*
 * Holds one static single-thread executor; startPool must run before runInPool or shutdownPool,
 * because tpe is null until then.
 */
package com.pelmelio.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {
	
	private static int livetime =1800000;
	private static int poolSize = 1;//创建开启的线程个数
	private static ExecutorService tpe;

	public static void runInPool(Runnable run) {
		tpe.execute(run);
	}

	public static void shutdownPool() {
		tpe.shutdown();
	}

	public static void startPool() {
		tpe= Executors.newFixedThreadPool(poolSize);
	}
}
