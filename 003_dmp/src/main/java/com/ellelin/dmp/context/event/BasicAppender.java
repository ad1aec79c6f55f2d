/*
 * Appender that delivers nothing. It collects the source names of the events it receives and, at
 * most once per 30 seconds, warns once for each collected source that no appender exists.
 */
package com.ellelin.dmp.context.event;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicAppender implements LogAppender {

    private static final Logger _logger = LoggerFactory.getLogger(BasicAppender.class);
    /**
     * The timestamp is static, so every instance shares one 30-second window; a source first seen
     * 10 s after a flush is reported only by the first append that arrives more than 30 s after
     * that flush.
     */
    private static long lastCommitTS = System.currentTimeMillis();
    private static final long MAX_COMMIT_INTERVAL = 30_000;
    private Set<String> set = new HashSet<>();

    @Override
    public void append(DMPLogEvent event) {
        set.add(event.getSource());
        if ((System.currentTimeMillis() - lastCommitTS) > MAX_COMMIT_INTERVAL) {
            for (String sourceName : set) {
                _logger.warn("Appender missing for Logger of type sources " + sourceName);
            }
            set.clear();
            lastCommitTS = System.currentTimeMillis();
        }
    }

    @Override
    public void shutdown() {
    }


}
