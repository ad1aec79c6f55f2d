package com.ellelin.dmp.context.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelin.dmp.StandInTestBase;
import com.ellelin.dmp.context.DMPContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lifecycle events logged through DMPEventLogger to the appenders of the JSON configuration.
 */
public class EventLoggerTest extends StandInTestBase {

	/** An appender as a caller writes one: keeps the descriptions of the events it gets. */
	public static class Recorder implements LogAppender {
		static final List<String> received = new CopyOnWriteArrayList<String>();

		@Override
		public void append(DMPLogEvent event) {
			received.add(event.getDescription());
		}

		@Override
		public void shutdown() {
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		startStandIn();
		System.setProperty("DMP_ENV_LOGGER_APPENDER_RELATIONSHIP_CONF", "{"
				+ "\"appenders\": [{\"name\": \"rest\", \"className\": \"com.ellelin.dmp.context.event.RESTEventAppender\"},"
				+ "  {\"name\": \"recorder\", \"className\": \"" + Recorder.class.getName() + "\"}],"
				+ "\"loggers\": [{\"name\": \"com.ellelin.dmp.component.lifecycle\", \"level\": \"INFO\", \"appenders\": [\"rest\"]},"
				+ "  {\"name\": \"recorded\", \"level\": \"WARN\", \"appenders\": [\"recorder\"]}],"
				+ "\"root\": {\"level\": \"ERROR\", \"appenders\": [\"recorder\"]}}");
	}

	private static DMPLogEvent event(String description, EventSeverity severity) {
		DMPLogEvent event = new DMPLogEvent("test");
		event.setDescription(description);
		event.setSeverity(severity);
		return event;
	}

	@Test
	public void lifecycleEventReachesManagerHistoryAndOneBelowLevelIsDropped() throws Exception {
		ComponentLifecycleEvent debug = new ComponentLifecycleEvent("deploy", "debug detail");
		debug.setSeverity(EventSeverity.DEBUG);
		DMPContext.getContext().getComponentContext().logComponentEvent(debug);
		DMPContext.getContext().getComponentContext().logComponentEvent(new ComponentLifecycleEvent("deploy", "deployed"));

		String historyUrl = runtime + "/components/example-component/history";
		String history = "";
		for (int i = 0; i < 50 && !history.contains("deployed"); i++) {
			Thread.sleep(100);
			history = DMPContext.getContext().getComponentContext().getDMPClient().get(historyUrl);
		}
		assertTrue(history, history.contains("\"activity\":\"deploy\""));
		assertTrue(history, history.contains("\"type\":\"lifecycle\""));
		assertFalse(history, history.contains("debug detail"));
	}

	@Test
	public void levelsOfLoggerAndRootDecideWhatAppendersGet() throws Exception {
		DMPEventLogger recorded = DMPEventLogger.getLogger("recorded");
		recorded.log(event("info", EventSeverity.INFO));
		recorded.log(event("off", EventSeverity.OFF));
		recorded.log(event("warn", EventSeverity.WARN));
		DMPEventLogger other = DMPEventLogger.getLogger("other");
		other.log(event("other warn", EventSeverity.WARN));
		other.log(event("other fatal", EventSeverity.FATAL));

		for (int i = 0; i < 50 && !Recorder.received.contains("other fatal"); i++) {
			Thread.sleep(100);
		}
		List<String> expected = new ArrayList<String>();
		expected.add("warn");
		expected.add("other fatal");
		assertEquals(expected, Recorder.received);
	}
}
