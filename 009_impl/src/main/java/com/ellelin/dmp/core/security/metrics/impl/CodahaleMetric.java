package com.ellelin.dmp.core.security.metrics.impl;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Timer;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.security.metrics.Metrics;

import java.util.HashMap;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class CodahaleMetric implements Metrics {
	private static final Logger logger = LoggerFactory.getLogger(CodahaleMetric.class);
	
	private long startTime = 0L;
	private Long metricId = 0L;
	private HashMap<String, CodahaleMetricEntry> metricsTable = new HashMap<String, CodahaleMetricEntry>();

	@Override
	public void setMetric(String metric) {
		setMetricTimer(metric);
	}
	
	@Override
	public void setMetricTimer(String metricName) {
		if ( StringUtils.isNotBlank(metricName) ) {
			CodahaleMetricTimer metricEntry = new CodahaleMetricTimer(metricName);
			metricEntry.startTimer();
			metricsTable.put(metricName, metricEntry);
		} else {
			logger.error("Parameter metricName is blank in setMetricTimer()");
		}
		
		return;
	}
	
	@Override
	public void endTimer(String metricName) {
		if ( metricsTable.containsKey(metricName) ) {
			CodahaleMetricTimer timer = (CodahaleMetricTimer)metricsTable.get(metricName);
			timer.endTimer();
			metricsTable.put(metricName, timer);
		} else {
			logger.error("Cannot end Timer with name = {} because it does not exist", metricName);
		}
	}
	
	@Override
	public void setMetricCounter(String metric) {
		if ( StringUtils.isNotBlank(metric) ) {
			CodahaleMetricCounter metricEntry = new CodahaleMetricCounter(metric);
			metricsTable.put(metric, metricEntry);
		} else {
			logger.error("Parameter metricName is blank in setMetricCounter()");
		}
		return;
	}

	@Override
	public void incrementCounter(String metricName) {
		
		if ( StringUtils.isNotBlank(metricName) ) {
			if ( this.metricsTable.containsKey(metricName) ) {
				CodahaleMetricCounter counter = (CodahaleMetricCounter)this.metricsTable.get(metricName);
				counter.incrementCounter();
				this.metricsTable.put(metricName, counter);
			} else {
				logger.error("Metric name should not be null or empty::{}", metricName);
			}
		}
	}
	
	@Override
	public long getMetricCount(String metricName) {
		long metricCount = 0L;
		
		if ( StringUtils.isNotBlank(metricName) ) {
			if ( metricsTable.containsKey(metricName) ) {
				CodahaleMetricCounter counter = (CodahaleMetricCounter)this.metricsTable.get(metricName);
				metricCount = counter.metricCounter.getCount();
			} else {
				logger.error("Metric name does not exist::{}", metricName);
			}
		} else {
			logger.error("Metric name should not be null or empty::{}", metricName);
		}
		
		return metricCount;
	}

	@Override
	public void logMetrics(Level logLevel) {
		long prevMetricTime = startTime;
				
		Set<String> keys = metricsTable.keySet();
		CodahaleMetricEntry currMetricEntry = null;
		
		for(String key: keys) {
			currMetricEntry = metricsTable.get(key);
			String metric = currMetricEntry.toString();
			
			switch (logLevel) {
				case INFO:
					if (logger.isInfoEnabled()) {
						logger.info("MetricId:{}, {})", this.metricId, metric);
					}
					break;
				case WARN:
					if (logger.isWarnEnabled()) {
						logger.warn("MetricId:{}, {})", this.metricId, metric);
					}
					break;
				case TRACE:
					if (logger.isTraceEnabled()) {
						logger.trace("MetricId:{}, {})", this.metricId, metric);
					}
					break;
				case ERROR:
					if (logger.isErrorEnabled()) {
						logger.error("MetricId:{}, {})", this.metricId, metric);
					}
					break;
				default:
					if (logger.isDebugEnabled()) {
						logger.debug("MetricId:{}, {})", this.metricId, metric);
					}
					break;
			}
		}
				
		return;
	}

	@Override
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	@Override
	public void setMetricsId(Long metricId) {
		this.metricId = metricId;
	}

	@Override
	public String toString() {
		//create JSON string
		return this.toJSON().toString();
	}
	
	public JSONObject toJSON() {
		JSONObject jo = new JSONObject();
		jo.put("startTime", this.startTime);
		jo.put("metricId", this.metricId);	
		
		JSONArray ja = new JSONArray();
		
		CodahaleMetricEntry currMetricEntry = null;
		
		Set<String> keys = metricsTable.keySet();
		
		for(String key: keys) {
			currMetricEntry = metricsTable.get(key);
			ja.put(currMetricEntry);
		}
		
		jo.put("metrics", ja);
		
		return jo;
	}
	
	interface CodahaleMetricEntry {
		public String getMetric();
	}
	
	class CodahaleMetricTimer implements CodahaleMetricEntry {
		Timer.Context timerContext;
		Timer metricTimer;
		String metric;

		public CodahaleMetricTimer(String metricName) {
			this.metric = metricName;
			metricTimer = DMPContext.getContext().getMetricRegistry().timer(metricName);
		}
		
		public void startTimer() {
			timerContext = metricTimer.time();
		}
		
		public void endTimer() {
			timerContext.close();
		}

		@Override
		public String getMetric() {
			return metric;
		}
		
		@Override
		public String toString() {
			JSONObject jo = new JSONObject();
			jo.put("metric", metric);
			jo.put("metricTimer.getCount", metricTimer.getCount());
			jo.put("metricTimer.getSnapshot.getMean", metricTimer.getSnapshot().getMean());
			jo.put("metricTimer.getSnapshot.getValues", metricTimer.getSnapshot().getValues());
			jo.put("metricTimer.getMeanRate", metricTimer.getMeanRate());
			return jo.toString();
		}
		
	}
	
	class CodahaleMetricCounter implements CodahaleMetricEntry{
		Counter metricCounter;
		String metric;

		public CodahaleMetricCounter(String metricName) {
			this.metric = metricName;
			metricCounter = DMPContext.getContext().getMetricRegistry().counter(metricName);
		}
		
		public void incrementCounter() {
			metricCounter.inc();
		}

		@Override
		public String getMetric() {
			return metric;
		}

		@Override
		public String toString() {
			JSONObject jo = new JSONObject();
			jo.put("metric", metric);
			jo.put("metricCounter", metricCounter.getCount());
			return jo.toString();
		}
	}
}
