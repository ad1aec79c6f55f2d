/*
 * Obtains OAuth2 access tokens from a configured token endpoint for the client-credentials,
 * refresh-token and authorization-code grants, and caches two kinds of tokens. Every grant goes
 * through getAccessTokenObject. It posts grant_type in the form body, puts realm and any other
 * grant parameters in the query string, authenticates with HTTP Basic using the decrypted secret,
 * and adds issuedAt and expiresAt (epoch milliseconds) to the parsed JSON reply.
 * Client-credentials tokens sit in a static map keyed by client, secret and realm, and are reused
 * until they come within expireBuffer of expiresAt. A separate admin token built from configured
 * credentials lives in static fields and is renewed once its computed expiry passes.
 */
package com.ellelin.dmp.core.security.utils.oauth2;

import com.ellelin.dmp.core.security.metrics.MetricsCollector;
import com.ellelin.dmp.core.security.metrics.MetricsFactory;
import com.ellelin.dmp.core.security.utils.ConfigurationUtil;
import com.ellelin.dmp.core.security.utils.HttpUtils;
import com.ellelin.dmp.core.security.utils.IamEncryptionUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The token cache, the admin token and the metrics collector are static fields, so every instance
 * shares them whatever its oauthUrl.
 */
public class IamOAuth2Utils {
	
	private static final Logger logger = LoggerFactory.getLogger(IamOAuth2Utils.class);
	
	// Delimiter used to build the token cache keys
	private static final String CACHE_KEY_DELIMITER = ":";
	
	// Map to hold OAuth tokens
	private static final Map<String, JSONObject> tokenCacheMap = new ConcurrentHashMap<String, JSONObject>();
	
	// Specify a "buffer" period for cached tokens. If a token expires within this time, it should not be used.
	private static final int expireBuffer = 300;	// In seconds
		
	/**
	 * Maps each grant to the grant_type value sent in the request body; value() also appears in
	 * metrics counter names and error messages.
	 */
	private	enum	GrantType
	{
		AUTHORIZATION_CODE("authorization_code"),
		CLIENT_CREDENTIALS("client_credentials"),
		PASSWORD("password"),
		REFRESH_TOKEN("refresh_token");
		
		private String type;
		
		private GrantType(final String type) { this.type = type; }
		public String value() { return type; }
	}
	
	/**
	 * Source of every init parameter read here: endpoint, token path, admin credentials, refresh
	 * lead time and METRICS_CLASS.
	 */
	ConfigurationUtil configurationUtil = ConfigurationUtil.getInstance();
	public static final String REALM = "REALM";
	
	/**
	 * Created on first use through getMetricsCollector and then reused by every later token
	 * request.
	 */
	private static MetricsCollector metricsCollector = null;
	
	/**
	 * Joined with the impl package prefix and the suffix Collector to form the first metrics class
	 * name tried.
	 */
	private static final String codahaleMetricsClassName = "CodahaleMetrics";

	/**
	 * Admin token in URL-safe Base64 form without padding, as returned by getOAuthAdminToken; null
	 * until the first successful fetch.
	 */
	private static String encodedAccessToken = null;

	/**
	 * Point in time after which getOAuthAdminToken fetches a new admin token; written by
	 * getNewAdminAccessToken together with encodedAccessToken.
	 */
	private static Date adminAccessTokenExpiryTime = null;
	private static HttpUtils httpUtils = new HttpUtils();
	
	// OAuth2 server URL; when null, OPEN_AM_OAUTH_URL is read from the configuration
	private String oauthUrl;
	
	public IamOAuth2Utils() {
	}
	
	/**
	 * A non-blank oauthUrl overrides OPEN_AM_OAUTH_URL for token requests made by this instance; a
	 * blank one falls back to the configuration.
	 */
	public IamOAuth2Utils(String oauthUrl) {
		this.oauthUrl = oauthUrl;
	}
	
	/**
	 * Returns the stored admin token, fetching a new one first when none exists yet or the stored
	 * expiry has passed. A failed fetch propagates its exception and keeps the earlier values.
	 */
	public synchronized String getOAuthAdminToken() throws Exception {
		if (encodedAccessToken == null) {
			getNewAdminAccessToken();
		}
		
		// The first-call fetch above has already set adminAccessTokenExpiryTime, so after() never
		// receives null here.
		Date currentTimeStamp = new Date();
		if (currentTimeStamp.after(adminAccessTokenExpiryTime)) {
			getNewAdminAccessToken();
		}
		return encodedAccessToken;
	}

	/**
	 * Fetches a client-credentials token for the root realm "/" with ADMIN_CLIENT_ID and
	 * ADMIN_CLIENT_SECRET. The configured secret passes through decryptDigest inside
	 * getAccessTokenObject, as any caller's secret does. For example, expires_in 1800 with the
	 * default lead of 300 gives an expiry 1500 seconds from now.
	 */
	void getNewAdminAccessToken() throws Exception {
		try {
			
			String adminClientID = configurationUtil.getInitParam("ADMIN_CLIENT_ID", "");
			String adminSecret = configurationUtil.getInitParam("ADMIN_CLIENT_SECRET", "");
			if (StringUtils.isBlank(adminSecret)) {
				throw new Exception("Admin client secret must not be null/empty");
			}
			
			String strRefreshATatSecs = configurationUtil.getInitParam("ACCESS_TOKEN_REFRESH_AT_SECONDS","300");
			// A non-numeric setting throws NumberFormatException, which the catch below rewraps.
			long refreshATatSecs = Long.parseLong(strRefreshATatSecs);
			
			JSONObject joAccessToken = getAccessTokenObject("/", adminClientID, adminSecret, null, GrantType.CLIENT_CREDENTIALS);			
			
			String token = joAccessToken.optString("access_token", "");
			// Defaults to 1800 seconds when expires_in is missing
			long expiration = joAccessToken.optLong("expires_in", 1800L);
			// Refresh the token the configured number of seconds before it expires
			expiration = expiration - refreshATatSecs;
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, (int)expiration);
			adminAccessTokenExpiryTime = cal.getTime();
			// The token is converted with the platform default charset before encoding; only this
			// encoded form is kept.
			encodedAccessToken = Base64.encodeBase64URLSafeString(token.getBytes());
		}
		catch(Exception e) {
			if (logger.isDebugEnabled())
				logger.debug("Failed to generate admin access_token::"+e.getMessage(), e);
			// Every failure, including a blank secret, becomes a new Exception carrying only the
			// message; the stack trace is logged at debug level only.
			throw new Exception("Failed to generate ASDLFAKJSD;FALKSDJF;LAKSDJF admin access_token::"+e.getMessage());
		}
	}
	
	/**
	 * Replaces a blank realm with a fixed default realm before the cache lookup, so the cache key
	 * uses that default. Returns only the access_token string, or an empty string when the reply
	 * lacks one.
	 */
	public String	getClientAccessToken(String realm, final String clientId, final String clientSecret) throws Exception
	{		
		String	clientAccessToken =	"";
		if (StringUtils.isBlank(realm))	realm = "/FicoAnalyticCloud";
		JSONObject joAccessToken = getAccessTokenForGrantTypeClientCredentials(realm, clientId, clientSecret);
		clientAccessToken = joAccessToken.optString("access_token","");
		if (logger.isDebugEnabled())
			logger.debug("ClientAccessToken successfully generated: " + clientAccessToken);
		return clientAccessToken;
	}
	
	
	/**
	 * Performs one token request without caching. clientSecret must be in the form decryptDigest
	 * accepts. queryParams may be null; otherwise its entries must be URL-encoded name=value
	 * pairs. Any status other than 200 raises an exception, and that includes redirects, because
	 * redirects are not followed. Streams and connection are closed on every path.
	 */
	JSONObject	getAccessTokenObject(String realm, final String clientId, final String clientSecret, final String queryParams[], IamOAuth2Utils.GrantType grantType) throws Exception {
		JSONObject	joAccessToken = null;
		String	openAMOAuthEndpoint	=	"";
		String	openAMOAuthAccessToken	=	"";
		String encodedAuthStr =	"";
		HttpURLConnection uc = null;
		BufferedReader in = null;
		DataOutputStream wr	=	null;
		// Lazily creates the shared collector on the first request.
		if( metricsCollector == null ) {
			metricsCollector = getMetricsCollector();
		}
		metricsCollector.startMetrics();
		metricsCollector.setMetric(MetricsCollector.MetricType.COUNTER, "getAccessTokenObject grant_type::"+grantType.value());
		try {
			// Configuration is read on every call, so changed settings apply to the next request.
			openAMOAuthEndpoint	=	StringUtils.isNotBlank(oauthUrl) ? oauthUrl : configurationUtil.getInitParam("OPEN_AM_OAUTH_URL", "");
			if( StringUtils.isBlank(openAMOAuthEndpoint))
				throw new Exception("Missing configuration for::OPEN_AM_OAUTH_URL");
			
			openAMOAuthAccessToken = configurationUtil.getInitParam("OAUTH_ACCESS_TOKEN", "access_token");
			if (logger.isInfoEnabled()) {
				logger.info("Variable: {} = {}", "OPEN_AM_OAUTH_URL", openAMOAuthEndpoint);
				logger.info("Variable: OAUTH_ACCESS_TOKEN = {}", openAMOAuthAccessToken);
			}
			
			// Decrypting client secret specified by the caller
			String	decryptedClientSecret	=	null;
			decryptedClientSecret	=	IamEncryptionUtil.getInstance().decryptDigest(clientSecret);
			
			// The value validateRealm returns is placed unencoded in the query string.
			realm = configurationUtil.validateRealm(realm);
			if (StringUtils.isBlank(decryptedClientSecret)) {
				String	expMsg	=	"Invalid decrypted client secret for the clientId :: null or empty";
				logger.error(expMsg);
				throw new Exception(expMsg);
			}
			// Basic credentials are clientId:secret in standard Base64, not the URL-safe alphabet
			// used for the admin token.
			encodedAuthStr = Base64.encodeBase64String((clientId+":"+decryptedClientSecret).getBytes());
			 
			if (logger.isDebugEnabled())
				logger.debug("ClientID: "+ clientId);
			
			// Begin building the POST request string
			String tokenPostString = "grant_type="+grantType.value();			
			
			// Joins the endpoint with the OAUTH_ACCESS_TOKEN path via appendUriToUrl; realm then
			// becomes the first query parameter.
			String strOpenAMOAuthAccessTokenUrl	=	httpUtils.appendUriToUrl(openAMOAuthEndpoint, openAMOAuthAccessToken);
			StringBuffer urlStrBuf	=	new StringBuffer(strOpenAMOAuthAccessTokenUrl);
			urlStrBuf.append("?").append("realm").append("=").append(realm);
			
			if (logger.isDebugEnabled())
				logger.debug("GET OpenAM OAuth Access Token Endpoint (without query params)::{}", urlStrBuf.toString());
	        
			// Log lines and error messages use this copy taken before the grant parameters are
			// added, so codes and refresh tokens in the query string stay out of them.
			String strUrlWithoutQueryParams = urlStrBuf.toString();
			// StringUtils.join returns null for a null array, so the client-credentials grant
			// skips the & branch.
			String strQueryPrams = StringUtils.join(queryParams, "&");
			if (StringUtils.isNotBlank(strQueryPrams))
				urlStrBuf.append("&").append(strQueryPrams);
			
			URL	url	=	new URL(urlStrBuf.toString());
			uc = (HttpURLConnection)url.openConnection();

			uc.setRequestProperty("Authorization", "Basic "+ encodedAuthStr);
			uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			uc.setDoOutput(true);
			uc.setDoInput(true);
			uc.setInstanceFollowRedirects(false);
			uc.setRequestMethod("POST");
			uc.setRequestProperty("Content-Length", "" + Integer.toString(tokenPostString.getBytes().length));
			uc.setUseCaches (false);
			if (logger.isInfoEnabled())
				logger.info ("POSTing data = '" + tokenPostString + "' to URL : " + strUrlWithoutQueryParams);
			
			// Counted before the request is sent, so failed requests are counted too.
			metricsCollector.incrementCounter("getAccessTokenObject grant_type::"+grantType.value());
			
			//Send POST request
			wr = new DataOutputStream(uc.getOutputStream());               
			wr.writeBytes(tokenPostString);
			//Collect the HTTP response
			int responseCode = uc.getResponseCode();
			
			// For example, a 302 from the server is not followed and ends up here as an error.
			if( responseCode != HttpURLConnection.HTTP_OK) {
				String	expMsg = "Call to OpenAM (" +strUrlWithoutQueryParams+ ") to generate access token" + 
					" for clientId=" + clientId + ", grant_type=" + grantType.value() +
					" returned non-success Response Code of " + 
					responseCode;

				throw new Exception(expMsg);
			}
			
			StringBuffer response = new StringBuffer();
			in =	new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String inputLine	=	null;
			// readLine drops line breaks, so a multi-line JSON body is joined into one line before
			// parsing.
			while((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}

			//Process the response data to get the access_token
			if (logger.isDebugEnabled())
				logger.debug ("Received response data = " + response);

			// A body that is not a JSON object makes the constructor throw, and the catch below
			// handles it.
			joAccessToken = new JSONObject(response.toString());
			
			// Set time the token was issued at
			long issuedAt = new Date().getTime();
			joAccessToken.put("issuedAt", issuedAt);
			
			// Calculate expires time
			int expiresIn = joAccessToken.optInt("expires_in", 0);
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, expiresIn);
			// For example, with expires_in 3600 expiresAt is about issuedAt plus 3,600,000 ms.
			long expiresAt = cal.getTimeInMillis();
			joAccessToken.put("expiresAt", expiresAt);
			
			if (logger.isDebugEnabled())
				logger.debug("Token was issued at " + issuedAt + " and will expire at " + expiresAt + " (expiresIn=" + expiresIn + ")");
		}
		catch(Exception e) {
			// Logs the error and rethrows the original exception unchanged; the grant methods
			// rewrap it themselves.
			logger.error("Failed to get access_token info as json object::"+e.getMessage());
			// re-throwing the same exception
			throw e;
		}
		finally {
			IOUtils.closeQuietly(wr);
			IOUtils.closeQuietly(in);
			if (uc != null) {
				uc.disconnect();
			}
		}
		if (logger.isInfoEnabled())
			logger.info("New access_token received for the client{{}}",clientId);
		return	joAccessToken;
	}
		
	
	/**
	 * Returns a cached token for the exact clientId, clientSecret and realm strings, or fetches
	 * and caches a new one. For example, a token with expires_in 3600 is reused for about 3300
	 * seconds, because an entry is dropped once now plus expireBuffer (300 s) reaches its
	 * expiresAt. Concurrent misses on one key each fetch a token, and the later put replaces the
	 * earlier one.
	 */
	public JSONObject	getAccessTokenForGrantTypeClientCredentials(final String realm, final String clientId, final String clientSecret) throws Exception
	{
		JSONObject	clientAccessToken	=	null;
		
		// The key uses realm as passed, before any validation; a null part becomes the text null.
		String tokenCacheKey = new StringBuilder(clientId).append(CACHE_KEY_DELIMITER).append(clientSecret).append(CACHE_KEY_DELIMITER).append(realm).toString();
		clientAccessToken = tokenCacheMap.get(tokenCacheKey);
		
		boolean foundInCache = false;
		if (clientAccessToken != null) {
			// optLong gives 0 when expiresAt is absent, and that always fails the check below.
			long expiresAt = clientAccessToken.optLong("expiresAt");
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, expireBuffer);

			if (cal.getTimeInMillis() >= expiresAt)
				// If this token will expire within the buffer time, remove it from the cache
				tokenCacheMap.remove(tokenCacheKey);
			else
				foundInCache = true;
		}
		
		if (!foundInCache) {
			clientAccessToken = getAccessTokenForGrantTypeClientCredentialsFromOAuth2Server(realm, clientId, clientSecret);
			// The fetch method throws rather than return null, so a failure propagates and nothing
			// is cached.
			if( clientAccessToken != null ) {
				tokenCacheMap.put(tokenCacheKey, clientAccessToken);
			}
		}
		
		return clientAccessToken;
	}
	
	/**
	 * Works like getClientAccessToken but always asks the server and leaves the cache untouched.
	 */
	public String	getAccessTokenForGrantTypeClientCredentialsForEveryCall(String realm, final String clientId, final String clientSecret) throws Exception
	{
		if (StringUtils.isBlank(realm))
			realm = "/FicoAnalyticCloud";
		JSONObject joAccessToken = getAccessTokenForGrantTypeClientCredentialsFromOAuth2Server(realm, clientId, clientSecret);
		String	clientAccessToken	=	joAccessToken.optString("access_token", "");
		return clientAccessToken;
	}
	
	/**
	 * Checks clientId and clientSecret, then delegates to getAccessTokenObject without query
	 * parameters. Blank arguments, transport errors and bad replies all come back as one new
	 * Exception. Its message holds the grant type, the client id and the cause's message.
	 */
	public JSONObject	getAccessTokenForGrantTypeClientCredentialsFromOAuth2Server(final String realm, final String clientId, final String clientSecret) throws Exception
	{
		GrantType	grantType	=	GrantType.CLIENT_CREDENTIALS;
		JSONObject	joAccessToken	=	null;
		JSONObject	joForDebugLog	=	new JSONObject();
		List<String>	lstBlankParams	=	new ArrayList<String>();
		
		try {
			if(StringUtils.isBlank(clientId))
				lstBlankParams.add("clientId");
			if(StringUtils.isBlank(clientSecret))
				lstBlankParams.add("clientSecret");
			if( !lstBlankParams.isEmpty())
				throw new Exception("Missing arguments::"+lstBlankParams.toString());
			joForDebugLog.put("grantType", grantType);
			joForDebugLog.put("clientId", clientId);
			if (logger.isDebugEnabled())
				logger.debug("Getting access_token for the input::{}",	joForDebugLog.toString());
			
			
			joAccessToken	=	getAccessTokenObject(realm, clientId,clientSecret, null, grantType);
			if (joAccessToken == null) {
				throw new Exception("Received null access_token object.");
			}
			if (logger.isInfoEnabled())
				logger.info("Received access_token for the input ({})",	joForDebugLog);
			
			return	joAccessToken;
		}
		catch (Exception ex) {
			String	expMsg	=	"Exception while getting access_token for the input ("+joForDebugLog.toString()+")::"+ex.getMessage();
			logger.error(expMsg);
			if( logger.isDebugEnabled())
				logger.debug("", ex);
			throw new	Exception(expMsg);
		}
	}
	
	
	/**
	 * Sends the refresh token, URL-encoded, as a refresh_token query parameter, with
	 * grant_type=refresh_token in the body. The token is masked in log lines and error messages.
	 * Errors are rewrapped as in the other grant methods.
	 */
	public JSONObject	getAccessTokenForGrantTypeRefreshToken(final String realm, final String clientId, final String clientSecret, final String refreshToken) throws Exception
	{
		IamOAuth2Utils.GrantType	grantType	=	GrantType.REFRESH_TOKEN;
		JSONObject	joAccessToken	=	null;
		JSONObject	joForDebugLog	=	new JSONObject();
		List<String>	lstBlankParams	=	new ArrayList<String>();
		
		try {
			if(StringUtils.isBlank(clientId))
				lstBlankParams.add("clientId");
			if(StringUtils.isBlank(clientSecret))
				lstBlankParams.add("clientSecret");
			if(StringUtils.isBlank(refreshToken))
				lstBlankParams.add("refreshToken");
			if( !lstBlankParams.isEmpty())
				throw new Exception("Missing arguments::"+lstBlankParams.toString());
			joForDebugLog.put("grantType", grantType);
			joForDebugLog.put("clientId", clientId);
			joForDebugLog.put("refreshToken", "****");
			if (logger.isDebugEnabled())
				logger.debug("Getting access_token for the input::{}",	joForDebugLog.toString());
			
			final String[]	queryParmsForAccessToken	=	{"refresh_token="+URLEncoder.encode(refreshToken, "UTF-8")};
			
			joAccessToken	=	getAccessTokenObject(realm, clientId,clientSecret, queryParmsForAccessToken, grantType);
			if (null	==	joAccessToken)
				throw new Exception("Received null access_token object.");
			if (logger.isInfoEnabled())
				logger.info("Received access_token for the input ({})",	joForDebugLog);
			
			return	joAccessToken;
		}
		catch (Exception ex) {
			String	expMsg	=	"Exception while getting access_token for the input ("+joForDebugLog.toString()+")::"+ex.getMessage();
			logger.error(expMsg);
			if( logger.isDebugEnabled())
				logger.debug("", ex);
			throw new	Exception(expMsg);
		}
	}
	
	/**
	 * Requires all four arguments. The code and redirect URI are URL-encoded into the code and
	 * redirect_uri query parameters. Errors are rewrapped as in the other grant methods.
	 */
	public JSONObject	getAccessTokenForGrantTypeAuthorizationCode(final String realm, final String clientId, final String clientSecret, final String codeForAuthorization, final String redirectURI) throws Exception
	{
		IamOAuth2Utils.GrantType	grantType	=	GrantType.AUTHORIZATION_CODE;
		JSONObject	joAccessToken	=	null;
		JSONObject	joForDebugLog	=	new JSONObject();
		List<String>	lstBlankParams	=	new ArrayList<String>();
		
		try {
			if(StringUtils.isBlank(clientId))
				lstBlankParams.add("clientId");
			if(StringUtils.isBlank(clientSecret))
				lstBlankParams.add("clientSecret");
			if(StringUtils.isBlank(codeForAuthorization))
				lstBlankParams.add("codeForAuthorization");
			if(StringUtils.isBlank(redirectURI))
				lstBlankParams.add("redirectURI");
			if( !lstBlankParams.isEmpty())
				throw new Exception("Missing arguments::"+lstBlankParams.toString());
			joForDebugLog.put("grantType", grantType);
			joForDebugLog.put("clientId", clientId);
			joForDebugLog.put("codeForAuthorization", codeForAuthorization);
			joForDebugLog.put("redirectURI", redirectURI);

			if (logger.isDebugEnabled())
				logger.debug("Getting access_token for the input::{}",	joForDebugLog.toString());
			
			final String[]	queryParmsForAccessToken	=	{"code="+URLEncoder.encode(codeForAuthorization, "UTF-8"), "redirect_uri="+URLEncoder.encode(redirectURI, "UTF-8")};
			
			joAccessToken	=	getAccessTokenObject(realm, clientId,clientSecret, queryParmsForAccessToken, grantType);
			if (null	==	joAccessToken)
				throw new Exception("Received null access_token object.");
			if (logger.isInfoEnabled())
				logger.info("Received access_token for the input ({})",	joForDebugLog);
			
			return	joAccessToken;
		}
		catch (Exception ex) {
			String	expMsg	=	"Exception while getting access_token for the input ("+joForDebugLog.toString()+")::"+ex.getMessage();
			logger.error(expMsg);
			if( logger.isDebugEnabled())
				logger.debug("", ex);
			throw new	Exception(expMsg);
		}
	}
	
	/**
	 * Returns the existing collector, or resolves one in this order: first the impl-package class
	 * built from codahaleMetricsClassName. If the factory returns null, a class named by
	 * METRICS_CLASS with the same prefix and Collector suffix is tried. When METRICS_CLASS is
	 * empty, the factory's default collector is used instead. For example, METRICS_CLASS=Foo
	 * yields com.ellelin.dmp.core.security.metrics.impl.FooCollector.
	 */
	MetricsCollector	getMetricsCollector()
	{
        String metricsCollectorClassName,metricsParentClassName = "";
        metricsParentClassName = "com.ellelin.dmp.core.security.metrics.impl.";
		if( metricsCollector == null )
		{
			metricsCollectorClassName = new StringBuilder().append(metricsParentClassName).append(codahaleMetricsClassName).append("Collector").toString();

			if (logger.isDebugEnabled())
				logger.debug("metricsCollectorClassName = {}", metricsCollectorClassName);

			metricsCollector = new MetricsFactory().getMetricsCollector(metricsCollectorClassName);
			if (metricsCollector == null) {
				logger.warn("Failed to instantiate metrics class = {}; will look for metrics class name in variable METRICS_CLASS", 
						metricsCollectorClassName);
				
				// See if there is a metrics class name in the configuration
				String metricsClassName = configurationUtil.getInitParam("METRICS_CLASS", "");
				if (StringUtils.isEmpty(metricsClassName)) {
					logger.debug("Variable METRICS_CLASS is not set in environment variables; will create default MetricsCollector");
					
					metricsCollector = new MetricsFactory().getMetricsCollector();	// Creates the default MetricsCollector
				}
				else {
					metricsCollectorClassName = metricsParentClassName + metricsClassName + "Collector";

					if (logger.isDebugEnabled())
						logger.debug("metricsCollectorClassName = {}", metricsCollectorClassName);

					metricsCollector = new MetricsFactory().getMetricsCollector(metricsCollectorClassName);
				}
			}
		}

		return metricsCollector;
	}

}
