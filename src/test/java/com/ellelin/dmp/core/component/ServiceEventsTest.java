package com.ellelin.dmp.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelin.dmp.StandInTestBase;
import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.context.ComponentContext;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.adm.AdmDaoFactory;
import com.ellelin.dmp.core.component.eval.event.EvalErrorEvent;
import com.ellelin.dmp.core.component.eval.event.EvalEvent;
import com.ellelin.dmp.core.component.eval.event.EvalEventListener;
import com.ellelin.dmp.core.component.eval.event.EvalEventLogger;
import com.ellelin.dmp.core.component.eval.event.EvalEventService;
import com.ellelin.dmp.core.component.util.UnableToEvaluateException;
import com.ellelin.dmp.core.event.EventName;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** ServiceExecutor fires DMP, component and eval events to the slf4j, JSON file and ADM listeners. */
public class ServiceEventsTest extends StandInTestBase {


	/** The service a caller hands to ServiceExecutor: approves a score, fails on anything else. */
	static class ScoreService implements Service {
		public String getNamespace() { return "test"; }
		public String getKind() { return "service"; }
		public ComponentDescriptor getComponentDescriptor() { return null; }
		public Class<?> getDomainClass() { return String.class; }
		public void configure() { }
		public void start() { }
		public void stop() { }
		public Future<Object> evalAsync(Object subject, ExecutionContext executionContext) { return null; }
		public boolean validate(Object arg) { return true; }
		public List<Object> evalAll(List<Object> subject, ExecutionContext executionContext) { return subject; }

		public Object eval(Object subject, ExecutionContext executionContext) throws UnableToEvaluateException {
			sleep(); // start and end events land in different log files (named by the millisecond)
			if (!(subject instanceof Integer)) {
				throw new UnableToEvaluateException("not a score: " + subject);
			}
			return ((Integer) subject) > 600 ? "approved" : "declined";
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		startStandIn();
		String listeners = "com.ellelin.dmp.core.component.eval.event.EvalEventLogger,"
				+ "com.ellelin.dmp.core.component.eval.event.EvalEventJsonFileLogger,com.ellelin.dmp.core.adm.EvalEventDbLogger";
		System.setProperty("DMP_EVAL_EVENT_LISTENERS", listeners);
		System.setProperty("DMP_COMPONENT_EVENT_LISTENERS",
				"com.ellelin.dmp.core.component.event.ComponentEventLogger,com.ellelin.dmp.core.adm.ComponentEventDbLogger");
		System.setProperty("DMP_CORE_EVENT_LISTENERS", "com.ellelin.dmp.core.event.DMPEventLogger,com.ellelin.dmp.core.adm.DMPEventDbLogger");
		ComponentContext component = DMPContext.getContext().getComponentContext();
		component.setComponentUUID("example-component");
		component.setComponentInstanceUUID("example-instance");
		component.setComponentPrototypeUUID("example-prototype");
	}

	@Test
	public void startEvalAndStopFireEventsToAllListeners() throws Exception {
		ServiceExecutor executor = new ServiceExecutor(new ScoreService(), "score-service");
		executor.start();
		assertEquals("approved", executor.eval(700, "example-solution"));
		Thread.sleep(2); // the JSON file logger names its files by the millisecond
		try {
			executor.eval("seven hundred", "example-solution");
			fail("the service's failure reaches the caller");
		} catch (UnableToEvaluateException expected) {
		}
		executor.stop();

		// slf4j logger: saw the last event, the error
		EvalEvent last = null;
		for (EvalEventListener listener : EvalEventService.getInstance().getEvalEventListeners()) {
			if (listener instanceof EvalEventLogger) {
				last = listener.getEvent();
			}
		}
		assertTrue(String.valueOf(last), last instanceof EvalErrorEvent);

		// JSON file logger: one file per event, under the data directory's logs
		List<String> logged = new ArrayList<>();
		for (File file : new File(DMPContext.getDataDirectory(), "logs").listFiles()) {
			JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			logged.add(json.getJSONObject("head").getString("eventName"));
			assertEquals("example-component", json.getJSONObject("head").getString("componentID"));
			if (json.getJSONObject("body").has("error")) {
				assertTrue(json.getJSONObject("body").getString("error").contains("not a score"));
			}
		}
		assertEquals(2, logged.stream().filter(EventName.EVAL_START.getName()::equals).count());
		assertTrue(logged.toString(), logged.contains(EventName.EVAL_END.getName()) && logged.contains(EventName.EVAL_ERROR.getName()));

		// ADM listeners: saved on TaskExecutor threads, with the caller's token
		List<String> evalEvents = waitFor(4, () -> AdmDaoFactory.getEvalEventDAO().list().stream()
				.map(EvalEvent::getEventName).collect(Collectors.toList()));
		assertTrue(evalEvents.toString(), evalEvents.contains(EventName.EVAL_ERROR.getName()));
		List<String> componentEvents = waitFor(2, () -> AdmDaoFactory.getComponentEventDAO().list().stream()
				.map(e -> e.getEventName()).collect(Collectors.toList()));
		assertTrue(componentEvents.toString(), componentEvents.contains(EventName.COMPONENT_SHUTDOWN.getName()));
		assertEquals(EventName.DMP_START.getName(),
				waitFor(1, () -> AdmDaoFactory.getDMPEventDAO().list().stream().map(e -> e.getEventName())
						.collect(Collectors.toList())).get(0));
	}

	private static List<String> waitFor(int count, Supplier<List<String>> names) throws InterruptedException {
		List<String> found = names.get();
		for (int i = 0; i < 100 && found.size() < count; i++) {
			Thread.sleep(100);
			found = names.get();
		}
		assertEquals(found.toString(), count, found.size());
		return found;
	}

	private static void sleep() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
