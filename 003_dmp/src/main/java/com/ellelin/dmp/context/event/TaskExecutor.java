/*
 * Runs submitted tasks on one shared thread pool whose core size, maximum size and queue capacity
 * come from environment settings, with defaults of 5, 50 and 1000. The pool is created in the
 * constructor and registered with ExecutorServiceRegistry. shutdown discards it, and the next
 * execute builds a new one from the current sizes, which is how the setters apply their changes.
 */
package com.ellelin.dmp.context.event;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.ExecutorServiceRegistry;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskExecutor {
	final static Logger LOG = LoggerFactory.getLogger(TaskExecutor.class);

	private static class SingletonHolder {
		final static TaskExecutor INSTANCE = new TaskExecutor();
	}

	public static TaskExecutor getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private ExecutorService executor;
	
	int corePoolSize = 5;
	int maxPoolSize = 50;
	int queueSize = 1000;
	
	TaskExecutor() {
		// Integer.parseInt throws NumberFormatException on a null or non-numeric value, so each
		// size keeps its default independently of the others.
		try {
			corePoolSize = Integer.parseInt(DMPContext.getEnv("taskExecutor.corePoolSize"));
		} catch(NumberFormatException e) {
			// keep defaults
		}
		try {
			maxPoolSize = Integer.parseInt(DMPContext.getEnv("taskExecutor.maxPoolSize"));
		} catch(NumberFormatException e) {
			// keep defaults
		}
		try {
			queueSize = Integer.parseInt(DMPContext.getEnv("taskExecutor.queueSize"));
		} catch(NumberFormatException e) {
			// keep defaults
		}
		
		init();
	}
	
	private synchronized void init() {
        if (executor != null) {
            return;
        }
        executor = new ThreadPoolExecutor(
                corePoolSize, //corePoolSize
                maxPoolSize, //maximumPoolSize
                60, TimeUnit.SECONDS, //keepAliveTime, unit
                new ArrayBlockingQueue<Runnable>(queueSize), // workQueue
                new RejectedExecutionHandler() {
					// When all maximum threads are busy and the queue is full, the task is logged
					// and not run, and the caller gets no exception.
					@Override
					public void rejectedExecution(Runnable r, ThreadPoolExecutor threadPool) {
						LOG.error("Rejecting a task due to reaching full capacity of {} threads and {} holding queue size", maxPoolSize, queueSize);
					}
				});
        
        ExecutorServiceRegistry.getInstance().register(executor);
    }

    public void execute(Runnable task) {
        if (executor == null) {
            // After shutdown the executor is null; init rebuilds it under its lock and does
            // nothing if another thread already rebuilt it.
            init(); // last chance
        }

        executor.execute(task);
    }

    public static void shutdown() {
        if (getInstance().executor != null) {
            LOG.info("Shutting down");
            try {
                getInstance().executor.shutdown(); // Disable new tasks from being submitted
                // Waits up to 120 seconds for running and queued tasks; the reference is cleared
                // in finally even if the wait is interrupted.
                getInstance().executor.awaitTermination(120, TimeUnit.SECONDS);
            } catch (InterruptedException ie) {
                return;
            } finally {
            	getInstance().executor = null;
            }
        }
    }
    
	public int getCorePoolSize() {
		return corePoolSize;
	}

	/**
	 * Stops the current pool so that the next execute recreates it with the new value;
	 * setMaxPoolSize and setQueueSize work the same way.
	 */
	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
		shutdown();
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
		shutdown();
	}

	public int getQueueSize() {
		return queueSize;
	}

	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
		shutdown();
	}
}
