package com.ellelin.dmp.core.security.metrics.impl;

import com.ellelin.dmp.core.security.metrics.Metrics;
import com.ellelin.dmp.core.security.metrics.MetricsCollector;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class CodahaleMetricsCollector implements MetricsCollector{
		private static final Logger logger = LoggerFactory.getLogger(CodahaleMetricsCollector.class);
		// timers are keyed by the current thread id, counters by the hash code of the metric name
		private static Hashtable<Long, CodahaleMetric> codahaleMetricsCollection = new Hashtable<Long, CodahaleMetric>();
		List<CodahaleMetric> lstCodahaleMetric = new ArrayList<CodahaleMetric>(); 
		
		@Override
		public void setMetric(String metricsActionAndName) {
			if ( StringUtils.isEmpty(metricsActionAndName) ) {
				logger.error("metricsActionAndName is empty or null");
			} else {
				String[] metricNameAndAction = metricsActionAndName.split(" ");
				if ( metricNameAndAction.length < 2 ) {
					logger.error("metricsActionAndName does not have Action and Name; for example, \"start doFilter\"");
				} else {
					String metricAction = metricNameAndAction[0];
					String metricName = metricNameAndAction[1];
					this.setMetric(MetricType.valueOf(metricAction.toUpperCase()), metricName);
				}
			}
		}
		
		@Override
		public void setMetricTimer(String metric) {
			if ( StringUtils.isNotBlank(metric) ) {
				Long metricId = Thread.currentThread().getId();
		        
		        if ( codahaleMetricsCollection.containsKey(metricId) ) {
		        	codahaleMetricsCollection.get(metricId).setMetricTimer(metric);
		        } else {
		        	logger.warn("Invalid usage of CodahaleMetricsCollector :: Missing startMetrics(..) call");
		        }
			} else {
				logger.error("Parameter metric should not null/empty.");
			}
		}

		@Override
		public void setMetricCounter(String metric) {
			if ( StringUtils.isNotBlank(metric) ) {
				Long metricId = (long)metric.hashCode();
		        
		        if ( !codahaleMetricsCollection.containsKey(metricId) ) {
		        	CodahaleMetric codahaleMetric = new CodahaleMetric();
		        	codahaleMetric.setMetricCounter(metric);
		        	codahaleMetric.incrementCounter(metric);
		        	codahaleMetricsCollection.put(metricId, codahaleMetric);
		        }
			} 
		}

		private void endMetricTimer(String metric) {
			if ( StringUtils.isNotBlank(metric) ) {
				Long metricId = Thread.currentThread().getId();
		        
		        if ( codahaleMetricsCollection.containsKey(metricId) ) {
		        	codahaleMetricsCollection.get(metricId).endTimer(metric);
		        } else {
		        	logger.warn("Invalid usage of CodahaleMetricsCollector :: Missing startMetrics(..) call");
		        }
			} else {
				logger.error("Parameter metric should not null/empty.");
			}
		}

		@Override
		public long incrementCounter(String metric) {
			long metricCount = -1L;
			if ( StringUtils.isNotBlank(metric) ) {
				Long metricId = (long)metric.hashCode();
		        
		        if ( codahaleMetricsCollection.containsKey(metricId) ) {
		        	codahaleMetricsCollection.get(metricId).incrementCounter(metric);
		        } else {
		        	this.setMetric(MetricType.COUNTER, metric);
		        }
		        
		        metricCount = getMetricCount(metric);
			} else {
				logger.error("Parameter metric should not null/empty.");
			}
			return metricCount;
		}

		@Override
		public long getMetricCount(String metric) {
			long metricCount = -1L;
			if ( StringUtils.isNotBlank(metric) ) {
				Long metricId = (long)metric.hashCode();
		        
		        if ( codahaleMetricsCollection.containsKey(metricId) ) {
		        	CodahaleMetric codahaleMetricObj = codahaleMetricsCollection.get(metricId);
		        	metricCount = codahaleMetricObj.getMetricCount(metric);
		        	if (logger.isDebugEnabled()) {
		        		logger.debug(MetricType.COUNTER+"::{}", codahaleMetricObj.toString());
		        	}
		        } else {
		        	logger.error("Metric does not exist::{}", metric);
		        }
			} else {
				logger.error("Parameter metric should not null/empty.");
			}

			return metricCount;
		}

		@Override
		public void startMetrics() {
			CodahaleMetric codahaleMetrics = new CodahaleMetric();
	        Long metricId = Thread.currentThread().getId();
	        codahaleMetrics.setMetricsId(metricId);
	        long startTime = System.nanoTime();
	        codahaleMetrics.setStartTime(startTime);
	        codahaleMetricsCollection.put(metricId, codahaleMetrics);
		}
		
		@Override
		public void endMetrics() {
			Long metricId = Thread.currentThread().getId();
	        if ( codahaleMetricsCollection.containsKey(metricId) ) {
	        	codahaleMetricsCollection.remove(metricId);
	        }
		}

		@Override
		public void logMetrics(Level level) {
			if (logger.isDebugEnabled()) {
				logger.debug("LogLevel for Metrics: " + level);
				Long metricId = Thread.currentThread().getId();
				if ( codahaleMetricsCollection.containsKey(metricId) ) {
					logger.debug("MetricId:{},::{})", metricId, codahaleMetricsCollection.get(metricId).toString());
				} else {
					logger.warn("Invalid Usage of Metrics Collector :: Missing startMetrics() call");
				}
			}
		}

		@Override
		public String toString() {
			JSONObject jo = new JSONObject();
			Set<Long> keys = codahaleMetricsCollection.keySet();
			Iterator<Long> itr = keys.iterator();
			JSONArray ja = new JSONArray();
			while(itr.hasNext()) {
				Long currMetricsId = itr.next();
				Metrics currMetrics = codahaleMetricsCollection.get(currMetricsId);
				ja.put(currMetrics);
			}
			jo.put("metricsCollection", ja);
			return jo.toString();
		}

		@Override
		public void setMetric(MetricType metricType, String metricsName) {
			
			if ( StringUtils.isEmpty(metricsName) ) {
				logger.error("Parameter metricsName is empty/null in setMetric())");
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Creating metric with type = {} and name = {}", metricType, metricsName);
				}
				if ( metricType == MetricType.START ) {
					this.setMetricTimer(metricsName);
				} else if ( metricType == MetricType.END ) {
					this.endMetricTimer(metricsName);
				} else if ( metricType == MetricType.COUNTER ) {
					this.setMetricCounter(metricsName);
				} else {
					logger.warn("Invalid metricType = {}; valid values include {}", metricType, MetricType.values());
				}
			}
		}
}
