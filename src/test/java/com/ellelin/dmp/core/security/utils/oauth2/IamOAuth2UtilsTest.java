package com.ellelin.dmp.core.security.utils.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelin.dmp.StandInTestBase;
import com.ellelin.dmp.core.security.utils.OpenIdUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** OAuth2 and OpenID code, refresh-token and client flows against the stand-in IAM */
public class IamOAuth2UtilsTest extends StandInTestBase {

	private static final String REDIRECT_URI = "http://127.0.0.1/callback";

	@BeforeClass
	public static void startServer() throws Exception {
		startStandIn();
	}

	/** signs alice in at the stand-in's authorize page and returns the code it redirects with */
	private static String authorizationCode(String redirectUri) throws Exception {
		URL url = new URL(server.getBaseUrl() + "/oauth2/authorize?response_type=code&client_id=dmp-example&redirect_uri="
				+ URLEncoder.encode(redirectUri, "UTF-8") + "&username=alice&password=alice-pass");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setInstanceFollowRedirects(false);
		String location = connection.getHeaderField("Location");
		return URLDecoder.decode(location.substring(location.indexOf("code=") + 5), "UTF-8");
	}

	@Test
	public void exchangesCodeAndRefreshToken() throws Exception {
		IamOAuth2Utils utils = new IamOAuth2Utils();
		JSONObject token = utils.getAccessTokenForGrantTypeAuthorizationCode("/", "dmp-example", "example-secret", authorizationCode(REDIRECT_URI), REDIRECT_URI);
		assertTrue(token.getLong("expiresAt") > System.currentTimeMillis());

		JSONObject refreshed = utils.getAccessTokenForGrantTypeRefreshToken("/", "dmp-example", "example-secret", token.getString("refresh_token"));
		assertNotEquals(token.getString("access_token"), refreshed.getString("access_token"));

		try {
			utils.getAccessTokenForGrantTypeAuthorizationCode("/", "dmp-example", "example-secret", "used-or-unknown", REDIRECT_URI);
			fail("exchanged an unknown code");
		} catch (Exception expected) {
		}
	}

	@Test
	public void clientAndAdminTokens() throws Exception {
		IamOAuth2Utils utils = new IamOAuth2Utils();
		String clientToken = utils.getClientAccessToken("/", "dmp-example", "example-secret");
		assertEquals(clientToken, utils.getClientAccessToken("/", "dmp-example", "example-secret"));
		assertNotEquals(clientToken, utils.getAccessTokenForGrantTypeClientCredentialsForEveryCall("/", "dmp-example", "example-secret"));

		String adminToken = utils.getOAuthAdminToken();
		assertEquals(adminToken, utils.getOAuthAdminToken());
		assertFalse(adminToken.isEmpty());
	}

	@Test
	public void openIdTokenIntrospectionAndUserInfo() throws Exception {
		OpenIdUtils openIdUtils = new OpenIdUtils(server.getBaseUrl() + "/openid", "dmp-example", "example-secret");
		JSONObject token = new JSONObject(openIdUtils.getTokenFromCode(authorizationCode(REDIRECT_URI), REDIRECT_URI));
		String accessToken = token.getString("access_token");

		JSONObject introspection = openIdUtils.validateToken(accessToken);
		assertTrue(introspection.getBoolean("active"));
		assertEquals("alice", introspection.getString("sub"));
		assertEquals("Alice Example", openIdUtils.getUserInfo(accessToken).getString("cn"));

		JSONObject refreshed = new JSONObject(openIdUtils.getTokenFromRefreshToken(token.getString("refresh_token"), REDIRECT_URI, "openid"));
		assertTrue(openIdUtils.validateToken(refreshed.getString("access_token")).getBoolean("active"));

		assertFalse(openIdUtils.validateToken("unknown").getBoolean("active"));
		assertNull(openIdUtils.getUserInfo("unknown"));
		assertEquals("", openIdUtils.getToken("code", REDIRECT_URI, "password", ""));

		String redirectWithQuery = REDIRECT_URI + "?app=1&page=2";
		assertTrue(new JSONObject(openIdUtils.getTokenFromCode(authorizationCode(redirectWithQuery), redirectWithQuery)).has("access_token"));
	}
}
