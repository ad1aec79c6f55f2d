package com.ellelin.dmp.core.security.utils;

import com.ellelin.dmp.context.web.DMPFilterBase;
import com.ellelin.dmp.core.security.metrics.MetricsCollector;
import com.ellelin.dmp.core.security.metrics.MetricsFactory;
import com.ellelin.dmp.core.security.token.DMPToken;
import com.ellelin.dmp.core.security.token.FicoDMPUserPrincipal;
import com.ellelin.dmp.core.security.token.TokenManager;
import com.ellelin.dmp.core.security.token.TokenValidator;
import com.ellelin.dmp.core.security.token.TokenValidatorException;
import com.ellelin.dmp.core.security.token.TokenValidatorFactoryV1;
import com.ellelin.dmp.core.security.token.io.TokenException;
import com.ellelin.dmp.core.security.token.io.TokenHandler;
import com.ellelin.dmp.manager.model.IamComponentUserRole;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers of the IAM security layer (filters, servlets, tokens and token validators).
 *
 * Settings (read with getInitParam, i.e. through ConfigurationUtil):
 * NOT_PROTECTED_URLS, MAY_AUTHENTICATE_URLS, AUTHENTICATION_ONLY_URLS: comma separated entries METHOD:REGEX or
 * REGEX (any method); REGEX is matched against the path the container resolved (servlet path + path info). Every
 * other URL is protected.
 * DMP_TOKEN_VALIDATOR_CLASS_NAME: the default token validator class (DMPTokenValidator); a scope entry
 * DMP_TOKEN_VALIDATOR_CLASS_NAME:CLASS adds a validator for the token that carries it.
 */
public final class DMPUtils {

	private static final Logger logger = LoggerFactory.getLogger(DMPUtils.class);

	public static final String TOKEN_VALIDATOR_CLASS_NAME_KEY = "DMP_TOKEN_VALIDATOR_CLASS_NAME";
	private static final String DEFAULT_TOKEN_VALIDATOR_CLASS_NAME = "com.ellelin.dmp.core.security.token.DMPTokenValidator";
	private static final String SUPER_ADMIN_SCOPE = "SUPER_ADMIN_METHOD:SUPER_ADMIN_FQDN";
	private static final String ANY_METHOD = "*";

	private static Map<String, List<Pattern>> notProtectedUrlsMap = null;
	private static Map<String, List<Pattern>> mayAuthenticateUrlsMap = null;
	private static Map<String, List<Pattern>> authenticationOnlyUrlsMap = null;
	private static final Map<String, TokenValidator> scopeTokenValidators = new ConcurrentHashMap<>();

	private DMPUtils() {
	}

	/**
	 * Reads the URL maps from the configuration.
	 */
	public static synchronized void init() {
		notProtectedUrlsMap = readUrlMap("NOT_PROTECTED_URLS");
		mayAuthenticateUrlsMap = readUrlMap("MAY_AUTHENTICATE_URLS");
		authenticationOnlyUrlsMap = readUrlMap("AUTHENTICATION_ONLY_URLS");
	}

	public static synchronized void reset() {
		notProtectedUrlsMap = null;
		mayAuthenticateUrlsMap = null;
		authenticationOnlyUrlsMap = null;
		scopeTokenValidators.clear();
	}

	// ------------------------------------------------------------------ configuration

	public static String getInitParam(String key) {
		return ConfigurationUtil.getInstance().getInitParam(key);
	}

	public static String getInitParam(String key, String defaultValue) {
		return ConfigurationUtil.getInstance().getInitParam(key, defaultValue);
	}

	/**
	 * @return the JSON object configured under key, an empty object when there is none
	 */
	public static JSONObject getJsonValue(String key) {
		JSONObject value = ConfigurationUtil.getInstance().getJsonValue(key);
		return value != null ? value : new JSONObject();
	}

	/**
	 * Logs the version details of the pom.properties in the stream; a null stream (file not on the class path) is
	 * only logged.
	 */
	public static void loadPomProperties(InputStream pomProperties, String componentName) throws IOException {
		if (pomProperties == null) {
			logger.info("{}: pom properties not found on the class path", componentName);
			return;
		}
		Properties properties = new Properties();
		properties.load(pomProperties);
		logger.info("{}: groupId={}, artifactId={}, version={}", componentName, properties.getProperty("groupId"),
				properties.getProperty("artifactId"), properties.getProperty("version"));
	}

	/**
	 * @return a new metrics collector of the class named by METRICS_CLASS (short name, e.g. CodahaleMetrics), the
	 *         basic one when it is not set
	 */
	public static MetricsCollector getMetricsCollector() {
		String metricsClassName = getInitParam("METRICS_CLASS", "");
		if (StringUtils.isBlank(metricsClassName)) {
			return new MetricsFactory().getMetricsCollector();
		}
		return new MetricsFactory().getMetricsCollector("com.ellelin.dmp.core.security.metrics.impl." + metricsClassName + "Collector");
	}

	// ------------------------------------------------------------------ URL maps

	private static Map<String, List<Pattern>> readUrlMap(String key) {
		Map<String, List<Pattern>> urlMap = new HashMap<>();
		String urls = getInitParam(key, "");
		for (String url : urls.split(",")) {
			if (StringUtils.isBlank(url)) {
				continue;
			}
			String[] urlSplit = url.trim().split(":", 2);
			String method = urlSplit.length == 2 ? urlSplit[0].trim().toUpperCase(DMPConstants.DEFAULT_LOCALE) : ANY_METHOD;
			String path = urlSplit.length == 2 ? urlSplit[1].trim() : urlSplit[0];
			urlMap.computeIfAbsent(method, m -> new ArrayList<>()).add(Pattern.compile(path));
		}
		logger.debug("{} = {}", key, urlMap);
		return urlMap;
	}

	private static synchronized void loadUrlMaps() {
		if (notProtectedUrlsMap == null) {
			init();
		}
	}

	public static Map<String, List<Pattern>> getNotProtectedUrlsMap(HttpServletRequest request) {
		loadUrlMaps();
		return notProtectedUrlsMap;
	}

	public static Map<String, List<Pattern>> getMayAuthenticateUrlsMap() {
		loadUrlMaps();
		return mayAuthenticateUrlsMap;
	}

	/**
	 * @return true when the request's path (servlet path + path info) matches a pattern of its method or of any method
	 */
	public static boolean isRequestInUrlMap(HttpServletRequest request, Map<String, List<Pattern>> urlMap) {
		if (request == null || urlMap == null || urlMap.isEmpty()) {
			return false;
		}
		String path = DMPFilterBase.getRequestPath(request);
		List<Pattern> patterns = new ArrayList<>(urlMap.getOrDefault(ANY_METHOD, new ArrayList<>()));
		patterns.addAll(urlMap.getOrDefault(request.getMethod().toUpperCase(DMPConstants.DEFAULT_LOCALE), new ArrayList<>()));
		for (Pattern pattern : patterns) {
			if (pattern.matcher(path).matches()) {
				return true;
			}
		}
		return false;
	}

	public static DMPConstants.REQUEST_STATUS getRequestProtectionStatus(HttpServletRequest request) {
		loadUrlMaps();
		DMPConstants.REQUEST_STATUS status = DMPConstants.REQUEST_STATUS.PROTECTED;
		if (isRequestInUrlMap(request, getNotProtectedUrlsMap(request))) {
			status = DMPConstants.REQUEST_STATUS.NOT_PROTECTED;
		} else if (isRequestInUrlMap(request, mayAuthenticateUrlsMap)) {
			status = DMPConstants.REQUEST_STATUS.MAY_AUTHENTICATE;
		} else if (isRequestInUrlMap(request, authenticationOnlyUrlsMap)) {
			status = DMPConstants.REQUEST_STATUS.AUTHENTICATION_ONLY;
		}
		logger.debug("Protection status of {} {} is {}", request.getMethod(), request.getRequestURI(), status);
		return status;
	}

	// ------------------------------------------------------------------ tokens and principals

	private static Map<String, Object> tokenStoreInfo(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> tokenStoreInfo = new HashMap<>();
		tokenStoreInfo.put("httpServletRequest", request);
		tokenStoreInfo.put("httpServletResponse", response);
		return tokenStoreInfo;
	}

	/**
	 * @return the tokens every registered token handler finds in the request
	 */
	public static DMPToken[] getTokensFromRequest(HttpServletRequest request, HttpServletResponse response) {
		return TokenManager.readTokens(tokenStoreInfo(request, response));
	}

	/**
	 * @return the token the named handler finds in the request, null if there is none
	 */
	public static DMPToken getTokenFromRequest(HttpServletRequest request, HttpServletResponse response, String handlerName) {
		TokenHandler handler = TokenManager.getTokenHandler(handlerName);
		if (handler == null) {
			logger.debug("No token handler named {}", handlerName);
			return null;
		}
		try {
			return handler.readToken(tokenStoreInfo(request, response));
		} catch (TokenException e) {
			logger.debug("Could not read the token with handler {}: {}", handlerName, e.getMessage());
			return null;
		}
	}

	public static FicoDMPUserPrincipal getUserPrincipalFromToken(DMPToken token) {
		return token != null ? token.getUserPrincipal() : null;
	}

	/**
	 * @return the IAM tokeninfo of an access (or refresh) token: also an error answer ({error, error_description})
	 *         is returned; null when IAM cannot be reached or does not answer JSON
	 */
	public static JSONObject getOAuthTokenInfo(String token) {
		if (StringUtils.isBlank(token)) {
			return null;
		}
		try {
			String url = getInitParam("OPEN_AM_OAUTH_URL", "") + "/tokeninfo?access_token=" + URLEncoder.encode(token, "UTF-8");
			String response = sendRequest("GET", url);
			return StringUtils.isNotBlank(response) ? new JSONObject(response) : null;
		} catch (Exception e) {
			logger.error("Could not get the tokeninfo from IAM: {}", e.getMessage());
			logger.debug("", e);
			return null;
		}
	}

	/**
	 * @return the IAM tokeninfo of the token (see getOAuthTokenInfo)
	 */
	public static JSONObject getTokenInfo(String token) {
		return getOAuthTokenInfo(token);
	}

	/**
	 * @return true when the access token expires within ACCESS_TOKEN_REFRESH_AT_SECONDS (default 300) of currentDate,
	 *         or its expiration date is not known
	 */
	public static boolean isAccessTokenExpiring(Date expirationDate, Date currentDate) {
		if (expirationDate == null) {
			return true;
		}
		long refreshAtSeconds = Long.parseLong(getInitParam("ACCESS_TOKEN_REFRESH_AT_SECONDS", "300").trim());
		return expirationDate.getTime() - currentDate.getTime() <= refreshAtSeconds * 1000;
	}

	/**
	 * @return true when a scope is the super admin scope or METHOD:FQDN of the request
	 */
	public static boolean isScopeValid(JSONArray scopes, String method, String serverName) {
		if (scopes == null) {
			return false;
		}
		String requestScope = method + ":" + serverName;
		for (int i = 0; i < scopes.length(); i++) {
			String scope = scopes.optString(i, "").trim();
			if (scope.equalsIgnoreCase(SUPER_ADMIN_SCOPE) || scope.equalsIgnoreCase(requestScope)) {
				return true;
			}
		}
		logger.debug("No scope {} in {}", requestScope, scopes);
		return false;
	}

	/**
	 * @return the rest of the last scope that starts with prefix, null if there is none
	 */
	public static String getStringValueFromScopeArray(JSONArray scopes, String prefix) {
		if (scopes == null || prefix == null) {
			return null;
		}
		for (int i = scopes.length() - 1; i >= 0; i--) {
			String scope = scopes.optString(i, "");
			if (scope.startsWith(prefix)) {
				return scope.substring(prefix.length()).trim();
			}
		}
		return null;
	}

	/**
	 * @return the value of the last scope NAME + delimiter + VALUE, null if there is none
	 */
	public static String getStringValueFromScopeArray(JSONArray scopes, String name, String delimiter) {
		return getStringValueFromScopeArray(scopes, name + delimiter);
	}

	// ------------------------------------------------------------------ token validators

	/**
	 * @return a new validator of the class in tokenValidatorMap[DMP_TOKEN_VALIDATOR_CLASS_NAME], initialized with the
	 *         map
	 */
	public static TokenValidator createTokenValidator(Map<String, String> tokenValidatorMap) throws TokenValidatorException {
		String className = tokenValidatorMap.get(TOKEN_VALIDATOR_CLASS_NAME_KEY);
		if (StringUtils.isBlank(className)) {
			throw new TokenValidatorException("Missing " + TOKEN_VALIDATOR_CLASS_NAME_KEY + " in the token validator configuration");
		}
		TokenValidator tokenValidator;
		try {
			tokenValidator = (TokenValidator) Class.forName(className.trim()).newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException e) {
			throw new TokenValidatorException("Could not create the token validator " + className, e);
		}
		tokenValidator.initialize(tokenValidatorMap);
		return tokenValidator;
	}

	/**
	 * @return the default token validator: the class set in DMP_TOKEN_VALIDATOR_CLASS_NAME, DMPTokenValidator if not
	 *         set (one instance, see TokenValidatorFactoryV1)
	 */
	public static TokenValidator getDefTokenValidator() throws TokenValidatorException {
		Map<String, String> tokenValidatorMap = new HashMap<>();
		tokenValidatorMap.put(TOKEN_VALIDATOR_CLASS_NAME_KEY, getInitParam(TOKEN_VALIDATOR_CLASS_NAME_KEY, DEFAULT_TOKEN_VALIDATOR_CLASS_NAME));
		return TokenValidatorFactoryV1.getTokenValidator(tokenValidatorMap);
	}

	/**
	 * @return the validators named by the scopes DMP_TOKEN_VALIDATOR_CLASS_NAME:CLASS (one instance per class)
	 */
	public static List<TokenValidator> getScopeConfigValidators(JSONArray scopes) {
		List<TokenValidator> tokenValidators = new ArrayList<>();
		String prefix = TOKEN_VALIDATOR_CLASS_NAME_KEY + ":";
		for (int i = 0; scopes != null && i < scopes.length(); i++) {
			String scope = scopes.optString(i, "");
			if (!scope.startsWith(prefix)) {
				continue;
			}
			String className = scope.substring(prefix.length()).trim();
			TokenValidator tokenValidator = scopeTokenValidators.get(className);
			if (tokenValidator == null) {
				Map<String, String> tokenValidatorMap = new HashMap<>();
				tokenValidatorMap.put(TOKEN_VALIDATOR_CLASS_NAME_KEY, className);
				try {
					tokenValidator = createTokenValidator(tokenValidatorMap);
					scopeTokenValidators.put(className, tokenValidator);
				} catch (TokenValidatorException e) {
					logger.error("Token validator {} of the scopes not used: {}", className, e.getMessage());
					continue;
				}
			}
			tokenValidators.add(tokenValidator);
		}
		return tokenValidators;
	}

	/**
	 * @return the ALLOW_RESTIRCTIONS setting (comma separated NAME=VALUE entries) as restriction name to allowed
	 *         values
	 */
	public static Map<String, List<String>> getAllowRestrictions() {
		Map<String, List<String>> allowRestrictions = new HashMap<>();
		for (String entry : getInitParam("ALLOW_RESTIRCTIONS", "").split(",")) {
			int idx = entry.indexOf('=');
			if (idx > 0) {
				allowRestrictions.computeIfAbsent(entry.substring(0, idx).trim(), k -> new ArrayList<>()).add(entry.substring(idx + 1).trim());
			}
		}
		return allowRestrictions;
	}

	/**
	 * Asks the DMP manager for the roles of the user on the component:
	 * GET DMP_COMPONENTS_USER_ROLE_URL_PREFIX/{componentId}/users/{uid}/roles[?solutionId=..] with the user's token
	 * as Bearer token, answered by a JSON array of role names.
	 *
	 * @return the IamComponentUserRole names among the answer, empty when there are none or the call fails
	 */
	public static List<String> getUserRolesForComponent(String uid, String componentId, String accessToken, String solutionId) {
		List<String> roles = new ArrayList<>();
		String urlPrefix = getInitParam("DMP_COMPONENTS_USER_ROLE_URL_PREFIX", "");
		if (StringUtils.isBlank(urlPrefix)) {
			logger.warn("DMP_COMPONENTS_USER_ROLE_URL_PREFIX is not set, no component roles for user {}", uid);
			return roles;
		}
		try {
			String url = StringUtils.removeEnd(urlPrefix, "/") + "/" + URLEncoder.encode(componentId, "UTF-8") + "/users/"
					+ URLEncoder.encode(uid, "UTF-8") + "/roles";
			if (StringUtils.isNotBlank(solutionId)) {
				url += "?solutionId=" + URLEncoder.encode(solutionId, "UTF-8");
			}
			JSONArray answer = new JSONArray(sendRequestWithOAuthToken(url, accessToken));
			for (int i = 0; i < answer.length(); i++) {
				IamComponentUserRole role = IamComponentUserRole.create(answer.optString(i, null));
				if (role != null) {
					roles.add(role.getValue());
				}
			}
		} catch (Exception e) {
			logger.error("Could not get the roles of user {} for component {}: {}", uid, componentId, e.getMessage());
			logger.debug("", e);
		}
		return roles;
	}

	// ------------------------------------------------------------------ HTTP

	/**
	 * Sends a request without a body.
	 *
	 * @return the body of the answer (also of an error answer)
	 */
	public static String sendRequest(String method, String url) throws IOException {
		return send(method, url, null);
	}

	/**
	 * Sends a GET with the access token as Bearer token (base64, as DMP endpoints read it).
	 *
	 * @return the body of the answer (also of an error answer)
	 */
	public static String sendRequestWithOAuthToken(String url, String accessToken) throws IOException {
		return send("GET", url, "Bearer " + Base64.encodeBase64String(accessToken.getBytes(StandardCharsets.UTF_8)));
	}

	private static String send(String method, String url, String authorization) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setInstanceFollowRedirects(false);
			if (authorization != null) {
				connection.setRequestProperty("Authorization", authorization);
			}
			int status = connection.getResponseCode();
			logger.debug("{} {} answered {}", method, url, status);
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			return in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Answers a request that did not pass the security filter: 401 when no token authenticated the caller, 403 when
	 * the caller is authenticated but not authorized.
	 */
	public static void sendResponse(HttpServletRequest request, HttpServletResponse response, DMPToken.TokenStoreType tokenStoreType,
			boolean authenticated) throws IOException {
		logger.info("Refusing {} {} (token type {}, authenticated {})", request.getMethod(), request.getRequestURI(), tokenStoreType,
				authenticated);
		if (authenticated) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		} else {
			response.setHeader("WWW-Authenticate", "Bearer");
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		}
	}

	// ------------------------------------------------------------------ cookies and URLs

	/**
	 * @return the value of the first cookie named cookieName, null if there is none
	 */
	public static String getCookieFromRequest(HttpServletRequest request, String cookieName) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null && cookieName != null) {
			for (Cookie cookie : cookies) {
				if (cookieName.equalsIgnoreCase(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Adds a session cookie (path /, domain getCookieDomain(false), HttpOnly, secure unless IS_COOKIE_SECURE is
	 * false).
	 */
	public static void addAttributeToCookieAndPrintLogging(HttpServletResponse response, String cookieName, String cookieValue) {
		Cookie cookie = new Cookie(cookieName, cookieValue);
		cookie.setDomain(getCookieDomain(false));
		cookie.setPath("/");
		cookie.setHttpOnly(true);
		cookie.setSecure(Boolean.parseBoolean(getInitParam("IS_COOKIE_SECURE", "true")));
		cookie.setMaxAge(-1);
		response.addCookie(cookie);
		logger.debug("Adding cookie {}", cookieName);
	}

	/**
	 * @return the cookie domain of the application (from DMP_APP_DNS, see getCookieDomainWithoutDot), with a leading
	 *         dot if withDot; empty when DMP_APP_DNS is not set
	 */
	public static String getCookieDomain(boolean withDot) {
		String domain = getCookieDomainWithoutDot(getInitParam("DMP_APP_DNS", ""));
		if (StringUtils.isBlank(domain)) {
			return "";
		}
		return withDot ? "." + domain : domain;
	}

	/**
	 * @return the parent domain of the host name (app.dev.example gives dev.example); a two part name or an IP
	 *         address is returned as it is
	 */
	public static String getCookieDomainWithoutDot(String serverName) {
		if (StringUtils.isBlank(serverName)) {
			return "";
		}
		String host = StringUtils.removeStart(serverName.trim(), ".");
		if (host.matches("[0-9.]+|\\[.*\\]") || StringUtils.countMatches(host, '.') < 2) {
			return host;
		}
		return host.substring(host.indexOf('.') + 1);
	}

	/**
	 * @return the DMP URL users are sent to (RETURN_TO_URL)
	 */
	public static String getDmpUrl(HttpServletRequest request) {
		return getInitParam("RETURN_TO_URL", "https://app.dev.example/fusion");
	}

	/**
	 * @return the URL of the request without its query string
	 */
	public static String getRedirectUrl(HttpServletRequest request) {
		return request.getRequestURL().toString();
	}

	/**
	 * @return the decoded parameters of a query string, in their order
	 */
	public static Map<String, String> getQueryParameters(String queryString) {
		Map<String, String> parameters = new LinkedHashMap<>();
		if (StringUtils.isBlank(queryString)) {
			return parameters;
		}
		for (String pair : queryString.split("&")) {
			int idx = pair.indexOf('=');
			try {
				String name = URLDecoder.decode(idx < 0 ? pair : pair.substring(0, idx), "UTF-8");
				if (!name.isEmpty()) {
					parameters.put(name, idx < 0 ? "" : URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
				}
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				logger.debug("Skipping query parameter {}: {}", pair, e.getMessage());
			}
		}
		return parameters;
	}

	public static String toSafeHtml(String value) {
		return value == null ? null : StringEscapeUtils.escapeHtml4(value);
	}

	/**
	 * @return ?NAME=VALUE&... of the parameters (plus access_token when APPEND_ACCESS_TOKEN is true), "" when there
	 *         are none
	 */
	public static String generateGetParameterString(Map<String, String> parameters, String accessToken) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : withAccessToken(parameters, accessToken).entrySet()) {
				query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(StringEscapeUtils.unescapeHtml4(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage());
		}
		return query.toString();
	}

	/**
	 * @return hidden form inputs of the parameters (plus access_token when APPEND_ACCESS_TOKEN is true)
	 */
	public static String generatePostParameterString(Map<String, String> parameters, String accessToken) {
		StringBuilder inputs = new StringBuilder();
		for (Map.Entry<String, String> entry : withAccessToken(parameters, accessToken).entrySet()) {
			inputs.append("<input type=\"hidden\" name=\"").append(entry.getKey()).append("\" value=\"").append(entry.getValue())
					.append("\"/>");
		}
		return inputs.toString();
	}

	private static Map<String, String> withAccessToken(Map<String, String> parameters, String accessToken) {
		Map<String, String> all = new LinkedHashMap<>();
		if (parameters != null) {
			all.putAll(parameters);
		}
		if (StringUtils.isNotBlank(accessToken) && Boolean.parseBoolean(getInitParam("APPEND_ACCESS_TOKEN", "false"))) {
			all.put("access_token", accessToken);
		}
		return all;
	}

	/**
	 * @return the date as UTC text (see ConversionUtil)
	 */
	public static String convertDatetoUtc(Date date) {
		return ConversionUtil.getInstance().convertDatetoUtc(date);
	}
}
