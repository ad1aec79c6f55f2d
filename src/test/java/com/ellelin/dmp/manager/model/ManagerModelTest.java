package com.ellelin.dmp.manager.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ellelin.dmp.functions.FunctionUid;
import com.ellelin.dmp.manager.model.adm.SolutionAdmLogSettings;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class ManagerModelTest {

	@Test
	public void modelObjectsRoundTripThroughJson() throws Exception {
		SolutionRevision revision = new SolutionRevision();
		revision.setId("rev-1");
		revision.setSolutionId("solution-1");
		revision.setVersion(3);
		revision.setLabel("release");
		revision.setCreatedBy("alice");
		revision.setCreatedTS(new Timestamp(1530068403875L));
		revision.setValid(true);
		SolutionRevision read = AbstractModelObject.fromJSON(revision.toJSON(), SolutionRevision.class);
		assertEquals(revision, read);

		ComponentInstance instance = new ComponentInstance();
		instance.setId("instance-1");
		instance.setComponentId("component-1");
		instance.setUrl("http://127.0.0.1/c");
		ComponentContainerServiceRequest request = new ComponentContainerServiceRequest();
		request.setComponentInstance(instance);
		request.setGearUUIDs(Arrays.asList("gear-1"));
		ComponentContainerServiceRequest readRequest = AbstractModelObject.fromJSON(request.toJSON(), ComponentContainerServiceRequest.class);
		assertEquals("instance-1", readRequest.getId());
		assertEquals(request.getRev(), readRequest.getRev());
		assertEquals(instance, readRequest.getComponentInstance());

		assertEquals(new FunctionUid("namespace", "function-1"), FunctionUid.fromString("namespace/function-1"));

		ComponentPrototypeRevision prototype = new ComponentPrototypeRevision();
		assertFalse("an unset instance count is left out", prototype.toJSON().contains("componentInstanceCount"));
		prototype.setComponentInstanceCount(0);
		assertEquals(0, AbstractModelObject.fromJSON(prototype.toJSON(), ComponentPrototypeRevision.class)
				.getComponentInstanceCount());
	}

	@Test
	public void revisionsOfDifferentKindsAreNeverEqual() {
		SolutionRevision solutionRevision = new SolutionRevision();
		solutionRevision.setId("rev-1");
		ComponentRevision componentRevision = new ComponentRevision();
		componentRevision.setId("rev-1");
		assertNotEquals(solutionRevision, componentRevision);
		assertNotEquals(componentRevision, solutionRevision);
	}

	@Test
	public void stateRules() {
		assertEquals(ComponentState.UNKNOWN, ComponentState.create("NO_SUCH_STATE"));
		assertTrue(ComponentState.isTransitionState(ComponentState.BUSY));
		assertTrue(ComponentState.isReadyState(ComponentState.PUBLISHED));
		assertFalse(ComponentState.isAvailable(ComponentState.IDLE));
		assertEquals(SolutionRevisionState.UNKNOWN, SolutionRevisionState.create("nope"));
		assertEquals("production", SolutionRevisionState.PUBLISHED.getEnv());
	}

	@Test
	public void admLogSettingsAreReadPerEnvironment() throws Exception {
		SolutionAdmLogSettings settings = AbstractModelObject.fromJSON("{\"solutionId\":\"s\",\"admLogSettings\":["
				+ "{\"env\":\"design\",\"settings\":[{\"producer\":\"DMP\",\"eventId\":\"input\",\"enabled\":true},"
				+ "{\"producer\":\"DMP\",\"eventId\":\"output\",\"enabled\":false}]}]}", SolutionAdmLogSettings.class);
		Map<String, Boolean> design = settings.getSettingsForDecisionService("design");
		assertEquals(Boolean.TRUE, design.get("input"));
		assertEquals(Boolean.FALSE, design.get("output"));
		assertEquals(Boolean.FALSE, design.get("internal"));
		assertEquals(Boolean.FALSE, settings.getSettingsForDecisionService("production").get("input"));
	}
}
