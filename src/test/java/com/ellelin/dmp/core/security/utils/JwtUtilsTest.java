package com.ellelin.dmp.core.security.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelin.dmp.core.security.exceptions.IamMissingMandatoryInputDataException;
import com.ellelin.dmp.core.security.jwk.enums.IamJwkAlg;
import com.ellelin.dmp.core.security.token.exception.JwtTokenException;

import java.util.HashMap;
import java.util.Map;

import org.jose4j.jwt.JwtClaims;
import org.json.JSONObject;
import org.junit.Test;

/** Make keys, sign, verify and read claims of JWTs */
public class JwtUtilsTest {

	private final JwtUtils jwtUtils = new JwtUtils();

	private static Map<String, String> jwtConfig() {
		Map<String, String> jwtConfig = new HashMap<>();
		jwtConfig.put("JWT_ISSUER", "issuer-1");
		jwtConfig.put("JWT_AUDIENCE", "solutionId:s1");
		jwtConfig.put("subject", "client-1");
		return jwtConfig;
	}

	private static JwtClaims claims() {
		JwtClaims claims = new JwtClaims();
		claims.setIssuer("issuer-1");
		claims.setAudience("solutionId:s1");
		claims.setSubject("client-1");
		claims.setStringClaim("rid", "request-1");
		return claims;
	}

	@Test
	public void signedJwtVerifiesWithItsKeyAndNotWithAnother() throws Exception {
		JSONObject keySet = jwtUtils.generateEcKeyPair("client-1");
		String jwt = jwtUtils.getSignedJwt(claims(), keySet, IamJwkAlg.EC);

		assertTrue(jwtUtils.verifyJwtWithPubKey(jwt, keySet.getJSONObject("pbk"), jwtConfig()));
		assertEquals("request-1", jwtUtils.getJwtClaimsUnVerified(jwt).getStringClaimValue("rid"));
		assertEquals(false, jwtUtils.isJwtTypeJWE(jwt));

		JSONObject otherKeySet = jwtUtils.generateEcKeyPair("client-2");
		try {
			jwtUtils.verifyJwtWithPubKey(jwt, otherKeySet.getJSONObject("pbk"), jwtConfig());
			fail("verified with another key");
		} catch (JwtTokenException expected) {
		}
		// a JSONArray of public keys verifies when one of them matches
		assertTrue(jwtUtils.verifyJwtWithPubKey(jwt, new org.json.JSONArray().put(keySet.getJSONObject("pbk")), jwtConfig()));
		assertTrue(jwtUtils.verifyJwtWithPubKey(jwt,
				new org.json.JSONArray().put(otherKeySet.getJSONObject("pbk")).put(keySet.getJSONObject("pbk")), jwtConfig()));
	}

	@Test
	public void verificationChecksIssuerAudienceAndSubject() throws Exception {
		JSONObject keySet = jwtUtils.generateEcKeyPair("client-1");
		String jwt = jwtUtils.getSignedJwt(claims(), keySet, IamJwkAlg.EC);
		Map<String, String> otherAudience = jwtConfig();
		otherAudience.put("JWT_AUDIENCE", "solutionId:s2");
		try {
			jwtUtils.verifyJwtWithPubKey(jwt, keySet.getJSONObject("pbk"), otherAudience);
			fail("verified for another audience");
		} catch (JwtTokenException expected) {
		}
		Map<String, String> otherSubject = jwtConfig();
		otherSubject.put("subject", "client-2");
		try {
			jwtUtils.verifyJwtWithPubKey(jwt, keySet.getJSONObject("pbk"), otherSubject);
			fail("verified for another subject");
		} catch (JwtTokenException expected) {
		}
	}

	@Test
	public void keysAndStringsAreChecked() throws Exception {
		JSONObject pbk = jwtUtils.generateEcKeyPair("client-1").getJSONObject("pbk");
		assertEquals("EC", jwtUtils.toECPubKey(pbk.toString()).getAlgorithm());
		assertEquals(null, jwtUtils.generateEcKeyPair(""));

		pbk.remove("y");
		try {
			jwtUtils.checkForMissingJwkEntries(pbk);
			fail("missing y not found");
		} catch (IamMissingMandatoryInputDataException expected) {
			assertTrue(expected.getMessage().contains("y"));
		}
		try {
			jwtUtils.getJwtClaimsUnVerified("not-a-jwt");
			fail("read claims of a non-JWT");
		} catch (JwtTokenException expected) {
		}
	}
}
