package com.ellelin.dmp.core.security;

import static org.junit.Assert.assertEquals;

import com.ellelin.dmp.core.security.filter.DMPSecurityFilter;
import com.ellelin.dmp.core.security.token.GroupAuthorizationTokenValidator;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The token validator named by the DMPTokenValidator init parameter (as DMPFilter passes it) is the one that
 * runs; here the group validator (AUTHORIZED_GROUPS).
 */
public class TokenValidatorConfigTest extends SecurityWebTestBase {

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("standin.properties", "src/test/resources/standin-security.properties");
		startStandIn();
		System.setProperty("AUTHORIZED_GROUPS", "analysts");
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		FilterHolder securityFilter = new FilterHolder(DMPSecurityFilter.class);
		securityFilter.setInitParameter("DMPTokenValidator", GroupAuthorizationTokenValidator.class.getName());
		context.addFilter(securityFilter, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(PageServlet.class, "/*");
		startJetty(context);
	}

	@Test
	public void groupValidatorLetsMemberThroughAndRefusesOthers() throws Exception {
		String alice = token("alice", "alice-pass").getString("access_token");
		assertEquals(200, call("GET", app + "/page", null, "Authorization", bearer(alice)).status);
		// bob has a role on the component, but is not in an authorized group
		String bob = token("bob", "bob-pass").getString("access_token");
		assertEquals(403, call("GET", app + "/page", null, "Authorization", bearer(bob)).status);
	}
}
