package com.ellelin.dmp.core.security.filter;

import com.ellelin.dmp.core.security.metrics.MetricsCollector;
import com.ellelin.dmp.core.security.startup.IamSecurityLayer;
import com.ellelin.dmp.core.security.token.DMPToken;
import com.ellelin.dmp.core.security.token.FicoDMPUserPrincipal;
import com.ellelin.dmp.core.security.token.TokenManager;
import com.ellelin.dmp.core.security.token.TokenValidatorException;
import com.ellelin.dmp.core.security.token.TokenValidatorFactoryV1;
import com.ellelin.dmp.core.security.utils.DMPConstants;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * This filter sets the security context for the application. For requests that are not unprotected it looks up
 * the tokens in the request, resolves the user principal and, unless the endpoint is authentication only or
 * may authenticate, checks that the request is authorized. Requests that pass are wrapped with the user principal
 * and handed to the next filter; the others get the error response from DMPUtils.sendResponse.
 *
 * This filter should be configured in the web.xml
 * file as given below. 
 *
 *<filter>
 *	    <filter-name>DMPServerFilter</filter-name>
 *	    <filter-class>com.ellelin.dmp.core.security.filter.DMPSecurityFilter</filter-class>
 *	  </filter>
 * <filter-mapping>
 *     <filter-name>DMPServerFilter</filter-name>
 *     <url-pattern>/*</url-pattern>
 *  </filter-mapping>
 */

public class DMPSecurityFilter implements Filter {

	/**
	 * Filled once in init, keyed by the validator short name, and passed to
	 * TokenValidatorFactoryV1.
	 */
	private final Map<String, String> tokenValidatorMap = new HashMap<String, String>();
	private static final Logger logger = LoggerFactory.getLogger(DMPSecurityFilter.class);

	/**
	 * Metrics logging related variables
	 */
	private static MetricsCollector metricsCollector = null;
	/**
	 * This field is static, so the value from the last init applies to every instance.
	 */
	private static Level metricsLogLevel = Level.INFO;
	
	/**
	 * Checks if request is protected.
	 * @param request
	 * @return
	 */
	@Deprecated
	protected boolean isProtectedRequest(final HttpServletRequest request) {

		// Utility method that compares the url pattern with the requestUri.
		return !DMPUtils.isRequestInUrlMap(request, DMPUtils.getNotProtectedUrlsMap(request));
	}
	
	/**
	 * Checks if request is may authenticate type.
	 * @param request
	 * @return
	 */
	@Deprecated
	protected boolean isMayAuthenticateRequest(HttpServletRequest request) {
		// Utility method that compares the url pattern with the requestUri.
		return DMPUtils.isRequestInUrlMap(request, DMPUtils.getMayAuthenticateUrlsMap());
	}

	@Override
	public void doFilter(final ServletRequest servletReq, final ServletResponse servletRes, final FilterChain chain) throws IOException,
			ServletException {

		HttpServletRequest request = (HttpServletRequest) servletReq;
		final HttpServletResponse response = (HttpServletResponse) servletRes;
		
		metricsCollector = DMPUtils.getMetricsCollector();
		metricsCollector.startMetrics();		
		metricsCollector.setMetric(MetricsCollector.MetricType.START.name() + " DMPSecurityFilter.doFilter");
		boolean canBePassedToNextFilter = false; 
		boolean authenticateOnly = false;
		boolean isAuthenticated = false;
		DMPToken.TokenStoreType firstTokenType = null;

		DMPConstants.REQUEST_STATUS reqStatus = DMPUtils.getRequestProtectionStatus(request);
		// NOT_PROTECTED requests skip the token lookup and all checks.
		if ( reqStatus != DMPConstants.REQUEST_STATUS.NOT_PROTECTED ) {
			 
			 // For these two statuses, a resolved principal is enough and no authorization check
			 // is made.
			 if ( reqStatus == DMPConstants.REQUEST_STATUS.MAY_AUTHENTICATE || reqStatus == DMPConstants.REQUEST_STATUS.AUTHENTICATION_ONLY){
				 authenticateOnly = true;
				 if ( logger.isDebugEnabled()){
						if ( reqStatus == DMPConstants.REQUEST_STATUS.MAY_AUTHENTICATE){
							logger.debug("Request status = " + reqStatus + " is MAY Authenticate");
						} else {
							logger.debug("Request status = " + reqStatus + " is Authentication ONLY");
						}
				 }
			  }
			
			/* Look for a token by using registered handlers and DMP server-specific callback */
			final DMPToken[] tokens = DMPUtils.getTokensFromRequest(request,response);
			FicoDMPUserPrincipal fdup = null;
			String newToken = null;
			String origToken = null;
			DMPToken dmpToken = null;
						
			// If tokens are present but none yields a principal, even a MAY_AUTHENTICATE request
			// is rejected. Only a request with no token at all passes anonymously.
			if ( tokens != null && tokens.length > 0 ) {
				// The first token's store type is what sendResponse gets, even when a later token
				// was the one tried last.
				firstTokenType = tokens[0].getTokenStoreType();
				// The loop stops at the first token that passes. A token that authenticates but is
				// not authorized lets the next one be tried, and each authenticated token adds one
				// more wrapper around the request.
				for (int i=0; i < tokens.length && !canBePassedToNextFilter; i++ ){
					
				   origToken = tokens[i].getAccessToken();
				   
				   fdup = DMPUtils.getUserPrincipalFromToken(tokens[i]);
					
					if ( fdup != null ) {
						// Once any token yields a principal, this stays true. sendResponse can
						// then tell an unauthorized request from an unauthenticated one.
						isAuthenticated = true;
						if ( authenticateOnly ) {
							if ( logger.isDebugEnabled() ) {
								logger.debug("The endpoint " + request.getRequestURI() + " is Authentication only");
							}
							canBePassedToNextFilter = true;
							// set the correct context to the request
							request = new FicoUserPrincipalRequestWrapper(request, fdup);
						} else {
							if ( logger.isDebugEnabled() ) {
								logger.debug("The endpoint " + request.getRequestURI() + " needs authorization.");
							}
							// Authorization is checked before this token's principal wrapper is
							// applied.
							canBePassedToNextFilter = tokens[i].isRequestAuthorized(request);
							// set the correct context to the request
							request = new FicoUserPrincipalRequestWrapper(request, fdup);
						}
						/* Refresh the access token and save it when it changed */
						newToken = fdup.getAccessToken(true);
						// The token is saved only when the refreshed value differs after trimming.
						// The original refresh token is kept with it.
						if (origToken != null && newToken != null && !origToken.trim().equals(newToken.trim())) {
							final Map<String, Object> tokenStoreInfo = new HashMap<String, Object>();
							tokenStoreInfo.put("refresh_token", tokens[i].getRefreshToken());
							tokenStoreInfo.put("access_token", newToken);
							String tokenHandler = tokens[i].getHandlerName();
							dmpToken = TokenManager.createToken(tokenHandler, tokenStoreInfo);
							// The response is added after createToken, so only saveToken receives
							// it.
							tokenStoreInfo.put("httpServletResponse", response);
							dmpToken.saveToken(tokenStoreInfo);
						}				
					}
				}
				
			// Without a token only may-authenticate endpoints are allowed for anonymous calls
			} else if (reqStatus == DMPConstants.REQUEST_STATUS.MAY_AUTHENTICATE) {
				canBePassedToNextFilter = true;
			}
		} else {
			canBePassedToNextFilter = true;
		}

       // Metrics end before the chain runs, so they time only this filter's checks.
       metricsCollector.setMetric(MetricsCollector.MetricType.END.name() + " DMPSecurityFilter.doFilter");
       metricsCollector.logMetrics(metricsLogLevel);
       metricsCollector.endMetrics();
		
	   if (canBePassedToNextFilter) {
		 // If the user is authenticated, let the next filter continue with -
	     chain.doFilter(request, response);	
	   } else {
		 // If the user is unauthenticated OR unauthorized, send the error response -
		 DMPUtils.sendResponse(request, response,firstTokenType,isAuthenticated);
	   }
		
	}

	/**
	 * Initializes auth security library by calling IamSecurityLayer initialize() method. It loads pom properties into the system for logging
	 * purposes
	 * 
	 * @throws ServletException
	 */
	public synchronized void init(final FilterConfig config) throws ServletException {

		String contextName = config.getServletContext().getContextPath();

		final IamSecurityLayer iamSecurityLayer = new IamSecurityLayer(contextName);

		if (!iamSecurityLayer.isInitialized()) {
			/* Let's initialize the security library */
			iamSecurityLayer.initialize();
		}

		// The short name defaults to the key itself. The class name falls back to the
		// DMPTokenValidator param from web.xml.
		String paramName = DMPUtils.getInitParam("DMP_TOKEN_VALIDATOR_CLASS_SHORT_NAME", DMPUtils.TOKEN_VALIDATOR_CLASS_NAME_KEY);
		String param = DMPUtils.getInitParam(DMPUtils.TOKEN_VALIDATOR_CLASS_NAME_KEY, config.getInitParameter("DMPTokenValidator"));
		tokenValidatorMap.put(paramName, param);
		
		// metrics
		String strMetricsLogLevel = DMPUtils.getInitParam("METRICS_LOG_LEVEL",
				"INFO");
		// For example, "debug" becomes "DEBUG". A name that is not an slf4j Level falls back to
		// INFO below.
		strMetricsLogLevel = StringUtils.upperCase(strMetricsLogLevel, DMPConstants.DEFAULT_LOCALE);
		try {
			metricsLogLevel = Level.valueOf(strMetricsLogLevel);
		} catch (IllegalArgumentException e) {
			logger.error("Invalid metrics log level in the configuration = {}; setting the metrics log level to ={}",
					e.getMessage(), "INFO");
			strMetricsLogLevel = "INFO";
			metricsLogLevel = Level.valueOf(strMetricsLogLevel);
		}
		
		metricsCollector = DMPUtils.getMetricsCollector();
		
		if ( logger.isInfoEnabled() ) {
			logger.info("tokenValidatorMap::{}", tokenValidatorMap.toString());
		}
		try {
			// A failure is only logged, and init goes on without a validator.
			TokenValidatorFactoryV1.getTokenValidator(tokenValidatorMap); // the default validator of the tokens
		} catch (TokenValidatorException e) {
			logger.error("Could not create the token validator {}: {}", param, e.getMessage());
		}

		/* Loading properties file for DMP version and logging purposes */
		final String pomPropertiesFile = DMPUtils.getInitParam("POM_PROPERTIES_FILTER_FILE",
				"/META-INF/maven/com.ellelin.dmp.security/filter/pom.properties");
		// A missing resource gives a null stream, which try-with-resources does not close. The
		// null is still passed to loadPomProperties.
		try (final InputStream resourceAsStream = this.getClass().getResourceAsStream(pomPropertiesFile)) {
			DMPUtils.loadPomProperties(resourceAsStream, "DMPSecurityFilter");
		} catch (final IOException e) {
			logger.error("Error loading pom properties file = {}", e.getMessage());
			if ( logger.isDebugEnabled() ){
				logger.debug("Exception = {}", e);
			}
		}

	}

	public void destroy() {
		/* Reset security library to its initial state */
		IamSecurityLayer.reset();
	}
	
	

}
