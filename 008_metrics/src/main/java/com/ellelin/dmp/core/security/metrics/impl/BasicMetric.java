/*
 * Holds one thread's ordered list of timestamped marks and reports them relative to a start time.
 * setMetric stamps each mark with System.nanoTime when it arrives. logMetrics later turns the
 * stamps into millisecond gaps from the start and from the previous mark, and toJSON serializes
 * the id, the start time and the raw entries.
 */
package com.ellelin.dmp.core.security.metrics.impl;

import com.ellelin.dmp.core.security.metrics.Metrics;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/** Represents a thread's collection of timed metric entries */
public class BasicMetric implements Metrics {

	private static final Logger logger = LoggerFactory	.getLogger(BasicMetric.class);

    /**
     * Expected to be a System.nanoTime value set before logging; if it stays at 0, the from-start
     * figures are measured from nanoTime's arbitrary origin.
     */
    private long startTime = 0;
    private Long metricsId = 0L;

	private List<BasicMetricEntry> metrics;

	public BasicMetric() {
		metrics = new ArrayList<BasicMetricEntry>();
	}


  public void setMetric(String metric) {
		// Null, empty and whitespace-only names are ignored and add no entry.
		if ( StringUtils.isNotBlank(metric) ) {
			long metricTime = System.nanoTime();
			
			BasicMetricEntry metricEntry = new BasicMetricEntry(metric,
					metricTime);
			
			metrics.add(metricEntry);
		}

	}

  public void logMetrics(Level logLevel) {
			
		// Seeding with the start time makes the first entry's from-previous gap equal to its
		// from-start gap.
		long prevMetricTime = this.startTime;
		
		for (BasicMetricEntry currMetricEntry :  metrics) {
			String metric = currMetricEntry.getMetric();
			long metricTime = currMetricEntry.getMetricTime();
			// Integer division truncates nanoseconds to whole milliseconds: a start of
			// 1,000,000,000 and a mark at 1,003,900,000 give 3 ms, not 4.
			long elapsedMs = (metricTime - startTime)/1000000;
			long elapsedMsFromPrevMetric = (metricTime - prevMetricTime)/1000000;
			prevMetricTime = metricTime;
			
			// DEBUG and any other unlisted level fall to the default branch and log at debug.
			switch (logLevel) {
				case INFO:  
					if ( logger.isInfoEnabled() )
						logger.info("MetricId:{},{}::{} (elapsed ms::from start:{}, from previous metric:{})", metricsId, metric, metricTime,elapsedMs, elapsedMsFromPrevMetric);
					break;
				case WARN:  
					if ( logger.isWarnEnabled() )
						logger.warn("MetricId:{},{}::{} (elapsed ms::from start:{}, from previous metric:{})", metricsId, metric, metricTime,elapsedMs, elapsedMsFromPrevMetric);
					break;
				case TRACE:  
					if ( logger.isTraceEnabled() ) 
						logger.trace("MetricId:{},{}::{} (elapsed ms::from start:{}, from previous metric:{})", metricsId, metric, metricTime,elapsedMs, elapsedMsFromPrevMetric);
					break;
				case ERROR:  
					if ( logger.isErrorEnabled() ) 
						logger.error("MetricId:{},{}::{} (elapsed ms::from start:{}, from previous metric:{})", metricsId, metric, metricTime,elapsedMs, elapsedMsFromPrevMetric);
					break;
				default: 
					if ( logger.isDebugEnabled() ) 
						logger.debug("MetricId:{},{}::{} (elapsed ms::from start:{}, from previous metric:{})", metricsId, metric, metricTime,elapsedMs, elapsedMsFromPrevMetric);
					break;
			}
		}
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public void setMetricsId(Long metricsId) {
	    this.metricsId = metricsId;
	}

	public String toString() {
		return toJSON().toString();
	}

	public JSONObject toJSON() {
		JSONObject jo = new JSONObject();

		jo.put("startTime", this.startTime);
		jo.put("metricsId", this.metricsId);
		
		JSONArray ja = new JSONArray();
		
		// Entries keep the order in which they were recorded.
		for (BasicMetricEntry currMetricEntry :  metrics) {
			ja.put(currMetricEntry);
		}
		
		jo.put("metrics", ja);
		return jo;
	}

	class BasicMetricEntry {
		String metric = "";
		long metricTime = 0;

		public BasicMetricEntry(String metric, long metricTime) {
			this.metric = metric;
			this.metricTime = metricTime;
		}

		public String getMetric() {
			return metric;
		}

		public long getMetricTime() {
			return metricTime;
		}

		/**
		 * Builds a JSON object with the name and the raw nanosecond stamp.
		 */
		public String toString() {
			JSONObject jo = new JSONObject();

			jo.put("metric", getMetric());
			jo.put("metricTime", getMetricTime());
			
			return jo.toString();
		}
	}

}
