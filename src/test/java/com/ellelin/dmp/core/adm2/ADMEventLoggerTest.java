package com.ellelin.dmp.core.adm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ellelin.dmp.StandInTestBase;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.ComponentContext;
import com.ellelin.dmp.core.DMPClient;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.SolutionContextHolder;
import com.ellelin.dmp.core.adm2.model.event.ComponentEvent;
import com.ellelin.dmp.core.component.eval.event.EvalEndEvent;
import com.ellelin.dmp.core.component.eval.event.EvalStartEvent;
import com.ellelin.dmp.core.event.EventName;

import java.util.Arrays;
import java.util.Collections;

import org.apache.http.entity.ContentType;
import org.junit.BeforeClass;
import org.junit.Test;

/** One ADM component event per invocation, from the eval start / end and custom events. */
public class ADMEventLoggerTest extends StandInTestBase {

	private static final String START = EventName.EVAL_START.getName();
	private static final String END = EventName.EVAL_END.getName();
	private static ExecutionContext input;
	private static ExecutionContext output;

	@BeforeClass
	public static void setUp() throws Exception {
		startStandIn();
		// the solution's ADMData service names the bucket the events go to
		new DMPClient().post(runtime + "/solutions/example-solution/services",
				"{\"serviceId\":\"ADMData\",\"env\":\"design\",\"options\":{\"resource\":"
						+ "{\"bucketName\":\"adm-bucket\",\"resourceFolder\":\"events\"}}}", ContentType.APPLICATION_JSON);
		ComponentContext component = new ComponentContext(SolutionContextHolder.newInstance("example-solution"));
		component.setComponentId("example-component");
		component.setDmpEnvironment("design");
		input = new ExecutionContext(component, "{\"score\":700}");
		output = input.clone("\"approved\"");
	}

	@Test
	public void oneComponentEventPerInvocationWithCustomEvents() {
		ADMEventLogger logger = ADMEventLogger.getInstance();
		EvalStartEvent start = new EvalStartEvent(input);
		EvalEndEvent end = new EvalEndEvent(output);
		logger.logEvent(START, ExecutionContext.EXECUTION_TYPE_MICROSERVICE, "java.lang.String", start);
		logger.logEvent("scores", ExecutionContext.EXECUTION_TYPE_MICROSERVICE, "java.lang.Integer", 1);
		logger.logEvent("scores", ExecutionContext.EXECUTION_TYPE_MICROSERVICE, "java.lang.Integer", 2);
		logger.logEvent(END, ExecutionContext.EXECUTION_TYPE_MICROSERVICE, "java.lang.String", end);

		ComponentEvent event = ComponentEvent.fromObject(logger.commit());
		assertEquals("{\"score\":700}", event.getInput());
		assertEquals("\"approved\"", event.getOutput());
		assertEquals(start.getRequestTime(), event.getDmp().getStartTimestamp());
		assertEquals(end.getRequestTime(), event.getDmp().getEndTimestamp());
		assertEquals(end.getEventId(), event.getDmp().getComponentEvalEventId());
		assertEquals("Invocation", event.getDmp().getComponentEvalEventType());
		assertEquals("example-solution", event.getDmp().getSolutionId());
		assertEquals(Arrays.asList(1, 2), event.getCustomEvents().get("scores").getData());
		assertEquals("s3n://adm-bucket/events", event.getBucketLocation());
		// the store is emptied by the commit
		assertNull(logger.commit());
	}

	@Test
	public void onlyEvalEventsOrComponentEventsAreInvocationEvents() {
		try {
			ADMEventLogger.getInstance().logEvent(START, ExecutionContext.EXECUTION_TYPE_MICROSERVICE, "x", "not an event");
			fail("a string is no eval event");
		} catch (IllegalArgumentException expected) {
		}
		// a start without an end still makes one event
		ADMEventLogger.getInstance().logEvent(START, ExecutionContext.EXECUTION_TYPE_BATCH, "java.lang.String",
				new EvalStartEvent(input));
		ComponentEvent event = ComponentEvent.fromObject(ADMEventLogger.getInstance().commit());
		assertEquals(ExecutionContext.EXECUTION_TYPE_BATCH, event.getDmp().getExecutionType());
		assertEquals("{\"score\":700}", event.getInput());
	}

	@Test
	public void version1EventsReadAsComponentEvents() {
		ADMEventLoggerV1 logger = ADMEventLoggerV1.getInstance();
		EvalStartEvent start = new EvalStartEvent(input);
		logger.logEvent(START, ExecutionContext.EXECUTION_TYPE_MICROSERVICE, start);
		logger.logEvent(END, ExecutionContext.EXECUTION_TYPE_MICROSERVICE, new EvalEndEvent(output));
		logger.logEvent("notes", ExecutionContext.EXECUTION_TYPE_MICROSERVICE, "checked");
		logger.logEvent("remarks", ExecutionContext.EXECUTION_TYPE_MICROSERVICE, "inputs and outputs match");

		ComponentEvent event = ComponentEvent.fromObject(logger.commit());
		// a JSON payload is kept as an object, any other text as it is
		assertEquals(Collections.singletonMap("score", 700), event.getInput());
		assertEquals("\"approved\"", event.getOutput());
		assertEquals(start.getRequestTime(), event.getDmp().getStartTimestamp());
		assertEquals(Arrays.asList("checked"), event.getCustomEvents().get("notes").getData());
		assertEquals(Arrays.asList("inputs and outputs match"), event.getCustomEvents().get("remarks").getData());
		assertEquals(DMPContext.getDmpEnvironment(), event.getDmp().getEnv());
	}
}
