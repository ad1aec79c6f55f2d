package com.ellelin.dmp.context.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.codahale.metrics.health.HealthCheck;
import com.ellelin.dmp.context.DMPContext;

import io.prometheus.client.exporter.common.TextFormat;

import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Health checks through the registry, the watchdog and the Prometheus export.
 */
public class HealthCheckTest {

	public static class Passing extends DMPHealthCheck {
		@Override
		protected HealthCheck.Result check() {
			return HealthCheck.Result.healthy("fine");
		}
	}

	/** Runs in an ordinal group of its own, so in parallel. */
	public static class Failing extends DMPHealthCheck {
		public Failing() {
			super(TimeUnit.MINUTES.toMillis(5), 1);
		}

		@Override
		protected HealthCheck.Result check() {
			throw new IllegalStateException("broken");
		}
	}

	public static class Hourly extends DMPHealthCheck {
		public Hourly() {
			super(TimeUnit.HOURS.toMillis(1));
		}

		@Override
		protected HealthCheck.Result check() {
			return HealthCheck.Result.healthy();
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("DMP_DATA_DIR", Files.createTempDirectory("health").toString());
	}

	@Test
	public void registryRunsPassingAndFailingChecksAndReportsBoth() throws Exception {
		DMPHealthCheckRegistry registry = DMPContext.getContext().getHealthCheckRegistry();
		registry.registerHealthCheck("passing", new Passing());
		registry.registerHealthCheck("failing", new Failing());

		registry.runAllHealthChecks(true);

		Map<String, HealthCheckReport> reports = registry.getReports();
		assertTrue(reports.get("passing").getCurrentReport().isHealthy());
		HealthCheckReport failing = reports.get("failing");
		assertFalse(failing.getCurrentReport().isHealthy());
		assertEquals("broken", failing.getCurrentReport().getMessage());
		assertEquals(1, failing.getFailureCount());
		assertEquals(1, failing.getFailures().size());
		assertEquals("ERROR", registry.getStatus());
		assertTrue(DMPContext.getObjectMapper().writeValueAsString(reports).contains("\"broken\""));

		registry.unregisterHealthCheck("failing");
		assertEquals("OK", registry.getStatus());
	}

	@Test
	public void checkRunsAgainOnlyAfterItsIntervalUnlessOnDemand() {
		Hourly check = new Hourly();
		check.run("scan-1", false);
		check.run("scan-2", false);
		assertEquals(1, check.getHealthCheckReport().getTotalCount());
		assertEquals("scan-1", check.getHealthCheckReport().getCurrentReport().getScanId());

		check.run("scan-3", true);
		assertEquals(2, check.getHealthCheckReport().getTotalCount());
	}

	@Test
	public void watchdogRunsTheDiskSpaceCheck() throws Exception {
		DMPHealthCheckRegistry registry = new DMPHealthCheckRegistry();
		DMPDiskSpaceHealthCheck disk = new DMPDiskSpaceHealthCheck(1, 1);
		registry.registerHealthCheck("disk", disk);

		registry.startWatchdog(50);
		try {
			for (int i = 0; i < 100 && disk.getHealthCheckReport().getCurrentReport() == null; i++) {
				Thread.sleep(50);
			}
		} finally {
			registry.stopWatchdog();
		}
		assertTrue(disk.getHealthCheckReport().getCurrentReport().isHealthy());

		disk.setDetail("a reading of an earlier run");
		disk.check();
		assertEquals("one reading, the last run's", 1, disk.getDetails().size());
	}

	@Test
	public void prometheusExportListsTheIncludedMetricsAndHealth() throws Exception {
		DMPContext.getContext().getMetricRegistry().counter("DMPContextFilter_count").inc();
		DMPContext.getContext().getMetricRegistry().counter("not_included_count").inc();

		StringWriter out = new StringWriter();
		TextFormat.write004(out, DMPContext.getContext().getPrometheusCollectorRegistry().metricFamilySamples());

		String text = out.toString();
		assertTrue(text, text.contains("DMPContextFilter_count 1.0"));
		assertTrue(text, text.contains("up 1.0"));
		assertFalse(text, text.contains("not_included"));
	}
}
