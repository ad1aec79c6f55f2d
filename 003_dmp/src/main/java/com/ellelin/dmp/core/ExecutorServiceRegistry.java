/*
 * Holds a process-wide list of executor services so they can be stopped together. Each registered
 * executor is kept until shutdown, which first interrupts every live one and then waits on each in
 * turn.
 */
package com.ellelin.dmp.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keep track of all the executorService created.
 */
public class ExecutorServiceRegistry {
	// ------------------------------------------------------------------------------------------
	// Private class for singleton instantiation. Call getInstance to get
	// instance
	// ------------------------------------------------------------------------------------------
	private static class SingletonHolder {
		/**
		 * Created on the first getInstance call, when the holder class is loaded; the JVM runs
		 * that initialization once even with concurrent callers.
		 */
		static final ExecutorServiceRegistry INSTANCE = new ExecutorServiceRegistry();

	}

	public static ExecutorServiceRegistry getInstance() {
		return SingletonHolder.INSTANCE;
	}
	private Collection<ExecutorService> services = new ArrayList<>();

	public void register(ExecutorService executorServicce) {
		services.add(executorServicce);
	}

	/**
	 * Calling shutdownNow on every service before any wait lets them wind down in parallel. The
	 * second pass then waits up to 5 seconds for each service still running. Services stay in the
	 * list afterwards.
	 */
	public void shutdown() {
		for (ExecutorService service : services) {
			if (! service.isShutdown()) {
				service.shutdownNow();
			}
		}
		for (ExecutorService service : services) {
			try {
				if (! service.isTerminated()) {
					service.awaitTermination(5, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
