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
	
}
