/*
 * Asynchronous event logging. log filters each event by its configured severity and adds it to a
 * shared, bounded queue. One background thread drains that queue and passes each event to every
 * appender that DMPLoggerConfigurator returns for it. Per-source loggers are cached in the
 * singleton's map and share the static queue, counter and executor that the singleton's
 * constructor creates; getLogger always initializes the singleton first, so these exist before any
 * per-source logger can log.
 */
package com.ellelin.dmp.context.event;

import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMPEventLogger {
    /**
     * Soft cap on queued events; queueSize counts them separately so the check never has to walk
     * the queue.
     */
    private static final int MAX_QUEUE_SIZE = 10_000;
    private static final Logger _logger = LoggerFactory.getLogger(DMPEventLogger.class);
    static ScheduledExecutorService executor;
    static Queue<DMPLogEvent> queue = null;
    static AtomicInteger queueSize = null;
    private ConcurrentMap<String, DMPEventLogger> loggers = new ConcurrentHashMap<String, DMPEventLogger>();
    private String source;
    DMPLoggerConfigurator loggerConfigurator = DMPLoggerConfigurator.getInstance();
    private class LogEventTask implements Runnable {
        private DMPLoggerConfigurator dmpLoggerConfigurator;

        public LogEventTask() {
            this.dmpLoggerConfigurator = DMPLoggerConfigurator.getInstance();
        }
        @Override
        public void run() {
            // The task reschedules itself: 15 ms after finding the queue empty, or 5 ms after a
            // pass that handled at least one event.
            long sleep_ms = 15L;
            DMPLogEvent event = queue.poll();
            while (event != null) {
                queueSize.decrementAndGet();
                sleep_ms = 5L;
                LogAppender[] appenders = dmpLoggerConfigurator.getAppenders(event);
                if (appenders != null) {
                    for (int i = 0; i < appenders.length; i++) {
                        try {
                            appenders[i].append(event);
                        } catch (RuntimeException e) {
                            _logger.warn("Appender failed to append event {}", event.getClass().getName(), e);
                        }
                    }
                }
                event = queue.poll();
            }
            queueSize.set(0);
            if (executor != null) {
                executor.schedule(this, sleep_ms, TimeUnit.MILLISECONDS);
            }
        }
    }
    private static class SingletonHolder {
        static final DMPEventLogger INSTANCE = new DMPEventLogger();
    }
    public static DMPEventLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private DMPEventLogger() {
        queue = new ConcurrentLinkedQueue<DMPLogEvent>();
        queueSize = new AtomicInteger();
        executor = Executors.newScheduledThreadPool(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "DMP Event Logger");
            }
        });
        executor.schedule(new LogEventTask(), 0, TimeUnit.MILLISECONDS);
    }
    public static DMPEventLogger getLogger(final String source) {
        final ConcurrentMap<String, DMPEventLogger> loggers = getInstance().loggers;

        // If two threads race for a new source, both may build a logger, but putIfAbsent makes
        // both return the one stored first.
        DMPEventLogger logger = loggers.get(source);
        if (logger == null) {
            final DMPEventLogger newLogger = new DMPEventLogger(source);
            logger = loggers.putIfAbsent(source, newLogger);
            if (logger == null) {
                logger = newLogger;
            }
        }

        return logger;
    }

    private DMPEventLogger(final String source) {
        this.source = source;
    }

    public void log(DMPLogEvent event) {
        log(event, source);
    }
    public void log(DMPLogEvent event, String source) {

	 event.setSource(source);
        // The source is written into the event before the threshold lookup, which receives the
        // whole event.
        EventSeverity severityThreshold = this.loggerConfigurator.getLoggingSeverity(event);

        // Compares by EventSeverity declaration order: the event passes when its severity does not
        // come after the threshold, and events marked OFF are never queued.
        if (severityThreshold.compareTo(event.getSeverity()) >= 0  && event.getSeverity().compareTo(EventSeverity.OFF) != 0) {

            // getAndIncrement reserves a slot before the add, and on overflow the reservation is
            // undone; with the cap at 10,000, the call that reads 10,000 is the first rejected.
            if (queueSize.getAndIncrement() < MAX_QUEUE_SIZE) {
                queue.add(event);
            } else {
                _logger.warn("Throwing out a message {} because the queue is over capacity of {}", event.getClass().getName(), MAX_QUEUE_SIZE);
                queueSize.decrementAndGet();
            }
        }
    }
    public static void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
        // With executor null, the drain task stops rescheduling itself after its current run.
        executor = null;
    }
}
