package com.ellelin.dmp.core.security.metrics;

import org.slf4j.event.Level;

/** Represents the contract for the Metrics interface; that is, unit of metrics
 * (for example, granular specifics of callgraph/execution time 
 */
public interface Metrics {

	void setMetric(String metric);
	void logMetrics(Level logLevel);
	void setStartTime(long startTime);
	void setMetricsId(Long metricsId);
	
    // timers..
	default public void setMetricTimer(String metricName) { };

	default public void endTimer(String metricName) { };

    // counters..
	default public void setMetricCounter(String metricName) { };

	default public void incrementCounter(String metricName) { };

	/**
	 * Returns -1 by default, so an implementation without counters reports -1 rather than a count
	 * of zero.
	 */
	default public long getMetricCount(String metricName) { return -1; };
	
}
