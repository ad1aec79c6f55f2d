package com.ellelin.dmp.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelin.dmp.StandInTestBase;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPRequestContext;
import com.ellelin.dmp.context.DMPRequestContextHolder;
import com.ellelin.dmp.context.ZipkinContext;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Spans started and closed through ZipkinContext reach Zipkin (the stand-in) through DMPTracing.
 */
public class TracingTest extends StandInTestBase {

	@BeforeClass
	public static void setUp() throws Exception {
		startStandIn();
		System.setProperty("DMP_ZIPKIN_URL", base + "/api/v2/spans");
		System.setProperty("DMP_ZIPKIN_SAMPLING_PERCENT", "100");
	}

	/** The traces the stand-in received, once the one with the span id is there. */
	private static String tracesWith(String spanId) throws Exception {
		String traces = "";
		for (int i = 0; i < 50 && !traces.contains("\"" + spanId + "\""); i++) {
			DMPTracing.getInstance().currentReporter().flush();
			try (InputStream in = new URL(base + "/api/v2/traces").openStream()) {
				traces = IOUtils.toString(in, StandardCharsets.UTF_8);
			}
			Thread.sleep(100);
		}
		return traces;
	}

	@Test
	public void spanReachesZipkin() throws Exception {
		ZipkinContext zipkin = DMPContext.getContext().getZipkinContext();
		zipkin.startSpan();
		String traceId = zipkin.traceContext().traceIdString();
		String spanId = zipkin.traceContext().spanIdString();
		zipkin.closeSpan();

		String traces = tracesWith(spanId);
		assertTrue(traces, traces.contains("\"traceId\":\"" + traceId + "\""));
		assertTrue(traces, traces.contains("start asynchronous task"));
	}

	@Test
	public void taskOnCopiedContextIsChildSpanOfSameTrace() throws Exception {
		ZipkinContext parent = DMPContext.getContext().getZipkinContext();
		parent.startSpan();
		final DMPRequestContext copy = DMPRequestContextHolder.getContext().copy();
		final AtomicReference<String> child = new AtomicReference<String>();

		Thread task = new Thread(() -> {
			DMPRequestContextHolder.setContext(copy);
			ZipkinContext zipkin = DMPContext.getContext().getZipkinContext();
			zipkin.startSpan();
			child.set(zipkin.traceContext().traceIdString() + "/" + zipkin.traceContext().parentIdString()
					+ "/" + zipkin.traceContext().spanIdString());
			zipkin.closeSpan();
		});
		task.start();
		task.join();
		parent.closeSpan();

		String[] ids = child.get().split("/");
		assertEquals(parent.traceContext().traceIdString(), ids[0]);
		assertEquals(parent.traceContext().spanIdString(), ids[1]);
		assertTrue(tracesWith(ids[2]).contains("\"parentId\":\"" + ids[1] + "\""));
	}
}
