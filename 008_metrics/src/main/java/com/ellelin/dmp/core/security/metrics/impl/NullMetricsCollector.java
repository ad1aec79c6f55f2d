/*
 * Stands in for a collector without recording anything: startMetrics and endMetrics only write a
 * debug line, the other methods do nothing, and the counters keep the interface defaults that
 * return -1.
 */
package com.ellelin.dmp.core.security.metrics.impl;

import com.ellelin.dmp.core.security.metrics.MetricsCollector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/** An empty implementation of MetricsCollector. The 'null object' pattern. */
public class NullMetricsCollector implements MetricsCollector{
    private static final Logger logger = LoggerFactory.getLogger(NullMetricsCollector.class);
    
    public void setMetric(String metricsName) {
    }

    public void startMetrics() {
        logger.debug("Starting NullMetrics (which does not record metrics)");
    }

    public void endMetrics() {
        logger.debug("Ending NullMetrics (which does not record metrics)");
    }

    public void logMetrics(Level level) {
    }
    
    public String toString() {
        return "NullMetrics";
    }

    /**
     * Ignores the type and the name, unlike BasicMetricsCollector, which joins them into one mark.
     */
    @Override
    public void setMetric(MetricType metricType, String metricsName) {
    }

}
