/*
 * Authenticates HTTP requests with an OAuth2 authorization-code flow against an IAM server,
 * keeping the login state in an IamSession. doFilter sorts each request into three kinds: a
 * not-protected URL passes straight through, a "may authenticate" URL passes through wrapped with
 * the stored principal if one exists, and any other URL must have a logged-in session. For those,
 * the session's SESSION_STATE decides the path. With no state, the filter uses tokens from a
 * restriction cookie or exchanges a code. When LOGGED_IN, it refreshes an expiring access token.
 * In any other state, it exchanges the returned code. Token results go through
 * addTokenInfoToSession, which fills the session attributes that filterChainResponse later reads
 * to check scope. setStateAndStartGrantFlow saves the request and answers with a 307 redirect to
 * the authorization endpoint.
 */
package com.ellelin.dmp.core.security.filter;

import com.ellelin.dmp.security.log.ForgeFilter;
import com.ellelin.dmp.core.security.session.IamSession;
import com.ellelin.dmp.core.security.sso.SsoService;
import com.ellelin.dmp.core.security.startup.IamSecurityLayer;
import com.ellelin.dmp.core.security.token.DMPToken;
import com.ellelin.dmp.core.security.token.FicoDMPUserPrincipal;
import com.ellelin.dmp.core.security.token.TokenManager;
import com.ellelin.dmp.core.security.utils.DMPUtils;
import com.ellelin.dmp.security.XssUtils;
import com.ellelin.dmp.core.security.utils.oauth2.IamOAuth2Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMPAuthenticationFilter implements Filter {
	
	private static final Logger logger = LoggerFactory.getLogger(DMPAuthenticationFilter.class);
	/**
	 * Token handler name read from AUTH_TOKEN_HANDLER in init and passed to
	 * TokenManager.createToken whenever tokens are stored; being static, the last filter instance
	 * to run init sets it for every instance.
	 */
	private static String tokenHandlerName = "";
	
	/**
	 * Set in init from SsoService.getInstance; supplies the login URL prefix that getRedirectUrl
	 * puts in front of the authorization server URL.
	 */
	protected static SsoService ssoService = null;

	protected static final String REALM_KEY = "REALM";
	
	/**
	 * Static XSS helper assigned in init; doFilter calls it without a null check, so init must run
	 * before the first request, while getAllHeaders creates it lazily if it is still null.
	 */
	private static XssUtils xssUtils = null;
	

	public DMPAuthenticationFilter() {
	}
	
	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;

		if(logger.isDebugEnabled()){
			String url = getUrl(request);
			logger.debug("Requested url is " + url);
		}
		
		// The session is fetched before dispatch because the "may authenticate" branch and the
		// protected branch both read attributes from it.
		IamSession session = IamSession.getInstance(request, response);
		
		// The not-protected map is tested first, so a URL present in both maps is passed through
		// without any principal.
		if(DMPUtils.isRequestInUrlMap(request, DMPUtils.getNotProtectedUrlsMap(request))){
			
			logger.debug("Url is not protected.");
			
			chain.doFilter(req, res);
			
		} else if(DMPUtils.isRequestInUrlMap(request, DMPUtils.getMayAuthenticateUrlsMap())){
			
			logger.debug("Url is a May Authenticate endpoint");
			
			// A principal exists only after addTokenInfoToSession has completed a token-info
			// lookup, so a half-finished login leaves these requests unwrapped.
			FicoDMPUserPrincipal fdup = (FicoDMPUserPrincipal) session.getAttribute("SESSION_USER_PRINCIPAL");
			
			if(fdup != null){
				logger.debug("User principal will be set on May Authenticate request");
				chain.doFilter(new FicoUserPrincipalRequestWrapper(request, fdup), res);
			} else{
				logger.debug("User principal will not be set on May Authenticate request because user is not logged in");
				chain.doFilter(req, res);
			}
			
		} else {
		
			// session will be null if this is the authorization request from IAM; else it will not
			String sessionState = (String) session.getAttribute("SESSION_STATE");
			
			if(sessionState == null){
				
				boolean stopLoginFlow = false;
				
				logger.debug("Session state is null");
				
				DMPToken.TokenStoreType tokenType = null;
				
				// In this branch an absent or blank code means no login is in progress, so the
				// filter either uses stored tokens or starts the grant flow.
				String authCode = xssUtils.stripXSS(request.getParameter("code"));
				
				if(StringUtils.isBlank(authCode)){
					
					logger.info("authCode parameter {} cannot be empty/null", "code");
					
					// Check if the restriction cookie exists
					String cookieValue = DMPUtils.getCookieFromRequest(request, "dmp_restriction");
					
					// See if there are tokens in the request
					if(StringUtils.isNotBlank(cookieValue)){
						
						// Reached only when the dmp_restriction cookie is non-blank; a null or
						// empty token array leaves stopLoginFlow false, so the request goes on to
						// the scope check with whatever the session already holds.
						DMPToken[] tokensList = DMPUtils.getTokensFromRequest(request, response);
						
						FicoDMPUserPrincipal ficoDmpUserPrincipal = null;
						String token = null;
						if( null != tokensList && tokensList.length > 0 ){
							// Get token type in the first token
							tokenType = tokensList[0].getTokenStoreType();
							// Tokens are tried in order and the loop breaks at the first one that
							// yields a principal; each token that fails restarts the grant flow
							// and overwrites the saved state and redirect.
							for( int index = 0; index < tokensList.length; ++index ){
								token = tokensList[index].getAccessToken();
								if( logger.isDebugEnabled() ){
									logger.debug("origToken from request :" + token );						
								}
								// Validate the token and get user principle
								ficoDmpUserPrincipal = DMPUtils.getUserPrincipalFromToken(tokensList[index]);
								
								if( logger.isDebugEnabled() ){
									logger.debug("Fico principal from request : :" + ficoDmpUserPrincipal );						
								}
								
								if( ficoDmpUserPrincipal != null ){
									JSONObject json = ficoDmpUserPrincipal.getUserInfo();
									
									Date currentDate = new Date();
									// The token values and the current time are copied into the
									// user-info JSON so that addTokenInfoToSession computes the
									// expiry from now. For example, issuedAt 1,000,000 with
									// expires_in 60 gives 1,060,000 ms.
									json.put( "access_token", tokensList[index].getAccessToken());
									json.put( "refresh_token", tokensList[index].getRefreshToken());
									json.put( "issuedAt", currentDate.getTime());
									addTokenInfoToSession(response, session, json );
									break;
									
								}
								else{
									stopLoginFlow = setStateAndStartGrantFlow(request, response, session);
								}
							}
						}
						
					}else{
						// No cookie and no code means nothing can authenticate the request, so it
						// is redirected to log in.
						stopLoginFlow = setStateAndStartGrantFlow(request, response, session);
					}
				}else{
					// there is a code, so exchange it for a token
					
					stopLoginFlow = getTokenFromAuthCode(request, response, session, stopLoginFlow, authCode);
					
				}
				
				if( logger.isDebugEnabled() ){
					logger.debug("stopLoginFlow from request stopLoginFlow  :" + stopLoginFlow);						
				}
				// When true, setStateAndStartGrantFlow has already set the response, so the chain
				// must not run.
				if(!stopLoginFlow){
					filterChainResponse(res, chain, request, response, session);
				} else {
					if( logger.isDebugEnabled() ){
						logger.debug("stopLoginFlow=true");						
					}
				}
			} else {
				logger.debug("Session state = {}", sessionState);
			
				boolean stopLoginFlow = false;
				
				// Only the exact string LOGGED_IN, as written by addTokenInfoToSession, takes the
				// refresh path; any other non-null state, such as the "IP" set before a redirect,
				// goes to the code-exchange branch.
				if(sessionState.equals("LOGGED_IN")) {
					
					String accessToken = (String) session.getAttribute("SESSION_ACCESS_TOKEN");
					Date accessTokenExpiresDate = (Date) session.getAttribute("SESSION_EXPIRES_IN_DATE");
					
					Date currentDate = new Date();
					
					logger.debug("Checking if access token {} is expired...", accessToken);

					// If the access token is not expiring, nothing else is checked here and the
					// request goes straight to the scope check.
					if(DMPUtils.isAccessTokenExpiring(accessTokenExpiresDate, currentDate)){
					
						logger.debug("Access token has expired or expires soon at {}; current time is {}",
								accessTokenExpiresDate.toString(), currentDate.toString());
						
						String refreshToken = (String) session.getAttribute("SESSION_REFRESH_TOKEN");
						Date refreshTokenExpiresDate = (Date) session.getAttribute("SESSION_REFRESH_EXPIRES_IN_DATE");
						
						logger.debug("Checking if refresh token {} is expired...", refreshToken);

						// A refresh token still valid at the current time gets a new access token
						// without a round trip to the login page; otherwise the user is sent
						// through the grant flow again.
						if(refreshTokenExpiresDate.after(currentDate)) {
							
							logger.debug("Refresh token not expired; expires at {}; current time is {}",
									refreshTokenExpiresDate.toString(), currentDate.toString());
							   
							try {
								// remove the previous access token from session and add the newly generated one
								JSONObject t = getTokenFromRefreshToken(refreshToken);

								// A null result from the refresh grant restarts the grant flow,
								// which returns true and ends this request with the redirect.
								if(t == null){
									
									logger.warn("Access token from refresh token is null, session is no longer valid");

									stopLoginFlow = setStateAndStartGrantFlow(request, response, session);
									
								} else {
									logger.debug("Adding token info to session");
									// The refresh token that was used is written into the response
									// JSON, replacing any refresh_token it carried, so
									// addTokenInfoToSession keeps storing that same token.
									t.put( "refresh_token", refreshToken);
									addTokenInfoToSession(response, session, t);
								}
	
							} catch (Exception e) {
								// If the refresh throws, stopLoginFlow stays false, so the request
								// still continues with the session values set by the earlier
								// login.
								logger.error(e.getMessage());
								if(logger.isDebugEnabled()){
									logger.debug("Exception = {}", e);
								}
							}
							
						} else {
							
							logger.debug("Refresh token expired {}; current time {}",
									refreshTokenExpiresDate.toString(), currentDate.toString());
	
							stopLoginFlow = setStateAndStartGrantFlow(request, response, session);
						}
					} else {
						
						logger.debug("Access token not expired; expires at {}; current time is {}",
								accessTokenExpiresDate.toString(), currentDate.toString());

					}
				} 
				else {
					
					// Reached when the state is set but not LOGGED_IN, normally on the callback
					// after the redirect, where the server appends the code parameter.
					String authCode = xssUtils.stripXSS(request.getParameter("code"));
					
					if(StringUtils.isBlank(authCode)){
						logger.warn("authCode parameter {} cannot be empty/null", "code");
					} else {
						logger.debug("authCode parameter {} = {}", "code", authCode);
					}
					
					// A blank code here restarts the grant flow, which overwrites the saved
					// parameters and headers with this request's own.
					if(authCode == null || authCode.trim().length() == 0){
						
						stopLoginFlow = setStateAndStartGrantFlow(request, response, session);

					} else {
						
						try {
							JSONObject t = getTokenFromCode(authCode);
							if(t == null){
								logger.error("Access token is null");
								// Unlike getTokenFromAuthCode, a null token here stops the request
								// without setting a redirect or status.
								stopLoginFlow = true;
							} else {
								logger.debug("Adding token info to session");
								addTokenInfoToSession(response, session, t);
							}
						} catch (Exception e) {
							logger.error(e.getMessage());
							if(logger.isDebugEnabled()){
								logger.debug("Exception = {}", e);
							}
						}
					}
				}
				
				// If stopLoginFlow true, redirection to IAM happens so just return
				// If false, continue with filter chain
				if(!stopLoginFlow){
					// The caller reaches this only after a token was stored, or after a failure
					// that left stopLoginFlow false.
					filterChainResponse(res, chain, request, response, session);
				} else {
					logger.debug("stopLoginFlow=true");
				}
			}
		}
	}

	/**
	 * Method to get the token using the auth code
	 * @param request
	 * @param response
	 * @param session
	 * @param stopLoginFlow
	 * @param authCode
	 */
	private boolean getTokenFromAuthCode(HttpServletRequest request, HttpServletResponse response, IamSession session, boolean stopLoginFlow,
			String authCode) {
		// Returns the caller's stopLoginFlow unchanged unless the exchange yields null, in which
		// case the grant flow's result of true is returned; an exception is logged and also
		// returns the value passed in.
		try {
			JSONObject t = getTokenFromCode(authCode);
			
			if(t == null){
				logger.error("Access token is null");
				stopLoginFlow = setStateAndStartGrantFlow(request, response, session);
			} else {
				logger.debug("Adding token info to session");
				addTokenInfoToSession(response, session, t);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			if(logger.isDebugEnabled()){
				logger.debug("Exception = {}", e);
			}
		}
		return stopLoginFlow;
	}

	/**
	 * Filter chain handler
	 * @param res
	 * @param chain
	 * @param request
	 * @param response
	 * @param session
	 * @throws IOException
	 * @throws ServletException
	 */
	private void filterChainResponse(ServletResponse res, FilterChain chain, HttpServletRequest request,
			HttpServletResponse response, IamSession session) throws IOException, ServletException {
		
		// Stored by addTokenInfoToSession from the token-info response; it is null when no login
		// has completed.
		JSONArray scopes = (JSONArray) session.getAttribute("SESSION_SCOPE");
		
		// The parameters and headers saved before the redirect are removed on first read, so only
		// the first request after login consumes them; with nothing saved, the current request's
		// values are used.
		Map paramMap = (Map) getAndDeleteAttributeFromSession(session, "SESSION_PARAMETERS", request.getParameterMap());
		
		if(logger.isDebugEnabled()){
			logger.debug("Param map = {}", paramMap.toString());
		}
		
		Map headerMap = (Map) getAndDeleteAttributeFromSession(session, "SESSION_HEADERS", getAllHeaders(request));
		
		if(logger.isDebugEnabled()){
			logger.debug("Header map = {}", headerMap.toString());
		}
		
		// check scope
		try{
			// A null scope fails the instanceof test and gets a 403. DMPUtils.isScopeValid decides
			// from the HTTP method and server name whether the granted scopes allow this request.
			if(scopes instanceof JSONArray && DMPUtils.isScopeValid(scopes, request.getMethod(), request.getServerName())) {
				
				if(logger.isDebugEnabled()){
					logger.debug("Login successful");
				}
				
				chain.doFilter(new FicoUserPrincipalRequestWrapper(request,
														(FicoDMPUserPrincipal) session.getAttribute("SESSION_USER_PRINCIPAL")), res);

			} else {
				if(logger.isDebugEnabled()){
					logger.debug("scope is not valid, setting response status to {}", Integer.valueOf(403));
				}
				// Only the status is set: no body is written and the chain is not called.
				response.setStatus(403);
			}
		} catch(JSONException e){
			logger.error(e.getMessage());
		}
	}

	/**
	 * Get an attribute from the session, if it exists; if it doesn't exist, return the alternate value
	 * @param session
	 * @param name
	 * @param alternate
	 * @return
	 */
	private Object getAndDeleteAttributeFromSession(IamSession session, String name, Object alternate) {
		
		Object toReturn;
		
		// The attribute is read and then removed, making saved values one-shot; a stored value of
		// null cannot be told apart from a missing one, so the alternate is returned.
		if(session.getAttribute(name) == null){
			logger.debug("Session param {} is null", name);
			toReturn = alternate;
		} else {
			toReturn = session.getAttribute(name);
			session.removeAttribute(name);
			logger.debug("Session param {} is not null; value = {}", name, toReturn.toString());
		}
		
		return toReturn;
	}
	
	/**
	 * Initialize the security layer and load the filter configuration
	 * 
	 * @param config - the filter configuration
	 */
	public synchronized void init(FilterConfig config) throws ServletException {
		// The context path keys the IamSecurityLayer, which is initialized only if it is not
		// already; init is synchronized so that two filter instances starting together do not both
		// run it.
		String contextName = config.getServletContext().getContextPath();

			IamSecurityLayer iamSecurityLayer = new IamSecurityLayer(contextName);
			if(!iamSecurityLayer.isInitialized())
					iamSecurityLayer.initialize();
			
		xssUtils = XssUtils.getInstance();

		logger.debug("Config Variable {}={}", "CLIENT_ID", DMPUtils.getInitParam("CLIENT_ID"));
		// Only report whether the secret is configured, never its value
		logger.debug("Config Variable {} is set = {}", "CLIENT_SECRET", StringUtils.isNotBlank(DMPUtils.getInitParam("CLIENT_SECRET")));
		logger.debug("Config Variable {}={}", "OPEN_AM_OAUTH_URL", DMPUtils.getInitParam("OPEN_AM_OAUTH_URL"));
		logger.debug("Config Variable {}={}", "DEFAULT_REDIRECT_URI", DMPUtils.getInitParam("DEFAULT_REDIRECT_URI"));
		logger.debug("Config Variable {}={}", "USER_PRINCIPAL_ATTRIBUTE", DMPUtils.getInitParam("USER_PRINCIPAL_ATTRIBUTE"));
		logger.debug("Config Variable {}={}", "ENCODE_URL", DMPUtils.getInitParam("ENCODE_URL"));
		logger.debug("Config Variable {}={}", "URL_PREFIX", DMPUtils.getInitParam("URL_PREFIX"));
		logger.debug("Config Variable {}={}", "APPEND_ACCESS_TOKEN", DMPUtils.getInitParam("APPEND_ACCESS_TOKEN"));
		logger.debug("Config Variable {}={}", "ATTRIBUTES_LIST_KEY", DMPUtils.getInitParam("ATTRIBUTES_LIST_KEY"));
		logger.debug("Config Variable {}={}", "ACCESS_TOKEN_COOKIE_NAME", DMPUtils.getInitParam("ACCESS_TOKEN_COOKIE_NAME"));
		logger.debug("Config Variable {}={}", "DMP_APP_DNS", DMPUtils.getInitParam("DMP_APP_DNS"));
		logger.debug("Config Variable {}={}", "IS_COOKIE_SECURE", DMPUtils.getInitParam("IS_COOKIE_SECURE"));
		
		tokenHandlerName = DMPUtils.getInitParam("AUTH_TOKEN_HANDLER");
		logger.debug("Config Variable {}={}", "AUTH_TOKEN_HANDLER", tokenHandlerName);
		
		// Static fields are assigned here, so their values are shared by all instances of this
		// filter class.
		ssoService = SsoService.getInstance();
		
		// Load properties from META-INF
		String pomPropertiesFile = DMPUtils.getInitParam("POM_PROPERTIES_FILTER_FILE", "/META-INF/maven/com.ellelin.dmp.security/filter/pom.properties");
		
		// The resource path defaults to the Maven pom.properties under META-INF unless
		// POM_PROPERTIES_FILTER_FILE overrides it; try-with-resources closes the stream, and a
		// missing resource gives a null stream, which it skips closing.
		try (InputStream resourceAsStream = this.getClass().
				getResourceAsStream(pomPropertiesFile)) {
			DMPUtils.loadPomProperties(resourceAsStream, "DMPAuthenticationFilter");
		} catch (IOException e) {
			logger.error("Error loading pom properties file = {}", e.getMessage());
			
			if(logger.isDebugEnabled()){
				logger.debug("Exception = {}", e);
			}
		}
	}

	@Override
	public void destroy() {
		logger.debug("In destroy");
		// Resets the static security layer, so the next init builds and initializes it again.
		IamSecurityLayer.reset();
	}
	
	/**
	 * Get full url from servlet request 
	 * 
	 * @param req - the servlet request object
	 */
	private String getUrl(HttpServletRequest req) {
		return req.getRequestURL().toString();
	}

	/**
	 * Get all headers from the request
	 * @param request
	 * @return
	 */
	protected Map<String, String> getAllHeaders(HttpServletRequest request) {
		
		// Creates the helper lazily because subclasses or setStateAndStartGrantFlow may call this
		// before init has set it.
		if(xssUtils == null){
			xssUtils = XssUtils.getInstance();
		}
		
		Map<String, String> headersMap = new HashMap<>();
		
		Enumeration<String> headers = request.getHeaderNames();
		while(headers.hasMoreElements()) {
			// The cleaned header name is also used to look up the value, so a name changed by
			// cleaning may look up a different header or none.
			String headerName = xssUtils.cleanXss(headers.nextElement());
			if(headerName != null && headerName.trim().length() > 0){
				String headerValue = xssUtils.cleanXss(request.getHeader(headerName));
				if(headerValue != null && headerValue.trim().length() > 0){ 
					// getHeader returns only the first value of a repeated header; blank names and
					// values are left out of the map.
					headersMap.put(headerName, headerValue);
				}
			}
		}
		return headersMap;
	}
	
	/**
	 * Get the XSS-cleaned authorization_code from query parameter; the parameter is expected in the form ?code=<AUTHORIZATION_CODE>
	 * @param request
	 * @return 
	 */
	private String getAuthCode(HttpServletRequest request) {
		
		String authCode = null;
		// Uses cleanXss, while doFilter reads the same parameter with stripXSS.
		authCode = xssUtils.cleanXss(request.getParameter("code"));
		if(authCode == null || authCode.trim().length() == 0){
			logger.error("authCode parameter {} is null or empty", "code"); 
		} else {
			logger.debug("Returning parameter {} with auth code {}", "code", authCode);
		}
		return authCode;
	}

	protected JSONObject getTokenFromCode(String codeForGrant) throws Exception {
		// Exchanges an authorization code through getToken's non-refresh branch.
		return getToken(codeForGrant, false);
	}
	
	protected JSONObject getTokenFromRefreshToken(String codeForGrant) throws Exception {
		// Exchanges a refresh token through getToken's refresh branch.
		return getToken(codeForGrant, true);
	}

	/**
	 * Get the token given the code (auth or refresh token)
	 * @param codeForGrant
	 * @param isRefresh
	 * @return
	 * @throws Exception
	 */
	protected JSONObject getToken(String codeForGrant, boolean isRefresh) throws Exception {
		
		JSONObject clientAccessToken = null;
		
		IamOAuth2Utils iamOAuth2Utils = new IamOAuth2Utils();
		
		// Get the  client Access details from the filter init param
		String realm = DMPUtils.getInitParam("CLIENT_REALM");
		String clientId = DMPUtils.getInitParam("CLIENT_ID", "");
		String clientSecret = DMPUtils.getInitParam("CLIENT_SECRET", "");
		String redirectURI = DMPUtils.getInitParam("DEFAULT_REDIRECT_URI", "");
		
		// The code grant also sends DEFAULT_REDIRECT_URI, while the refresh grant sends only
		// realm, client id, secret and the token; a null result from either is passed back for the
		// caller to handle.
		if(!isRefresh){
			if (logger.isInfoEnabled()){
				logger.info("Getting access token for the authorization_code::{}", ForgeFilter.clean(codeForGrant));
			}
			clientAccessToken = iamOAuth2Utils.getAccessTokenForGrantTypeAuthorizationCode(realm, clientId, clientSecret, codeForGrant, redirectURI);
		} else {
			if (logger.isInfoEnabled()){
				logger.info("Getting access token for the refresh_token::{}", ForgeFilter.clean(codeForGrant));
			}
			clientAccessToken = iamOAuth2Utils.getAccessTokenForGrantTypeRefreshToken(realm, clientId, clientSecret, codeForGrant);
		}
		return clientAccessToken;
	}

	/**
	 * Sets the state to initial process, saves parameters and headers to be decorated in the filter response,
	 * and sends redirect url
	 * @param request
	 * @param response
	 * @param session
	 */
	private boolean setStateAndStartGrantFlow(HttpServletRequest request,
			HttpServletResponse response, IamSession session) {
		
		logger.debug("Setting state to {}; saving parameters and headers; starting grant flow", "IP");
		// Setting the state before the redirect sends the callback request to doFilter's
		// code-exchange branch instead of the null-state branch.
		addAttributeToSessionAndPrintLogging(session, "SESSION_STATE", "IP");
		// The parameter map is copied into a HashMap so the session holds its own map, separate
		// from the current request.
		addAttributeToSessionAndPrintLogging(session, "SESSION_PARAMETERS", new HashMap<>(request.getParameterMap()));
		addAttributeToSessionAndPrintLogging(session, "SESSION_HEADERS", getAllHeaders(request));
		String clientId = DMPUtils.getInitParam("CLIENT_ID");
		/*
		 * Generate a random UUID for correlating requests and responses
		 * Only using the first 12 hex values to keep this shorter
		 */
		String dmpReqId = "";
		
		// With no CLIENT_ID, no redirect or status is set, but true is still returned, so the
		// request ends with the response as it is.
		if (clientId != null && clientId.trim().length() > 0) { 
			try {
				
				String redirectUri = getRedirectUri();
				
				// A UUID string's first 12 characters are 8 hex digits, a hyphen and 3 hex digits;
				// the value is sent as dmpReqID to correlate this request with its callback.
				dmpReqId = UUID.randomUUID().toString().substring(0, 12);
				logger.debug("dmpReqId = {}", dmpReqId);
				
				if (redirectUri != null && redirectUri.trim().length() > 0) { 
					
					// Only redirect_uri is URL-encoded; client_id and dmpReqID are joined into the
					// query as they are.
					String uri = "/authorize?response_type=code&" + "dmpReqID" + "=" + dmpReqId + "&" + "client_id" + "="  
							+ clientId + "&" + "redirect_uri"  + "=" 
							+ URLEncoder.encode(redirectUri, "UTF-8");
			
					// The server URL is looked up in order: IAM_REDIRECT_URL, then
					// OAUTH_SERVER_URL with a warning, then OPEN_AM_OAUTH_URL. If all three are
					// blank, no redirect is sent.
					String openAmUrl = DMPUtils.getInitParam("IAM_REDIRECT_URL", "");
					if(StringUtils.isBlank(openAmUrl)) {
						openAmUrl = DMPUtils.getInitParam("OAUTH_SERVER_URL", "");
						if(StringUtils.isNotBlank(openAmUrl))
							logger.warn("OAUTH_SERVER_URL is deprecated and replaced by IAM_REDIRECT_URL");
					}
					if(StringUtils.isBlank(openAmUrl))
						openAmUrl = DMPUtils.getInitParam("OPEN_AM_OAUTH_URL", "");
					
					if (openAmUrl != null && openAmUrl.trim().length() > 0) {
						
						try {

							String urlPrefix = ssoService.getLoginUrl(request, response);
							
							String redirectUrl = getRedirectUrl(redirectUri, urlPrefix, openAmUrl, uri, dmpReqId);
							
							if(logger.isDebugEnabled()){
								logger.debug("Sending redirect to {}", redirectUrl);
							}
							
							// The original URL and method are saved so the login callback can
							// return the user to where they started.
							addAttributeToSessionAndPrintLogging(session, "filterRedirectUrl", DMPUtils.getRedirectUrl(request));
							
							addAttributeToSessionAndPrintLogging(session, "filterRequestMethod", request.getMethod());
							
							Map<String, String> filterGetSessionParamsMap = new HashMap<>();
							Map<String, String> filterPostSessionParamsMap = new HashMap<>();
							
							// Query-string keys decide which saved parameters count as GET; every
							// other parameter is treated as POST.
							Map<String, String> queryStringParameters = DMPUtils.getQueryParameters(request.getQueryString());
							
							Map<String, String[]> sessionAttributesMap = (Map<String, String[]>) session.getAttribute("SESSION_PARAMETERS");
							
							String key, v;
							String[] value;
							String safeKey, safeValue;
							
							for (Map.Entry<String, String[]> entry : sessionAttributesMap.entrySet()) {
								key = entry.getKey();
								value = entry.getValue();
								// Only the first value of a multi-valued parameter is kept, and a
								// key or value that toSafeHtml turns empty is left out.
								if(key != null && value != null && value.length > 0){
									v = value[0];
									
									safeKey = DMPUtils.toSafeHtml(key);
									
									if(safeKey != null && safeKey.length() > 0){
										safeValue = DMPUtils.toSafeHtml(v);
										
										if(safeValue != null && safeValue.length() > 0 ){
											
											if(queryStringParameters.containsKey(safeKey)){
												if(logger.isDebugEnabled()){
													logger.debug("Adding session GET param key = {}, value = {} to map", safeKey, safeValue);
												}
												filterGetSessionParamsMap.put(safeKey, safeValue);
											} else {
												if(logger.isDebugEnabled()){
													logger.debug("Adding session POST param key = {},  value = {} to map", safeKey, safeValue);
												}
												filterPostSessionParamsMap.put(safeKey, safeValue);
											}
										}
									}
								}
							}
							
							addAttributeToSessionAndPrintLogging(session, "filterGetSessionParamsMap", filterGetSessionParamsMap);
							addAttributeToSessionAndPrintLogging(session, "filterPostSessionParamsMap", filterPostSessionParamsMap);
							
							// A 307 redirect tells the client to repeat the same method and body
							// at the new location.
							response.setStatus(307);
							response.setHeader("Location", redirectUrl);
		
						} catch (IOException e) {
							logger.error(e.getMessage());
						}
					}
				}
			} catch (UnsupportedEncodingException e){
				logger.error(e.getMessage());
				if(logger.isDebugEnabled()){
					logger.debug("Exeption = {}", e);
				}
			}
		}
		// Every path returns true, so callers always stop the chain after starting the grant flow.
		return true;
	}

	/**
	 * Construct the redirect URL at which IAM can access the OAUTH client
	 * 
	 * @param redirectUri
	 * @param urlPrefix
	 * @param openAmUrl
	 * @param uri
	 * @param dmpReqId
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	protected String getRedirectUrl(String redirectUri, String urlPrefix, String openAmUrl, String uri, String dmpReqId)
			throws UnsupportedEncodingException {
		
		if(logger.isDebugEnabled()){
			logger.debug("DMPAuthenticationFilter.getRedirectUrl(): redirectUri = {}", redirectUri);
			logger.debug("DMPAuthenticationFilter.getRedirectUrl(): urlPrefix = {}", urlPrefix);
			logger.debug("DMPAuthenticationFilter.getRedirectUrl(): openAmUrl = {}", openAmUrl);
			logger.debug("DMPAuthenticationFilter.getRedirectUrl(): uri = {}", uri);
		}
		
		String redirectUrl = "";
		String encodeUrlString = DMPUtils.getInitParam("ENCODE_URL"); 

		// With an empty prefix the result is openAmUrl + uri. With a prefix and ENCODE_URL "true",
		// the combined server URL is URL-encoded after the prefix, so "/" becomes "%2F" and "?"
		// becomes "%3F"; any other ENCODE_URL value joins all three unencoded.
		if (urlPrefix == null || urlPrefix.trim().length() == 0) {
			redirectUrl = openAmUrl + uri;
		} else {
			logger.debug("urlPrefix is set = {}", urlPrefix);
			if (encodeUrlString != null && Boolean.parseBoolean(encodeUrlString)) {
				logger.debug("encodeUrlString is set to true");
				redirectUrl = urlPrefix + URLEncoder.encode(openAmUrl + uri, "UTF-8");
			} else {
				logger.debug("encodeUrlString is not set to true; value = {}", encodeUrlString);
				redirectUrl = urlPrefix + openAmUrl + uri;
			}
		}
		return redirectUrl;
	}

	/**
	 * Parse token from IAM server and add the values to the session
	 * @param response
	 * @param session
	 * @param token
	 * @throws UnsupportedEncodingException
	 */
	private void addTokenInfoToSession(HttpServletResponse response, IamSession session, JSONObject token) throws UnsupportedEncodingException {
		
		if(token == null){
			logger.error("Cannot add token info to session because token is null");
		}
		
		else{
			// optString returns "" for a missing field, so both token strings are never null past
			// this point.
			String access_token = token.optString("access_token", "");
			String refreshToken = token.optString("refresh_token", "");
			// A missing expires_in is treated as one second, and a missing issuedAt as 0, the
			// epoch.
			long expiresIn = token.optLong("expires_in", 1);
			long issuedAt = token.optLong("issuedAt", 0);
			
			Map<String, Object> tokenStoreInfo = new HashMap<>();
			 
			// Create a token with refresh token & access token
			tokenStoreInfo.put("refresh_token", refreshToken);
			tokenStoreInfo.put("access_token", access_token);
			DMPToken dmpToken = TokenManager.createToken(tokenHandlerName, tokenStoreInfo);
			// The response is added after createToken, so only saveToken receives it, along with
			// both tokens.
			tokenStoreInfo.put("httpServletResponse", response);
			if( null != dmpToken ){
				// Save the token through the configured token handler
				dmpToken.saveToken(tokenStoreInfo);
			}
			
			addAttributeToSessionAndPrintLogging(session, "SESSION_ACCESS_TOKEN", access_token);
			addAttributeToSessionAndPrintLogging(session, "SESSION_REFRESH_TOKEN", refreshToken);
			
			// With expires_in 3600 and issuedAt 1,000,000, the expiry is 3,600,000 + 1,000,000 =
			// 4,600,000 ms since the epoch.
			addAttributeToSessionAndPrintLogging(session, "SESSION_EXPIRES_IN_DATE", new Date((expiresIn * 1000) + issuedAt));
			
			// The state becomes LOGGED_IN before the token-info lookup, so if that lookup fails
			// the session stays logged in with no scope or principal.
			addAttributeToSessionAndPrintLogging(session, "SESSION_STATE", "LOGGED_IN");
			
			// The refresh token is preferred for the token-info call; for example, ("A", "") gives
			// "A" and ("A", "R") gives "R".
			String clientToken = getTokenForTokenInfoEndpoint(access_token, refreshToken); 
			
			try {
				
				JSONObject jo = DMPUtils.getTokenInfo(clientToken);
				
				if(jo != null){
					
					// Because refreshToken comes from optString it is never null, so the refresh
					// expiry is set whenever the token-info response has expires_in.
					if(refreshToken != null) {
								
						if(jo.has("expires_in")){
							
							// Get refresh expiry
							long refresh_expires = getRefreshExpires(jo, refreshToken);
							
							addAttributeToSessionAndPrintLogging(session, "SESSION_REFRESH_EXPIRES_IN_DATE", new Date((refresh_expires * 1000) + issuedAt));
							
						}
					}
					

					// Reads back the expiry set above and adds it to the token-info JSON as a UTC
					// string, so the principal carries it.
					String accessTokenExpirationTime = DMPUtils.convertDatetoUtc((Date) session.getAttribute("SESSION_EXPIRES_IN_DATE"));
					
					try{
						jo.put("access_token_expiration_time", accessTokenExpirationTime);
					}catch(JSONException e){
						/*
						 * 	Could put this information in the error{} key of a JSONObject 
						 *  but we're ignoring it at this point. Also, this should not 
						 *  throw an error.
						 */
					}
					
					//add information from the IAM server
					if(access_token != null && access_token.trim().length() > 0)
						jo.put("access_token", access_token);
					
					// This overwrites the token-info expires_in with the access token's lifetime,
					// which was already used above for the refresh expiry.
					if(expiresIn > -1)
						jo.put("expires_in", expiresIn);
					
					if(jo.has("scope")) {
						
						JSONArray ja = null;
						
						// getJSONArray throws JSONException when scope is not an array, so
						// execution jumps to the outer catch and no principal is stored.
						if((ja = jo.getJSONArray("scope")) != null) {
							addAttributeToSessionAndPrintLogging(session, "SESSION_SCOPE", ja);
						} else {
							logger.error("Scope from JSONObject is null");
						}
						
					} else {
						logger.error("No scope data found in JSONObject");
					}

					// The principal is built from the token-info JSON after the access token,
					// expiry and expiration time were added to it.
					FicoDMPUserPrincipal fdup = new FicoDMPUserPrincipal( jo );
					
					if(fdup != null) {
						addAttributeToSessionAndPrintLogging(session, "SESSION_USER_PRINCIPAL", fdup);
					}
				}
				
			} catch (Exception e){
				logger.error(e.getMessage());
			}
		}
	}

	/**
	 * Refresh token should be used if not null or empty, else use access token 
	 * 
	 * @param access_token
	 * @param refreshToken
	 * @return
	 */
	protected String getTokenForTokenInfoEndpoint(String access_token, String refreshToken) {
		// isNotEmpty counts whitespace as content, so a refresh token of " " is still chosen.
		return StringUtils.isNotEmpty(refreshToken) ? refreshToken : access_token;
	}
	
	
	protected long getRefreshExpires(JSONObject tokenJSON, String refreshToken) {
		
		long refresh_expires = -1;
		
		if(tokenJSON != null){
			// optInt reads the value as an int and gives -1 when it is missing; with -1 the stored
			// date is issuedAt minus 1000 ms.
			refresh_expires = tokenJSON.optInt("expires_in", -1);
		} else {
			logger.error("getRefreshExpires(): tokenJSON is null");
		}
		
		return refresh_expires;
		
	}

	/**
	 * Load the redirect uri from the default redirect uri in the config
	 * 
	 * 
	 * @return
	 */
	protected String getRedirectUri() {
		return DMPUtils.getInitParam("DEFAULT_REDIRECT_URI");
	}
	
	/**
	 * Add attribute to session and print logging statement
	 * @param session
	 * @param attribute
	 * @param value
	 */
	protected void addAttributeToSessionAndPrintLogging(IamSession session, String attribute, Object value){
		// A null value is logged and skipped rather than stored, so any earlier value under that
		// attribute stays in the session.
		if(attribute != null && value != null){
			session.setAttribute(attribute, value);
			if(logger.isDebugEnabled()){
				logger.debug("Adding session attribute {} = {}", attribute, value);
			}
		} else {
			logger.error("Cannot add session attribute {} = {}", attribute, value);
		}
	}
}
