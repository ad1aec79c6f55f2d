package com.ellelin.dmp.core.security.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelin.dmp.core.security.metrics.MetricsCollector.MetricType;
import com.ellelin.dmp.core.security.metrics.impl.BasicMetricsCollector;
import com.ellelin.dmp.core.security.metrics.impl.NullMetricsCollector;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.event.Level;

/** Metrics collectors made by MetricsFactory count and time */
public class MetricsTest {

	private static final String PACKAGE = "com.ellelin.dmp.core.security.metrics.impl.";

	@BeforeClass
	public static void settings() throws Exception {
		// the Codahale collector keeps its metrics in the DMP context
		System.setProperty("DMP_DATA_DIR", Files.createTempDirectory("metrics").toString());
	}

	@Test
	public void basicCollectorTimesTheStepsOfItsThread() {
		MetricsCollector collector = new MetricsFactory().getMetricsCollector(PACKAGE + "BasicMetricsCollector");
		assertTrue(collector instanceof BasicMetricsCollector);

		collector.startMetrics();
		collector.setMetric(MetricType.START, "doFilter");
		collector.setMetric("step2");
		collector.logMetrics(Level.INFO);
		String metrics = collector.toString();
		assertTrue(metrics, metrics.contains("start doFilter") && metrics.contains("step2"));

		collector.endMetrics();
		assertTrue(collector.toString().contains("\"metricsCollection\":[]"));
	}

	@Test
	public void unknownOrNullCollectors() {
		assertTrue(new MetricsFactory().getMetricsCollector(PACKAGE + "NoSuchCollector") instanceof BasicMetricsCollector);
		assertTrue(new MetricsFactory().getMetricsCollector("") instanceof BasicMetricsCollector);

		assertTrue(new MetricsFactory().getMetricsCollector(PACKAGE + "NullMetricsCollector") instanceof NullMetricsCollector);
	}

	@Test
	public void codahaleCollectorCountsAndTimes() {
		MetricsCollector collector = new MetricsFactory().getMetricsCollector(PACKAGE + "CodahaleMetricsCollector");
		assertEquals(PACKAGE + "CodahaleMetricsCollector", collector.getClass().getName());

		assertEquals(1, collector.incrementCounter("MetricsTest calls"));
		assertEquals(2, collector.incrementCounter("MetricsTest calls"));
		assertEquals(2, collector.getMetricCount("MetricsTest calls"));

		collector.startMetrics();
		collector.setMetric("start MetricsTest.timer");
		collector.setMetric("end MetricsTest.timer");
		String metrics = collector.toString().replace("\\", "");
		assertTrue(metrics, metrics.contains("\"metricTimer.getCount\":1"));
		collector.endMetrics();
	}
}
