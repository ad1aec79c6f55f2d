/*
 * Exports the Dropwizard registry's metrics to Prometheus in the same way as the base exporter,
 * and adds one extra gauge family named "up" that is built from the health check registry. Each
 * scrape calls collect, which takes the base families and appends that gauge, so the health value
 * is read fresh on every scrape.
 */
package com.ellelin.dmp.context.monitor;

import com.codahale.metrics.MetricRegistry;
import com.ellelin.dmp.context.health.DMPHealthCheckRegistry;

import io.prometheus.client.Collector;
import io.prometheus.client.dropwizard.DropwizardExports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomDropWizarddExports extends DropwizardExports {

	private DMPHealthCheckRegistry healthCheckRegistry;
	
	public CustomDropWizarddExports(MetricRegistry registry, DMPHealthCheckRegistry healthCheckRegistry)
	{
		super(registry);
		
		this.healthCheckRegistry = healthCheckRegistry;
	}

	private List<MetricFamilySamples> getHealthCheck(String healthCheckMetricName) 
	{
		// The gauge is 1.0 only when a registry was given and it reports ok; a null registry or a
		// failing check both give 0.0.
		double value = 0.0;
		if (healthCheckRegistry != null)
		{
			if (healthCheckRegistry.isOk()) value = 1.0;
		}
		
		Collector.MetricFamilySamples.Sample sample = new Collector.MetricFamilySamples.Sample(healthCheckMetricName, new ArrayList<String>(), new ArrayList<String>(), value);
		return Arrays.asList(new MetricFamilySamples[]{new MetricFamilySamples(healthCheckMetricName, Type.GAUGE, "Health Check Metric", Arrays.asList(new Collector.MetricFamilySamples.Sample[]{sample}))});
	}
	
	@Override
	public List<MetricFamilySamples> collect() {
		List<MetricFamilySamples> mfsList = super.collect();
		mfsList.addAll(getHealthCheck("up"));
		return mfsList;
	}
}
