package com.ellelin.dmp.core.job;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to coordinate work in a pool of threads.
 * This class uses a CompletionService to spawn jobs and
 * to wait for them to finish.
 *
 * @param <V> parameter for the callable or runnable
 */
public class JobExecutor<V> {

    private static Logger LOG = LoggerFactory.getLogger(JobExecutor.class);

    private ExecutorService executorService;
    private CompletionService<V> completionService;
    /**
     * Keyed by future, so equal descriptions do not collide. A concurrent map allows removal while
     * its entry set is being iterated.
     */
    private ConcurrentMap<Future<V>, String> futures;
    /**
     * Accumulates across calls and is never cleared; callers receive this same collection.
     */
    private Collection<V> results;

    /**
     * This creates a cached thread pool.  We shut
     * down after all work is done.
     */
    public JobExecutor() {
        executorService = Executors.newCachedThreadPool();
        init();
    }

    /**
     * This creates a fixed thread pool executor service
     * limited by the number of threads passed in.
     *
     * @param int threadCountLimit: the fixed number of threads to be used in the thread pool
     */
    public JobExecutor(int threadCountLimit) {
        // A limit below 1 makes newFixedThreadPool throw IllegalArgumentException.
        executorService = Executors.newFixedThreadPool(threadCountLimit);
        init();
    }

    private void init() {
        completionService = new ExecutorCompletionService<>(executorService);
        futures = new ConcurrentHashMap<>();
        results = new ArrayList<>();
    }

    /**
     * blocking method to wait for the results of the job execution.
     *
     * @param timeout: timeout limit in milliseconds
     * @return the results of the job execution in a collection<v>
     * @throws Exception
     */
    public Collection<V> getResults(long timeout) throws Exception {

        // The wait always shuts the pool down, so no work can be submitted afterwards. On timeout
        // the partial results are still returned.
        boolean complete = waitForTaskCompletion(timeout);
        if ( !complete ) {
            LOG.error("Job Executor - incomplete results after {} milliseconds", timeout);
        }
        return results;
    }

    /**
     * The main method used to execute job requests.  The function will start the job and add the future
     * to the collection for completion monitoring.
     *
     * @param command: the runnable job for execution.
     * @param value  : the return value of the function must be passed in (input & return have to be the same)
     * @param description: a text description to log more details for debugging.
     * @return Future<V> the resulting future that the job created
     */
    public Future<V> submitRunnable(Runnable command, V value, String description) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Thread {} is starting", command);
        }

        // The future yields value once command finishes without throwing.
        Future<V> future = completionService.submit(command, value);
        futures.put(future, description);
        return future;
    }

    /**
     * The main method used to execute job requests.  The function will start the job and add the future
     * to the collection for completion monitoring.
     *
     * @param command: the runnable job for execution.
     * @param description: a text description to log more details for debugging.
     * @return Future<V> the resulting future that the job created
     */
    public Future<V> submitCallable(Callable<V> command, String description) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Thread {} is starting", command);
        }

        Future<V> future = completionService.submit(command);
        futures.put(future, description);
        return future;
    }


    /*
     * synchronously waits for the futures to complete in the collection waiting for the timeout value passed in
     * @param long timeout
     * @return
     * @throws Exception
     */
    public boolean waitForTaskCompletion(long timeout) throws Exception {

        DateTime endTime = new DateTime().plusMillis((int) timeout);
        boolean complete = false;

        while ( !complete) {
            // Any unfinished future sets this back to false. An empty map ends after one pass,
            // which still includes one poll.
            complete = true;

            // check futures to see if they are done
            for (Map.Entry<Future<V>, String> entry : futures.entrySet()) {
                Future<V> future = entry.getKey();

                if (future.isDone()) {  // remove the future from the map asynchronously
                    LOG.info("Thread {} completed", entry.getValue());
                    // Removed before get, so a failing future is not seen again on a later pass.
                    futures.remove(future);
                    try {
                        results.add(future.get());  // this future has completed get the results
                    } catch (Exception e) {
                        // A failed or cancelled task stops the whole pool and ends the wait.
                        // Results gathered so far stay in results but this call does not return
                        // them.
                        shutdownNow();
                        throw e;
                    }
                }
                else {
                    LOG.debug("Thread {} still running", entry.getValue());
                    complete = false;
                }
            }
            // The polled future is discarded. The poll only serves as a wait of up to 2 s and
            // returns early when a finished task is queued; completion is still judged from the
            // map.
            try {
                // poll the completion service for the value from the future.
                // the drawback here is high latency for small / short running jobs.
                completionService.poll(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before wrapping. On this path the pool is left
                // running.
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
            // check for the timeout
            Period period = new Period(new DateTime(), endTime);
            int timeLeft = period.toStandardSeconds().getSeconds();
            if ( LOG.isDebugEnabled() ) {
                LOG.debug("tasks running {} time left {} seconds", futures.size(), timeLeft);
            }
            // Seconds are truncated toward zero, so with the deadline passed by 0.5 s timeLeft is
            // still 0 and another pass runs. The loop exits only after at least a full second past
            // the deadline, and each pass may first block up to 2 s in poll.
            if (timeLeft < 0) {
                break;
            }
        }

        LOG.info("job complete");
        // Runs on both completion and timeout, interrupting any task still running.
        shutdownNow();  // because we timed out or are complete lets shutdown
        return complete;
    }

    /*
     * Cleanly shuts down the thread pool.
     * This only shuts down the threads we started.
     */
    public void shutdownNow() {

        // shutdownNow lists only tasks that were queued and never started. Running tasks are
        // interrupted, not listed.
        List<Runnable> stillrunning = executorService.shutdownNow();
        if ( stillrunning.size() > 0 ) {
            LOG.error("exited job executor with {} jobs still running", stillrunning.size() );
        }
	}
}
