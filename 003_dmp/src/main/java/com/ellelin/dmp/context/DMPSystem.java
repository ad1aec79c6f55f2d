/*
 * Builds and owns the process-wide monitoring objects: a Dropwizard metric registry, a
 * health-check registry and the server context. Both registries are exposed to Prometheus through
 * a filtering exporter. startup and shutdown toggle a flag that isShutdown reports. shutdown also
 * stops the task executor, the health watchdog, the ResourceLoader class-loader cache and the
 * event logger.
 */
package com.ellelin.dmp.context;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.jvm.GarbageCollectorMetricSet;
import com.codahale.metrics.jvm.MemoryUsageGaugeSet;
import com.codahale.metrics.jvm.ThreadStatesGaugeSet;
import com.ellelin.dmp.context.event.DMPEventLogger;
import com.ellelin.dmp.context.event.TaskExecutor;
import com.ellelin.dmp.context.health.DMPHealthCheckRegistry;
import com.ellelin.dmp.context.monitor.FilterDropWizardExports;

import io.prometheus.client.CollectorRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains global objects (ie, metrics, health checks and ServerContext).
 */
public class DMPSystem {
    private static final Logger LOG = LoggerFactory.getLogger(DMPSystem.class);

    private final CollectorRegistry prometheusCollectorRegistry;
    private final MetricRegistry metricRegistry;
    private final DMPHealthCheckRegistry healthRegistry;
    private ServerContext serverContext;
    /**
     * Set by shutdown() and cleared by startup(); it starts false until one of them runs.
     */
    private boolean shutdown;

    public DMPSystem(DMPEnv dmpEnv) {
        serverContext = new ServerContext(dmpEnv);
        metricRegistry = new MetricRegistry();
        // The JVM memory, GC and thread gauge sets are registered only when the access security
        // manager allows MBean access. Otherwise those metrics are absent.
        if (DMPAccessSecurityManager.permMBeanEnabled()) {
            metricRegistry.register("jvm.memory", new MemoryUsageGaugeSet());
            metricRegistry.register("jvm.gc", new GarbageCollectorMetricSet());
            metricRegistry.register("jvm.threads", new ThreadStatesGaugeSet());
        }
        healthRegistry = new DMPHealthCheckRegistry();
        // This is the Prometheus library's static default registry, so the exporter registered
        // below is visible to anything in the JVM that scrapes that registry.
        prometheusCollectorRegistry = CollectorRegistry.defaultRegistry;
        
        // The exporter reads from both registries and keeps only the metric names allowed by the
        // included-names property, falling back to the DMPEnv default when the property is unset.
        prometheusCollectorRegistry.register(new FilterDropWizardExports(metricRegistry, healthRegistry,
        		dmpEnv.getProperty(FilterDropWizardExports.DMP_INCLUDED_PROMETHEUS_METRIC_NAMES,
        				DMPEnv.DMP_INCLUDED_PROMETHEUS_METRIC_NAMES_DEFAULT_VALUE)));
    }
    
    public ServerContext getServerContext() {
        return serverContext;
    }

    public MetricRegistry getMetricRegistry() {
        return metricRegistry;
    }

    public CollectorRegistry getPrometheusCollectorRegistry() {
		return prometheusCollectorRegistry;
	}

	public DMPHealthCheckRegistry getHealthCheckRegistry() {
        return healthRegistry;
    }
    
    public void startHealthChecks() {
        healthRegistry.startWatchdog();
    }
    
    public void stopHealthChecks() {
        healthRegistry.stopWatchdog();
    }
    
    /**
     * Only clears the flag; it does not restart the task executor or the watchdog.
     */
    public void startup() {
        shutdown = false;
    }
    public void shutdown() {
        // The flag is set before any cleanup step, so isShutdown reports true even if a later step
        // throws.
        shutdown = true;
        
        // Shut down the TaskExecutor.
        try {
            TaskExecutor.shutdown();
        } 
        catch (Exception e) {
            LOG.error("Unable to shut down TaskExecutor", e);
        }
        
        // Kill the watchdog.
        stopHealthChecks();
        
        // Reset the ResourceLoader classloader cache.
        ResourceLoader.resetCache();
        
        DMPEventLogger.shutdown();
    }
    
    public boolean isShutdown() {
        return shutdown;
    }
}
