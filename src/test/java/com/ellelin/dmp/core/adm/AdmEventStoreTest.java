package com.ellelin.dmp.core.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.StandInTestBase;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.ComponentContext;
import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.SolutionContextHolder;
import com.ellelin.dmp.core.adm.dao.ComponentInstanceDAO;
import com.ellelin.dmp.core.adm.dao.DMPEventDAO;
import com.ellelin.dmp.core.adm.dao.RegistrationException;
import com.ellelin.dmp.core.adm.dao.RegistrationInfo;
import com.ellelin.dmp.core.adm.dao.rest.AdmComponentInstanceResourceClient;
import com.ellelin.dmp.core.adm.dao.rest.AdmComponentUsersResourceClient;
import com.ellelin.dmp.core.adm.dao.rest.AdmUserResourceClient;
import com.ellelin.dmp.core.adm.model.SolutionRegistrationState;
import com.ellelin.dmp.core.adm2.AdmRegistrationInfoClientRequest;
import com.ellelin.dmp.core.adm2.AdmRegistrationInfoHelper;
import com.ellelin.dmp.core.component.eval.event.EvalEvent;
import com.ellelin.dmp.core.component.eval.event.EvalStartEvent;
import com.ellelin.dmp.core.component.event.ComponentStartEvent;
import com.ellelin.dmp.core.event.DMPEvent;
import com.ellelin.dmp.core.event.DMPStartEvent;
import com.ellelin.dmp.manager.model.adm.AdmRegistrationInfo;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ADM event store, registrations, payload metadata, users and the ADM log switch, against the stand-in. */
public class AdmEventStoreTest extends StandInTestBase {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	@BeforeClass
	public static void setUp() throws Exception {
		startStandIn();
		DMPContext.getContext().getComponentContext().setComponentPrototypeUUID("example-prototype");
	}

	@Test
	public void eventsAreSavedListedAndFoundById() {
		DMPEventDAO dmpEvents = AdmDaoFactory.getDMPEventDAO();
		DMPEvent started = new DMPStartEvent(SolutionContextHolder.getInstance());
		assertEquals(200, dmpEvents.save(started));
		assertTrue(dmpEvents.list().stream().anyMatch(e -> e.getEventId().equals(started.getEventId())));
		DMPEvent found = dmpEvents.findById(started.getEventId());
		assertEquals(started.getEventName(), found.getEventName());
		assertEquals(started.getRequestTime(), found.getRequestTime());

		ComponentContext componentContext = new ComponentContext(SolutionContextHolder.getInstance());
		componentContext.setComponentId("example-component");
		EvalStartEvent evalStart = new EvalStartEvent(new ExecutionContext(componentContext, "{\"score\":700}"));
		assertEquals(200, AdmDaoFactory.getEvalEventDAO().save(evalStart));
		List<EvalEvent> evalEvents = AdmDaoFactory.getEvalEventDAO().list();
		assertEquals(evalStart.getEventId(), evalEvents.get(evalEvents.size() - 1).getEventId());
		assertEquals("{\"score\":700}", evalEvents.get(evalEvents.size() - 1).getExecutionContext().getPayload());

		ComponentStartEvent componentStart = new ComponentStartEvent(componentContext);
		assertEquals(200, AdmDaoFactory.getComponentEventDAO().save(componentStart));
		assertTrue(AdmDaoFactory.getComponentEventDAO().list().stream()
				.anyMatch(e -> e.getEventId().equals(componentStart.getEventId())));
	}

	@Test
	public void unknownEventIsAnErrorNotAnEmptyEvent() {
		try {
			AdmDaoFactory.getDMPEventDAO().findById("no-such-event");
			fail("a 404 must not pass for an event");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("404"));
		}
	}

	@Test
	public void componentInstanceRegistrationAndPayloadMetadata() throws Exception {
		ComponentInstanceDAO instances = AdmDaoFactory.getComponentInstanceDAO();
		RegistrationInfo info = new RegistrationInfo();
		info.setComponentId("example-component");
		instances.registerComponentInstance(info);

		// the payload goes as JSON, not as a JSON string holding JSON
		instances.savePayload("example-instance", "{\"requestURI\":\"/score\",\"payloadList\":[]}");
		JsonNode metadata = MAPPER.readTree(new AdmComponentInstanceResourceClient()
				.getPayloadMetadata("example-component", "example-instance").getEntity());
		assertEquals("/score", metadata.get("requestURI").asText());

		instances.unresgisterComponentInstance("example-component");
		try {
			instances.unresgisterComponentInstance("example-component");
			fail("a second unregistration finds nothing");
		} catch (RegistrationException expected) {
		}
	}

	@Test
	public void componentUsersAndUserRegistration() throws Exception {
		AdmComponentUsersResourceClient users = new AdmComponentUsersResourceClient();
		JsonNode set = MAPPER.readTree(users.setComponentUsers("example-component",
				"[{\"userId\":\"bob\",\"roles\":[\"COMPONENT_USER\"]}]").getEntity());
		assertEquals("bob", set.get(0).get("userId").asText());
		assertEquals(200, users.deleteComponentUsers("example-component").getStatusCode());

		// registering a user takes the super-admin client's token
		assertEquals(200, new AdmUserResourceClient().registerUser("{\"userName\":\"carol\",\"isSiteAdmin\":\"false\"}")
				.getStatusCode());
	}

	@Test
	public void admLogSwitchAndRegistrationInfoComeFromTheManager() throws Exception {
		assertTrue(AdmEventLoggingUtil.isAdmLogEnabled("input"));
		assertFalse(AdmEventLoggingUtil.isAdmLogEnabled("output", "design"));
		try {
			AdmEventLoggingUtil.isAdmLogEnabled(" ");
			fail("an empty event id is refused");
		} catch (DMPException expected) {
			assertEquals("The eventId parameter is required", expected.getMessage());
		}

		AdmRegistrationInfo registration = new AdmRegistrationInfoHelper(
				new AdmRegistrationInfoClientRequest("example-solution", "design")).getAdmRegistrationInfo();
		assertEquals("example-solution", registration.getSolutionId());
		assertEquals("design", registration.getEnv());
		assertEquals(SolutionRegistrationState.REGISTERED, registration.getRegistrationState());
	}
}
