package com.ellelin.dmp.core.security.utils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.core.security.exceptions.IamMissingMandatoryInputDataException;
import com.ellelin.dmp.core.security.jwk.enums.IamJwkAlg;
import com.ellelin.dmp.security.log.ForgeFilter;
import com.ellelin.dmp.core.security.token.exception.JwtTokenException;

import java.io.IOException;
import java.security.interfaces.ECPublicKey;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jwk.EcJwkGenerator;
import org.jose4j.jwk.EllipticCurveJsonWebKey;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.jwt.consumer.JwtContext;
import org.jose4j.jwx.JsonWebStructure;
import org.jose4j.keys.EllipticCurves;
import org.jose4j.lang.JoseException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JOSE helpers built on jose4j: EC key generation, ES256 signing, and claim extraction with or
 * without verification. Holds no instance state.
 */
public class JwtUtils {
	private static final Logger logger = LoggerFactory.getLogger(JwtUtils.class);

	// lifetime of the JWTs signed with a JWK set
	private static final float JWT_EXPIRATION_MINUTES = 10;

	/**
	 * Check whether the given JWT string (compact serialization) is of encrypted
	 * type (JWE).
	 * 
	 * @param jwtString - JWT [signed/JWS] or [encrypted/JWE] string (compact
	 *                  serilization) string.
	 * @return boolean true, if the given string was encrypted. false, if the given
	 *         string was else (i.e. NOT encrypted) or empty.
	 * @throws JwtTokenException, in case of failures in any steps.
	 */
	public boolean isJwtTypeJWE(String jwtString) throws JwtTokenException {

		boolean isJWE = false;
		JsonWebStructure joseObject = null;

		try {
			// isEmpty also covers null, so both null and "" return false without parsing.
			if (StringUtils.isEmpty(jwtString)) {
				logger.warn("Can not check the jwt type for empty string.");
				return (isJWE);
			}

			// jose4j picks the type from the number of dot-separated parts: three give a JWS, five
			// a JWE, anything else throws JoseException.
			joseObject = JsonWebStructure.fromCompactSerialization(jwtString);

			if (joseObject instanceof JsonWebEncryption) {
				isJWE = true;
			}
		} catch (JoseException ex) {
			String errorMsg = "JoseException for the string :" + ex.getMessage();
			logger.error(errorMsg);
			throw new JwtTokenException(errorMsg, ex);
		}

		logger.info("Passed the JsonWebEncryption instance as Jwt string::{}", isJWE);

		return (isJWE);

	} // of isJwtTypeJWE

	/**
	 * Re-formats the passed JwtClaims into properly formatted signed JWT representation string.
	 * 
	 * @param claims         JwtClaims object.
	 * @param ecJsonWebKey   aEllipticCurveJsonWebKey containing EC private key information for signing.
	 * @return String in its signed JWT compact serialization form
	 * @throws Exception, in case of failures..
	 */
	public String getSignedJwt(JwtClaims claims, EllipticCurveJsonWebKey ecJsonWebKey) throws Exception {

		String returnSignedJwt = "";
		String claimSub = "";

		try {

			// Read first so both error logs can name the subject; a non-string sub throws
			// MalformedClaimException.
			claimSub = claims.getSubject();

			JsonWebSignature jws = new JsonWebSignature();

			jws.setPayload(claims.toJson());
			jws.setKey(ecJsonWebKey.getPrivateKey());
			jws.setKeyIdHeaderValue(ecJsonWebKey.getKeyId());
			// Always ES256, so the key must be a P-256 private key. The kid header lets a verifier
			// pick the matching public key from a set.
			jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.ECDSA_USING_P256_CURVE_AND_SHA256);

			returnSignedJwt = jws.getCompactSerialization();

			if (logger.isDebugEnabled()) {
				logger.debug("Signed JWT for the jwt.sub ({}) :: {}", claimSub, returnSignedJwt);
			}
		} catch (JoseException e) {
			logger.error("Error while signing the JWT for the jwt.sub ({}) :: {}", claimSub, e.getMessage());
			throw new Exception(e);
		} catch (MalformedClaimException e) {
			logger.error("Error while signing the JWT for the jwt.sub ({}) :: {}", claimSub, e.getMessage());
			throw new Exception(e);
		}

		return (returnSignedJwt);

	} // of getSignedJwt


	/**
	 * Signs the passed JwtClaims with the private key of the given JWK set (as made by
	 * generateEcKeyPair: "kid", "jwk" with the private key, "pbk" with the public key).
	 * The claims get an issued-at time and, if they have none, an expiration time.
	 * 
	 * @param claims   JwtClaims object.
	 * @param joJwkSet JWK set holding the private key under "jwk".
	 * @param jwkAlg   algorithm of the key (EC).
	 * @return String in its signed JWT compact serialization form
	 * @throws Exception, in case of failures..
	 */
	public String getSignedJwt(JwtClaims claims, JSONObject joJwkSet, IamJwkAlg jwkAlg) throws Exception {

		// joJwkSet must hold an object under "jwk", or this throws JSONException. Only the public
		// EC members are checked. The factory result is cast to EllipticCurveJsonWebKey, so a
		// non-EC key fails with ClassCastException.
		JSONObject joJwk = joJwkSet.getJSONObject("jwk");
		checkForMissingJwkEntries(joJwk);
		EllipticCurveJsonWebKey ecJsonWebKey = (EllipticCurveJsonWebKey) PublicJsonWebKey.Factory.newPublicJwk(joJwk.toString());

		// iat is always overwritten with the current time. An existing exp is kept; otherwise a
		// token signed at 12:00 expires at 12:10.
		claims.setIssuedAtToNow();
		if (claims.getExpirationTime() == null) {
			claims.setExpirationTimeMinutesInTheFuture(JWT_EXPIRATION_MINUTES);
		}
		return getSignedJwt(claims, ecJsonWebKey);

	} // of getSignedJwt

	/**
	 * Get claims out of given JWT (compact serilization) string without verifying/validating the signature.
	 * 
	 * @param jwtString - JWT compact serilization
	 * @return JwtClaims, if and only if can be consumed
	 * @throws JwtTokenException, in case of failures in any steps.
	 */
	public JwtClaims getJwtClaimsUnVerified(String jwtString) throws JwtTokenException {

		JwtClaims returnJwt = null;

		try {

			// All validators and signature checks are off, so these claims come from an
			// unauthenticated token and must not be treated as verified.
			JwtConsumer jwtConsumer = new JwtConsumerBuilder().setSkipAllValidators().setDisableRequireSignature()
					.setSkipSignatureVerification().build();

			// A JWE is only logged and processing continues. A string that is neither JWS nor JWE
			// makes isJwtTypeJWE throw before process runs.
			if (isJwtTypeJWE(jwtString)) {
				logger.warn("Received JWE jwt");
			}

			JwtContext jwtContext = jwtConsumer.process(jwtString);
			returnJwt = jwtContext.getJwtClaims();
			logger.info("Returning unverified Jwt claims.");

		} catch (InvalidJwtException ex) {
			String errorMsg = "InvalidJwtException for the string :" + ex.getMessage();
			logger.error(errorMsg);
			throw new JwtTokenException(ex);
		}

		return (returnJwt);

	} // of getJwtClaimsUnVerified


	/**
	 * Verify the signature of the given ::signedJwt string must belongs to the same passed::
	 * jwtConfig.get("subject").
	 * 
	 * @param signedJwt
	 * @param objJwkPublicKeySet JWK public key, or a JSONArray of JWK public keys
	 * @param jwtConfig
	 * @return true, if the signedJwt (jtw.sub) belongs to subject AND its signature successfully verified.
	 * @throws JwtTokenException
	 */
	public boolean verifyJwtWithPubKey(String signedJwt, Object objJwkPublicKeySet, Map<String, String> jwtConfig)
			throws JwtTokenException {

		boolean result = false;

		try {
			if(objJwkPublicKeySet == null) {
				throw new JoseException("Received the Jwk PublicKeySet as null object.");
			}

			if(objJwkPublicKeySet instanceof JSONArray) {
				if (logger.isDebugEnabled()) {
					logger.debug("Verifying the signedJwt=={} with the JSONArray Jwk PublicKey Set::{}", signedJwt, objJwkPublicKeySet.toString());
				}
				
				JSONArray jaPublicKeySet = (JSONArray)objJwkPublicKeySet;
				int noOfJwkPubKeys = jaPublicKeySet.length();
				
				// Keys are tried in array order and the first success ends the loop. Verification
				// failures on earlier keys are swallowed and only the last key's failure is
				// rethrown. An empty array returns false with no exception. A key that cannot be
				// parsed aborts the loop instead of moving on to the next key.
				for(int idx=0; idx<noOfJwkPubKeys; idx++) {
					String strJwkPublicKey = jaPublicKeySet.getJSONObject(idx).toString();
					PublicJsonWebKey jwkPublicKey = PublicJsonWebKey.Factory.newPublicJwk(strJwkPublicKey);
					try {
						result = verifyJwtWithPubKey(signedJwt, jwkPublicKey, jwtConfig);
					} catch (JwtTokenException ex) {
						if (idx == noOfJwkPubKeys - 1) {
							throw ex;
						}
					}
					if (result) {
						if (logger.isDebugEnabled()) {
							logger.debug("Verified the signedJwt=={} with the Jwk PublicKey (index={}) and the Set::{}", signedJwt, idx, objJwkPublicKeySet.toString());
						}
						break;
					}
				}
			}
			else {
				if (logger.isDebugEnabled()) {
					logger.debug("Verifying the signedJwt=={} with the Jwk PublicKey::{}", signedJwt, objJwkPublicKeySet.toString());
				}
				
				// Any object whose toString gives JWK JSON works here, e.g. a JSONObject or a
				// String.
				String strJwkPublicKey = objJwkPublicKeySet.toString();
				PublicJsonWebKey jwkPublicKey = PublicJsonWebKey.Factory.newPublicJwk(strJwkPublicKey);
				result = verifyJwtWithPubKey(signedJwt, jwkPublicKey, jwtConfig);
			}
			
			
			if (logger.isDebugEnabled()) {
				logger.debug("STATUS:: Verify the signedJwt=={} with the Jwk PublicKey and the Set::{},RESULT={}", signedJwt, objJwkPublicKeySet.toString(), result);
			}

		} catch(JoseException ex) {
			logger.error(ex.getMessage());
			if (logger.isDebugEnabled()) {
				logger.debug("", ex);
			}
			throw new JwtTokenException(ex);
		}
		
        return (result);
    } // of verifyJwtWithPubKey


	/**
	 * Verify the signature of the given ::signedJwt string must belongs to the same passed::
	 * jwtConfig.get("subject").
	 * 
	 * @param signedJwt
	 * @param jwkPublicKey
	 * @param jwtConfig
	 * @return true, if the signedJwt (jtw.sub) belongs to subject AND its signature successfully verified.
	 * @throws JwtTokenException
	 */
	public boolean verifyJwtWithPubKey(String signedJwt, PublicJsonWebKey jwkPublicKey, Map<String, String> jwtConfig)
			throws JwtTokenException {

		boolean result = false;

		if (logger.isDebugEnabled()) {
			logger.debug("Verifying the signature of jwt token ::{} with the subject's ({}) PublicJsonWebKey {}",
					signedJwt, jwtConfig.get("subject"), jwkPublicKey);
		}

		String jwtIssuer = jwtConfig.get("JWT_ISSUER");
		String jwtAudience = jwtConfig.get("JWT_AUDIENCE");

		// Requires exp and tolerates 30 seconds of clock skew. Demands that sub, iss and aud match
		// the jwtConfig entries "subject", "JWT_ISSUER" and "JWT_AUDIENCE".
		JwtConsumer jwtConsumer = new JwtConsumerBuilder().setRequireExpirationTime().setAllowedClockSkewInSeconds(30)
				.setRequireSubject().setExpectedSubject(jwtConfig.get("subject")).setExpectedIssuer(jwtIssuer).setExpectedAudience(jwtAudience)
				.setVerificationKey(jwkPublicKey.getKey()).build();

		try {

			// Either returns true or throws; this method never returns false.
			JwtClaims jwtClaims = jwtConsumer.processToClaims(signedJwt);
			logger.info("JWT validation succeeded! " + jwtClaims);
			result = true;

		} catch (InvalidJwtException ex) {
			String errorMsg = "InvalidJwtException while verifying the signature of jwt token :" + ex.getMessage();

			// The hint naming the configured subject is added only for a signature mismatch, not
			// for expired tokens or wrong claims.
			if (StringUtils.contains(errorMsg, "JWS signature is invalid")) {
				errorMsg = errorMsg
						.concat(": Check the public key that associated with jwt subject ::" + jwtConfig.get("subject"));
			}

			logger.error(errorMsg);

			if (logger.isDebugEnabled()) {
				logger.debug(errorMsg);
			}

			throw new JwtTokenException(ex);
		}

		return (result);
	} // of verifyJwtWithPubKey

	

	/**
	 * Verify the signature of the given ::signedJwt string must belongs to the same passed::
	 * jwtConfig.get("subject").
	 * 
	 * @param signedJwt
	 * @param ecPublicKey
	 * @param jwtConfig
	 * @return true, if the signedJwt (jtw.sub) belongs to subject AND its signature successfully verified.
	 * @throws JwtTokenException
	 */
	@Deprecated
	public boolean verifyJwtWithECPubKey(String signedJwt, ECPublicKey ecPublicKey, Map<String, String> jwtConfig)
			throws JwtTokenException {

		boolean result = false;

		if (logger.isDebugEnabled()) {
			logger.debug("Verifying the signature of jwt token ::{} with the subject's ({}) ECPublicKey {}", signedJwt,
					jwtConfig.get("subject"), ecPublicKey);
		}

		String jwtIssuer = jwtConfig.get("JWT_ISSUER");
		String jwtAudience = jwtConfig.get("JWT_AUDIENCE");

		// Requires exp and a sub, tolerates 30 seconds of skew, and matches iss and aud from
		// jwtConfig, verifying with the raw ECPublicKey.
		JwtConsumer jwtConsumer = new JwtConsumerBuilder().setRequireExpirationTime().setAllowedClockSkewInSeconds(30)
				.setRequireSubject().setExpectedIssuer(jwtIssuer).setExpectedAudience(jwtAudience)
				.setVerificationKey(ecPublicKey).build();

		try {

			JwtClaims jwtClaims = jwtConsumer.processToClaims(signedJwt);
			logger.info("JWT validation succeeded! " + jwtClaims);
			result = true;

		} catch (InvalidJwtException ex) {
			String errorMsg = "InvalidJwtException while verifying the signature of jwt token :" + ex.getMessage();

			if (StringUtils.contains(errorMsg, "JWS signature is invalid")) {
				errorMsg = errorMsg
						.concat(": Check the public key that associated with jwt subject ::" + jwtConfig.get("subject"));
			}

			logger.error(errorMsg);

			if (logger.isDebugEnabled()) {
				logger.debug(errorMsg);
			}

			throw new JwtTokenException(ex);
		}

		return (result);
	} // of verifyJwtWithECPubKey

	

	/**
	 * Converst the given String into respective ECPublicKey .
	 * 
	 * @param joPubKey JSON representation of EC public key (JWK).
	 * @return ECPublicKey if and only can compute
	 * @throws JwtTokenException in case of failures during some of the operations.
	 */
	@SuppressWarnings("unchecked")
    public ECPublicKey toECPubKey(String joPubKey) throws JwtTokenException {

		ECPublicKey ecPublicKey = null;
		EllipticCurveJsonWebKey ecJsonWebKey = null;
		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> ecParamMap = new HashMap<String, Object>();

		String errorMsg = "";

		try {

			ecParamMap = mapper.readValue(joPubKey, new TypeReference<Map<String, Object>>() {
			});

			ecJsonWebKey = new EllipticCurveJsonWebKey(ecParamMap);

			ecPublicKey = ecJsonWebKey.getECPublicKey();

			// A null key is only logged and returned as null; callers must check the result.
			if (ecPublicKey == null) {
				logger.error("Generate EC Public Key :: FAILED, null ec public key");
			}

			else {
				if (logger.isDebugEnabled()) {
					logger.debug("Generate EC Public Key :: Success");
				}
			}
		}

		catch (JsonParseException ex) {
			// JsonParseException and JsonMappingException both extend IOException, so they must be
			// caught before the IOException clause.
			errorMsg = "JsonParseException while converting pubKey json to param map :: " + ex.getMessage();
			logger.error(errorMsg);
			throw new JwtTokenException(ex);
		} catch (JsonMappingException ex) {
			errorMsg = "JsonMappingException while converting pubKey json to param map :: " + ex.getMessage();
			logger.error(errorMsg);
			throw new JwtTokenException(errorMsg, ex);
		} catch (IOException ex) {
			errorMsg = "IOException while converting pubKey json to param map :: " + ex.getMessage();
			logger.error(errorMsg);
			throw new JwtTokenException(errorMsg, ex);
		} catch (JoseException ex) {
			errorMsg = "JoseException while creating EllipticCurveJsonWebKey from the param map :: " + ex.getMessage();
			logger.error(errorMsg);
			throw new JwtTokenException(errorMsg, ex);
		}

		return (ecPublicKey);

	} // of toECPubKey

	/**
	 * Generates a new P-256 key pair on each call and returns {"kid", "jwk" with the private key,
	 * "pbk" public only}, the shape getSignedJwt expects. Returns null for an empty or null keyId.
	 */
	public JSONObject generateEcKeyPair(String keyId) throws JoseException {

		JSONObject jsonEcKeyPair = null;

		if (StringUtils.isNotEmpty(keyId)) {

			EllipticCurveJsonWebKey ecJsonWebKey = EcJwkGenerator.generateJwk(EllipticCurves.P256);

			if (ecJsonWebKey != null) {

				ecJsonWebKey.setKeyId(keyId);
				ecJsonWebKey.setWriteOutPrivateKeyToJson(true);

				jsonEcKeyPair = new JSONObject();
				jsonEcKeyPair.put("kid", keyId);
				jsonEcKeyPair.put("jwk", ecJsonWebKey.toParams(JsonWebKey.OutputControlLevel.INCLUDE_PRIVATE));
				jsonEcKeyPair.put("pbk", ecJsonWebKey.toParams(JsonWebKey.OutputControlLevel.PUBLIC_ONLY));
			}

			else {
				logger.error("Could not generate EC key pair with keyId={}", ForgeFilter.clean(keyId));
			}

		}

		else {
			logger.error("keyId is empty/null, cannot generate EC key pair");
		}

		return (jsonEcKeyPair);
	}

	
	/**
	 * Checks for mandatory JWK entries in given json object
	 * 
	 * @param joJwk
	 * @throws IamMissingMandatoryInputDataException
	 */
	public void checkForMissingJwkEntries(JSONObject joJwk) throws IamMissingMandatoryInputDataException {

		// Only the public EC members are required; the private "d" is not checked here.
		String[] jwkMandatoryEntries = {"kty", "crv", "x", "y"};
		JsonUtils jsonUtils = new JsonUtils();
		jsonUtils.checkForMissingEntries(joJwk, jwkMandatoryEntries);

	} // of checkForMissingJwkEntries

}
