/*
 * Runs named tasks on a five-thread pool and passes each result or exception to an optional
 * handler, on the pool thread. One static instance is shared unless setup swaps it.
 */
package com.ralretia.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncExecutor {
	
	public interface AsyncRunnable {
		Object run(String method) throws Exception;
	}
	public interface AsyncHandler {
		void handleResult(String method, Object result);
		void handleException(String method, Throwable exception);
	}

	private static AsyncExecutor fInstance = new AsyncExecutor();
	private ExecutorService fPool;

	protected AsyncExecutor() {
		fPool = Executors.newFixedThreadPool(5);
	}
	
	public static AsyncExecutor getInstance() {
		return fInstance;
	}
	
	public static void setup(AsyncExecutor e) {
		fInstance = e;
	}
	
	public void execute(final String method, 
			final AsyncRunnable runnable, 
			final AsyncHandler handler) {
		fPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Object ret = runnable.run(method);
					if (handler != null)
						handler.handleResult(method, ret);
				} catch (Exception e) {
					// A failed task without a handler still leaves a debug log entry.
					Log.logDebug(e);
					if (handler != null)
						handler.handleException(method, e);
				}
			}
		});
	}
	
	public void shutdown() {
		// Interrupts running tasks and discards queued ones; later execute calls are rejected by
		// the pool.
		fPool.shutdownNow();
	}

}
