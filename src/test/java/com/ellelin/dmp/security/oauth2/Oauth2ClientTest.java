package com.ellelin.dmp.security.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelin.dmp.StandInTestBase;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.SecurityContext;
import com.ellelin.dmp.core.DMPClient;
import com.ellelin.dmp.core.security.utils.JwtUtils;
import com.ellelin.dmp.security.DefaultAccessTokenProvider;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.jose4j.jwt.JwtClaims;
import org.junit.BeforeClass;
import org.junit.Test;

/** Client and user tokens of the OAuth2 server (the stand-in IAM), plain and as chain-of-custody JWT */
public class Oauth2ClientTest extends StandInTestBase {

	private static String oauthUrl;

	@BeforeClass
	public static void startServer() throws Exception {
		startStandIn();
		oauthUrl = base + "/oauth2";
	}

	@Test
	public void clientTokenIsCachedUntilCleared() throws Exception {
		Oauth2Client client = new Oauth2Client();
		TokenInfo token = client.getClientAccessToken();
		assertEquals(Base64.encodeBase64String(token.getRaw_token().getBytes(StandardCharsets.UTF_8)), token.getAccess_token());
		assertEquals(token.getAccess_token(), new DefaultAccessTokenProvider().getAccessToken());

		assertTrue(client.verifyToken(token).getScope().contains("client_id:dmp-example"));

		Oauth2Client.clearCache();
		TokenInfo newToken = client.getClientAccessToken();
		assertNotEquals(token.getRaw_token(), newToken.getRaw_token());
		assertEquals(newToken.getRaw_token(), client.getClientAccessToken().getRaw_token());
	}

	@Test
	public void userTokenNeedsTheRightPassword() throws Exception {
		Oauth2Client client = new Oauth2Client(oauthUrl, "dmp-example", "example-secret", "/");
		TokenInfo token = new DMPClient(client).access_token("alice", "alice-pass");
		assertTrue(client.verifyToken(token).getScope().contains("uid"));

		try {
			client.getUserAccessToken("alice", "wrong");
			fail("signed in with a wrong password");
		} catch (Oauth2ClientException expected) {
		}
		try {
			new Oauth2Client(oauthUrl, "dmp-example", "wrong", "/").getClientAccessToken();
			fail("signed in with a wrong client secret");
		} catch (Oauth2ClientException expected) {
		}
		TokenInfo unknown = new TokenInfo();
		unknown.setRaw_token("unknown");
		try {
			client.verifyToken(unknown);
			fail("verified an unknown token");
		} catch (Oauth2ClientException expected) {
		}
	}

	@Test
	public void securityContextSignsChainOfCustodyTokens() throws Exception {
		DMPContext.getContext().getComponentContext().setOrganizationId("org-1");
		SecurityContext securityContext = DMPContext.getContext().getSecurityContext();
		assertEquals(new Oauth2Client().getClientAccessToken().getAccess_token(), securityContext.getClientAccessToken());

		String jwt = securityContext.getClientAccessToken(true, true);
		JwtUtils jwtUtils = new JwtUtils();
		JwtClaims claims = jwtUtils.getJwtClaimsUnVerified(jwt);
		assertEquals("dmp-example", claims.getStringClaimValue("cid"));
		assertEquals("org-1", claims.getStringClaimValue("tid"));
		assertTrue(claims.getClaimValue("scope").toString().contains("client_id:dmp-example"));

		Map<String, String> jwtConfig = new HashMap<>();
		jwtConfig.put("JWT_ISSUER", oauthUrl + "/application/dmp-example");
		jwtConfig.put("JWT_AUDIENCE", "solutionId:example-solution");
		Object publicKey = new Oauth2Client().getClientAccessToken().getJwkKeySet().get("pbk");
		assertTrue(jwtUtils.verifyJwtWithPubKey(jwt, publicKey, jwtConfig));
	}
}
