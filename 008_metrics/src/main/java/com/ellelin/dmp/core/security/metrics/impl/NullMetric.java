/*
 * Accepts every Metrics call and records nothing; toString gives a fixed label and toJSON a new
 * empty object. The counter and timer methods keep the interface defaults, so getMetricCount
 * returns -1.
 */
package com.ellelin.dmp.core.security.metrics.impl;

import com.ellelin.dmp.core.security.metrics.Metrics;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/** A simple Null metrics instance.  The 'null object' pattern. */
public class NullMetric implements Metrics {
    private static final Logger logger = LoggerFactory.getLogger(NullMetric.class);

    public void setMetric(String metric) {
    }

    public void logMetrics(Level logLevel) {
    }

    public void setStartTime(long startTime) {
    }
    
    public void setMetricsId(Long metricsId) {
    }

    public String toString() {
        return "NullMetric";
    }

    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        return jo;
    }


}
