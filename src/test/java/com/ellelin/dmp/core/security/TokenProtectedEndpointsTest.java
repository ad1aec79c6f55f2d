package com.ellelin.dmp.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelin.dmp.core.security.filter.DMPBasicAuthenticationFilter;
import com.ellelin.dmp.core.security.filter.DMPSecurityFilter;
import com.ellelin.dmp.core.security.filter.RolesAuthzFilter;
import com.ellelin.dmp.core.security.filter.SOAPTokenFilter;
import com.ellelin.dmp.core.security.listener.IamSecurityConfigListener;
import com.ellelin.dmp.core.security.servlet.RefreshComponentTokenServlet;
import com.ellelin.dmp.core.security.servlet.UserInfo;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Token-protected endpoints, Basic sign-in, UserInfo, component token refresh, in Jetty against the
 * stand-in IAM and DMP manager (alice has a role on the component, bob none).
 */
public class TokenProtectedEndpointsTest extends SecurityWebTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startStandIn();
		System.setProperty("NOT_PROTECTED_URLS", "GET:/api/public/.*");
		System.setProperty("SYSTEM_ROLES_ALLOWED", "cn=example admins,ou=groups,dc=example,dc=test");
		System.setProperty("ATTRIBUTES_LIST_KEY", "uid,cn,mail");
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.addEventListener(new IamSecurityConfigListener());
		EnumSet<DispatcherType> request = EnumSet.of(DispatcherType.REQUEST);
		context.addFilter(SOAPTokenFilter.class, "/*", request);
		context.addFilter(DMPSecurityFilter.class, "/api/*", request);
		context.addFilter(RolesAuthzFilter.class, "/api/admin/*", request);
		context.addFilter(DMPBasicAuthenticationFilter.class, "/basic/*", request);
		context.addServlet(PageServlet.class, "/api/*");
		context.addServlet(PageServlet.class, "/basic/*");
		context.addServlet(UserInfo.class, "/api/userinfo");
		context.addServlet(RefreshComponentTokenServlet.class, "/refresh_token/*");
		startJetty(context);
	}

	@Test
	public void bearerTokenReachesProtectedPage() throws Exception {
		String alice = token("alice", "alice-pass").getString("access_token");
		Reply reply = call("GET", app + "/api/page", null, "Authorization", bearer(alice));
		assertEquals(200, reply.status);
		assertEquals("page of Alice Example", reply.body);
	}

	@Test
	public void requestWithoutValidTokenIsRefused() throws Exception {
		assertEquals(401, call("GET", app + "/api/page", null).status);
		assertEquals(401, call("GET", app + "/api/page", null, "Authorization", bearer("not-a-token")).status);
		// signed in, but without a role on the component
		String bob = token("bob", "bob-pass").getString("access_token");
		assertEquals(403, call("GET", app + "/api/page", null, "Authorization", bearer(bob)).status);
		// a not protected URL needs no token, for its method only
		assertEquals(200, call("GET", app + "/api/public/x", null).status);
		assertEquals(401, call("POST", app + "/api/public/x", "").status);
		// the maps match the path the container resolved, not the raw URI; a WSDL request needs a token too
		assertEquals(401, call("GET", app + "/api/public/../page", null).status);
		assertEquals(401, call("GET", app + "/api/page?wsdl", null).status);
	}

	@Test
	public void componentsOwnClientTokenIsAuthorized() throws Exception {
		String client = token(null, null).getString("access_token");
		assertEquals(200, call("GET", app + "/api/page", null, "Authorization", bearer(client)).status);
	}

	@Test
	public void soapHeaderTokenIsRead() throws Exception {
		String alice = token("alice", "alice-pass").getString("access_token");
		String soap = "<Envelope><Header><Authorization>" + bearer(alice) + "</Authorization></Header><Body/></Envelope>";
		Reply reply = call("POST", app + "/api/page", soap, "Content-Type", "application/soap+xml");
		assertEquals(200, reply.status);
	}

	@Test
	public void systemRoleFilterLetsMembersThrough() throws Exception {
		String alice = token("alice", "alice-pass").getString("access_token");
		assertEquals(200, call("GET", app + "/api/admin/x", null, "Authorization", bearer(alice)).status);
	}

	@Test
	public void basicCredentialsOfUserGetThrough() throws Exception {
		Reply reply = call("GET", app + "/basic/page", null, "Authorization", "Basic " + base64("alice:alice-pass"));
		assertEquals(200, reply.status);
		assertEquals("page of Alice Example", reply.body);
		reply = call("GET", app + "/basic/page", null, "Authorization", "Basic " + base64("alice:wrong"));
		assertEquals(401, reply.status);
		assertTrue(reply.header("WWW-Authenticate").startsWith("Basic"));
	}

	@Test
	public void userInfoReturnsPrincipalAttributes() throws Exception {
		String alice = token("alice", "alice-pass").getString("access_token");
		JSONObject info = new JSONObject(call("GET", app + "/api/userinfo", null, "Authorization", bearer(alice)).body);
		assertEquals("alice", info.getString("uid"));
		assertEquals("alice@example.test", info.getString("mail"));
		assertEquals(base64(alice), info.getString("access_token_encoded"));
		assertTrue(info.getJSONArray("groups").toList().contains("analysts"));
	}

	@Test
	public void refreshTokenGivesNewAccessToken() throws Exception {
		JSONObject alice = token("alice", "alice-pass");
		String client = token(null, null).getString("access_token");
		Reply reply = call("GET", app + "/refresh_token/" + alice.getString("refresh_token"), null, "Authorization", bearer(client));
		assertEquals(reply.body, 200, reply.status);
		String newToken = new JSONObject(reply.body).getString("access_token");
		assertEquals(200, call("GET", app + "/api/page", null, "Authorization", bearer(newToken)).status);

		reply = call("GET", app + "/refresh_token/not-a-refresh-token", null, "Authorization", bearer(client));
		assertEquals(400, reply.status);
		assertEquals("1100", new JSONObject(reply.body).getString("error_code"));
		// the caller needs a token
		reply = call("GET", app + "/refresh_token/" + alice.getString("refresh_token"), null);
		assertEquals(401, reply.status);
	}
}
