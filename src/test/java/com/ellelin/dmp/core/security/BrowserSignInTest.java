package com.ellelin.dmp.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.security.filter.DMPAuthenticationFilter;
import com.ellelin.dmp.core.security.filter.DMPRootURLRedirectFilter;
import com.ellelin.dmp.core.security.filter.DMPSecurityFilter;
import com.ellelin.dmp.core.security.servlet.AuthCallbackServlet;
import com.ellelin.dmp.core.security.servlet.DMPOAuthLogoutServlet;
import com.ellelin.dmp.core.security.servlet.OAuthResponseCodeConsumer;
import com.ellelin.dmp.core.security.servlet.RefreshComponentTokenServlet;
import com.ellelin.dmp.core.security.session.impl.IamCookieSession;
import com.ellelin.dmp.security.web.CSRFFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.SerializationUtils;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Browser sign-in with the authorization code, logout and redirect helpers, CSRF, cookie token refresh, in Jetty against the
 * stand-in IAM (test users: standin-security.properties).
 */
public class BrowserSignInTest extends SecurityWebTestBase {

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("standin.properties", "src/test/resources/standin-security.properties");
		startStandIn();
		System.setProperty("OAUTH_LOGOUT_JSP_URL", base + "/openam/oauth_logout.jsp");
		System.setProperty("LOGOUT_APP_URL", base + "/UI/Logout");
		System.setProperty("COOKIES_TO_DELETE_DURING_LOGOUT", "dmp_other");
		System.setProperty("RETURN_TO_URL", base + "/dmp");
		System.setProperty("DMP_APP_DNS", "app.example.test");
		System.setProperty("NOT_PROTECTED_URLS", "/callback");
		System.setProperty(CSRFFilter.DMP_NO_CSRF_VALIDATION_ENDPOINTS_KEY, "GET:/form");
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		EnumSet<DispatcherType> request = EnumSet.of(DispatcherType.REQUEST);
		context.addFilter(DMPRootURLRedirectFilter.class, "/*", request);
		context.addFilter(DMPAuthenticationFilter.class, "/web/*", request);
		context.addFilter(DMPSecurityFilter.class, "/form", request);
		context.addFilter(DMPSecurityFilter.class, "/usersessiontoken", request);
		context.addFilter(CSRFFilter.class, "/form", request);
		context.addFilter(CSRFFilter.class, "/usersessiontoken", request);
		context.addServlet(PageServlet.class, "/");
		context.addServlet(OAuthResponseCodeConsumer.class, "/web/consumer");
		context.addServlet(DMPOAuthLogoutServlet.class, "/web/logout");
		context.addServlet(AuthCallbackServlet.class, "/callback");
		context.addServlet(RefreshComponentTokenServlet.class, "/refresh_token/*");
		pickAppPort();
		System.setProperty("DEFAULT_REDIRECT_URI", app + "/web/consumer");
		System.setProperty("TOKEN_REFRESH_URL", app + "/refresh_token");
		startJetty(context);
	}

	/** Signs alice in as a browser does; returns the cookies of the app. */
	private List<String> signIn() throws Exception {
		Reply reply = call("GET", app + "/web/page?x=1", null);
		assertEquals(307, reply.status);
		String authorize = reply.header("Location");
		assertTrue(authorize, authorize.startsWith(base + "/oauth2/authorize?response_type=code"));
		List<String> cookies = new ArrayList<>(reply.cookies());

		reply = call("GET", authorize, null, "Authorization", "Basic " + base64("alice:alice-pass"));
		String consumer = reply.header("Location");
		assertTrue(consumer, consumer.startsWith(app + "/web/consumer?code="));

		reply = call("GET", consumer, null, "Cookie", String.join("; ", cookies));
		assertEquals(reply.body, 302, reply.status);
		assertEquals(app + "/web/page?x=1", reply.header("Location"));
		cookies.addAll(reply.cookies());
		return cookies;
	}

	@Test
	public void browserIsSentToSignInAndComesBackWithTokenCookie() throws Exception {
		List<String> cookies = signIn();
		assertTrue(cookies.toString(), cookies.stream().anyMatch(c -> c.startsWith("dmp_oauth=")));
		Reply reply = call("GET", app + "/web/page?x=1", null, "Cookie", String.join("; ", cookies));
		assertEquals(200, reply.status);
		assertEquals("page of Alice Example", reply.body);
		// the token cookie alone signs the request in at a token-protected endpoint
		String tokenCookie = cookies.stream().filter(c -> c.startsWith("dmp_oauth=")).findFirst().get();
		assertEquals(200, call("GET", app + "/form", null, "Cookie", tokenCookie).status);
	}

	@Test
	public void cookieSessionReadsBackOnlyTheTypesItWrites() throws Exception {
		DMPContext.setEnv("IAM_SESSION_PERSISTANCE_CLASS", IamCookieSession.class.getName(), false);
		try {
			// the sign-in state, parameters and headers go to the browser as session cookies and come back
			assertTrue(signIn().stream().anyMatch(c -> c.startsWith("iamSession_SESSION_PARAMETERS=")));
			String other = DatatypeConverter.printHexBinary(SerializationUtils.serialize(BigDecimal.ONE));
			assertEquals(500, call("GET", app + "/web/page", null, "Cookie", "iamSession_x=" + other).status);
		} finally {
			DMPContext.setEnv("IAM_SESSION_PERSISTANCE_CLASS", null, false);
		}
	}

	@Test
	public void expiringCookieTokenIsRefreshedAndSaved() throws Exception {
		String tokenCookie = signIn().stream().filter(c -> c.startsWith("dmp_oauth=")).findFirst().get();
		// every token of the stand-in now expires soon (a setting of DMPEnv: a system property would stay cached)
		DMPContext.setEnv("ACCESS_TOKEN_REFRESH_AT_SECONDS", "7200", false);
		Reply reply;
		try {
			reply = call("GET", app + "/form", null, "Cookie", tokenCookie);
		} finally {
			DMPContext.setEnv("ACCESS_TOKEN_REFRESH_AT_SECONDS", null, false);
		}
		assertEquals(200, reply.status);
		String newCookie = reply.cookies().stream().filter(c -> c.startsWith("dmp_oauth=")).findFirst().get();
		assertTrue(!newCookie.equals(tokenCookie));
	}

	@Test
	public void logoutDeletesCookiesAndRedirects() throws Exception {
		List<String> cookies = signIn();
		cookies.add("dmp_other=1");
		Reply reply = call("GET", app + "/web/logout", null, "Cookie", String.join("; ", cookies));
		assertEquals(302, reply.status);
		assertEquals(base + "/UI/Logout?appName=DMP", reply.header("Location"));
		List<String> deleted = reply.cookies();
		assertTrue(deleted.toString(), deleted.contains("dmp_oauth=LOGGED_OUT_TOKEN") && deleted.contains("dmp_at=LOGGED_OUT_TOKEN")
				&& deleted.contains("dmp_other=LOGGED_OUT_TOKEN"));
	}

	@Test
	public void csrfTokenIsGivenAndPostWithoutItIsRefused() throws Exception {
		String tokenCookie = signIn().stream().filter(c -> c.startsWith("dmp_oauth=")).findFirst().get();
		Reply reply = call("GET", app + "/usersessiontoken", null, "Cookie", tokenCookie);
		assertEquals(200, reply.status);
		String csrf = new JSONObject(reply.body).getString("userSessionToken");
		assertEquals(403, call("POST", app + "/form", "a=1", "Cookie", tokenCookie).status);
		assertEquals(403, call("POST", app + "/form", "a=1", "Cookie", tokenCookie, "X-CSRF-Token", "other").status);
		assertEquals(200, call("POST", app + "/form", "a=1", "Cookie", tokenCookie, "X-CSRF-Token", csrf).status);
		// no session token without a signed-in user
		assertEquals(401, call("GET", app + "/usersessiontoken", null).status);
	}

	@Test
	public void redirectHelpersStayInTheApplicationsDomain() throws Exception {
		Reply reply = call("GET", app + "/callback?url=http://www.example.test/x", null);
		assertEquals("http://www.example.test/x", reply.header("Location"));
		reply = call("GET", app + "/callback?url=http://elsewhere.test/x", null);
		assertEquals(base + "/dmp", reply.header("Location"));
		reply = call("GET", app + "/", null);
		assertEquals(base + "/dmp", reply.header("Location"));
	}
}
