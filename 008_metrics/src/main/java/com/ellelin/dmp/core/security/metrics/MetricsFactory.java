/*
 * Builds MetricsCollector instances, either the basic timer-based collector or any class named at
 * runtime through reflection. The named path never returns null: an empty name, or a class that
 * cannot be found, instantiated or accessed, falls back to a new BasicMetricsCollector, and the
 * cause is logged.
 */
package com.ellelin.dmp.core.security.metrics;

import com.ellelin.dmp.core.security.metrics.impl.BasicMetricsCollector;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The factory which instantiates classes of type MetricsCollector. */
public class MetricsFactory {
	private static final Logger logger = LoggerFactory
			.getLogger(MetricsFactory.class);

	/**
	 * Each call returns a fresh instance, but these collectors share per-thread state through
	 * BasicMetricsCollector's static table.
	 */
	public MetricsCollector getMetricsCollector() {
		return new BasicMetricsCollector();
	}
	
	public MetricsCollector getMetricsCollector(String metricsClassName) {
	    MetricsCollector metricsCollector = null;
	    
	    if ( logger.isInfoEnabled() ) {
	        logger.info("Attempting to instantiate MetricsCollector class of type = {}", metricsClassName);
	    }
	    
	    // Only null and empty names are rejected here. A whitespace-only name passes this check,
	    // fails in Class.forName with ClassNotFoundException and then takes the fallback below.
	    if ( StringUtils.isNotEmpty(metricsClassName) ) { 
            try {
                Class metricsCollectorClass = Class.forName(metricsClassName);
                // The named class needs a public no-argument constructor. A class that does not
                // implement MetricsCollector makes the cast throw ClassCastException, which none
                // of these handlers catch.
                metricsCollector = (MetricsCollector) metricsCollectorClass.newInstance();
                
                if ( logger.isInfoEnabled() ) {
                    logger.info("Successfully instantiated MetricsCollector class of type = {}", metricsClassName);
                }
                
            } catch (ClassNotFoundException e) {
                logger.error(e.getMessage());
                if (logger.isDebugEnabled()) {
                    logger.debug("Exception instantiating MetricsCollector = {}; returning default=BasicMetricsCollector", e);
                }
                metricsCollector = getMetricsCollector();
            } catch (InstantiationException e) {
                logger.error(e.getMessage());
                if (logger.isDebugEnabled()) {
                    logger.debug("Exception instantiating MetricsCollector = {}; returning default=BasicMetricsCollector", e);
                }
                metricsCollector = getMetricsCollector();
            } catch (IllegalAccessException e) {
                logger.error(e.getMessage());
                if (logger.isDebugEnabled()) {
                    logger.debug("Exception instantiating MetricsCollector = {}; returning default=BasicMetricsCollector", e);
                }
                metricsCollector = getMetricsCollector();
            }
	    } else {
	        logger.warn("metricsClassName is empty or null; returning default=BasicMetricsCollector");
            metricsCollector = getMetricsCollector();
	    }
	    
		return metricsCollector;
	}
	
}
