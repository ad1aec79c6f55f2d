/*
 * Times work per thread by keeping a BasicMetric for each thread id in one static Hashtable shared
 * by every collector instance. A thread must call startMetrics first, which creates its record and
 * start time. setMetric then appends marks, logMetrics writes the record's JSON at the chosen
 * level and endMetrics drops the record. An instance built with metrics disabled clears the whole
 * shared table, for every thread, on its start, end and log calls instead of recording.
 */
package com.ellelin.dmp.core.security.metrics.impl;

import com.ellelin.dmp.core.security.metrics.Metrics;
import com.ellelin.dmp.core.security.metrics.MetricsCollector;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/** A primitive implementation of the MetricsCollector allowing rudimentary execution time metrics, kept per thread */
public class BasicMetricsCollector implements MetricsCollector{
	private static final Logger logger = LoggerFactory.getLogger(BasicMetricsCollector.class);
	/**
	 * Hashtable synchronizes each call, and the marking methods only read and write the calling
	 * thread's own key.
	 */
	private static Hashtable<Long, Metrics> basicMetricsCollection = new Hashtable<Long, Metrics>();
	private boolean enableMetrics = true;

	public BasicMetricsCollector() {
	    enableMetrics = true;
	}

	/**
	 * A false flag turns setMetric into a no-op and makes start, end and log clear the shared
	 * table.
	 */
	public BasicMetricsCollector(boolean enblMetrics) {
	    enableMetrics = enblMetrics;
	}
	
	public void setMetric(String metricsName) {
	    if ( enableMetrics ) {
	        // A mark without a prior startMetrics on this thread is dropped with a warning.
	        Long metricsId = Thread.currentThread().getId();
	        if ( basicMetricsCollection.containsKey(metricsId) ){
	            basicMetricsCollection.get(metricsId).setMetric(metricsName);
	        } else {
	            logger.warn("INVALID USAGE OF METRICS COLLECTOR :: Missing startMetrics(..) call");
	        }
	    }
	}
		
	public void startMetrics() {
	    if ( enableMetrics ) {
	        BasicMetric basicMetrics = new BasicMetric();

	        Long metricsId = Thread.currentThread().getId();

	        basicMetrics.setMetricsId(metricsId);

	        long startTime = System.nanoTime();
	        basicMetrics.setStartTime(startTime);

	        // Calling startMetrics again replaces the thread's record and discards the marks set
	        // so far.
	        basicMetricsCollection.put(metricsId, basicMetrics);
	    } else {
	        basicMetricsCollection.clear();
	    }
	}

	public void endMetrics() {
	    if ( enableMetrics ) {
	        Long metricsId = Thread.currentThread().getId();

	        // Without a prior start, the missing key is simply ignored.
	        if ( basicMetricsCollection.containsKey(metricsId) ){
	            basicMetricsCollection.remove(metricsId);
	        }
	    } else {
	        basicMetricsCollection.clear();
	    }
	}
	
	public void logMetrics(Level level) {
	    if ( enableMetrics ) {
	        if ( logger.isDebugEnabled() ) logger.debug("Logging the metrics at the loglevel::{})", level.toString());
	
	        Long metricsId = Thread.currentThread().getId();
	        if ( basicMetricsCollection.containsKey(metricsId) ){
	            switch(level) {
	            case INFO:  
	                // Logs the record's JSON from toString, not BasicMetric's per-entry lines with
	                // elapsed times.
	                if ( logger.isInfoEnabled() ) logger.info("MetricId:{},::{})", metricsId,basicMetricsCollection.get(metricsId).toString());
	                break;
	            case WARN:  
	                if ( logger.isWarnEnabled() ) logger.warn("MetricId:{},::{})", metricsId,basicMetricsCollection.get(metricsId).toString());
	                break;
	            case TRACE:  
	                if ( logger.isTraceEnabled() ) logger.trace("MetricId:{},::{})", metricsId,basicMetricsCollection.get(metricsId).toString());
	                break;
	            case ERROR:  
	                if ( logger.isErrorEnabled() ) logger.error("MetricId:{},::{})", metricsId,basicMetricsCollection.get(metricsId).toString());
	                break;
	            // DEBUG falls to this default branch.
	            default: 
	                if ( logger.isDebugEnabled() ) logger.debug("MetricId:{},::{})", metricsId,basicMetricsCollection.get(metricsId).toString());
	                break;
	            }
	        } else {
	            logger.warn("INVALID USAGE OF METRICS COLLECTOR :: Missing startMetrics(..) call");
	        }
	    } else {
	        basicMetricsCollection.clear();
	    }
	}
	
	public String toString() {
	    JSONObject jo = new JSONObject();
	    jo.put("enableMetrics", enableMetrics);
	    // Includes every thread's record, not just the caller's.
	    Set<Long> keys = basicMetricsCollection.keySet();
	    Iterator<Long> itr = keys.iterator();
	    JSONArray ja = new JSONArray();
	    while (itr.hasNext()) { 
	        Long currMetricsId = itr.next(); 
	        Metrics currMetrics = basicMetricsCollection.get(currMetricsId);
	        ja.put(currMetrics);
	    } 
	    jo.put("metricsCollection", ja);
	    return jo.toString();
	}

    @Override
    public void setMetric(MetricType metricType, String metricsName) {
        // Prefixes the lower-cased type name: START with login records the mark "start login".
        setMetric(metricType.toString().toLowerCase() + " " + metricsName);
    }

    @Override
    public long incrementCounter(String counterName) {
        if ( logger.isDebugEnabled() ) {
            logger.debug("BasicMetricsCollector.incrementCounter() is not implemented; please use CodahaleMetricsCollector instead");
        }
        return 0;
    }
}
