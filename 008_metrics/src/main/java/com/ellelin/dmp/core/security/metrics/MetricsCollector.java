/*
 * Declares the per-caller metrics lifecycle: startMetrics opens a record, setMetric calls add
 * named marks, logMetrics writes them and endMetrics discards the record.
 */
package com.ellelin.dmp.core.security.metrics;

import org.slf4j.event.Level;

/** Represents the contract for components who are responsible for collecting metrics */
public interface MetricsCollector {
	
	public static enum MetricType {START, END, COUNTER };

	void startMetrics();
	void endMetrics();
	void setMetric(String metricsName);
	void setMetric(MetricType metricType, String metricsName);

	void logMetrics(Level logLevel);
	
    // timers..
	default public void setMetricTimer(String metricsName) { };

    // counters..
	default public void setMetricCounter(String metricsName) { };

	/**
	 * Counter defaults do nothing and return -1, which implementations may override.
	 */
	default public long incrementCounter(String counterName) { return -1; };

	default public long getMetricCount(String counterName) { return -1; };
	
}
