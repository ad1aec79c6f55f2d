/*
 * Checks that state-changing requests from session-authenticated users carry an X-CSRF-Token
 * header equal to their session token. At startup the exemption setting is parsed into a map from
 * HTTP method to compiled path regexes. Each request first goes to the token-issuing GET path,
 * which is answered here and never passed on. Any other request reaches the chain only if
 * validation passes; on failure a 403 is sent and the chain is skipped.
 */
package com.ellelin.dmp.security.web;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPUserPrincipal;
import com.ellelin.dmp.context.web.DMPFilterBase;
import com.ellelin.dmp.core.security.token.DMPToken;
import com.ellelin.dmp.security.log.ForgeFilter;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * CSRFFilter validates CSRF token.  Cases where no validation is performed can be configured 
 * using DMP_NO_CSRF_VALIDATION_ENDPOINTS env variable.  DMP_NO_CSRF_VALIDATION_ENDPOINTS format is as follows:
 * 
 * METHOD:REGEX,METHOD1:REGEX1
 * 		comma delimited subentries.
 * 		METHOD:  HTTP method
 * 		REGEX: Java Regex simple string. Regex is matched against the request path using the matches method.
 */
public class CSRFFilter implements Filter {
	
	/**
	 * CSRF header String key
	 */
	public static final String CSRF_HEADER = "X-CSRF-Token";
	
	/**
	 * Path for requesting the user session token
	 */
	public static final String USER_SESSION_TOKEN_REQUEST_PATH = "/usersessiontoken"; 

	/**
	 * Configuration for listing endpoints where no CSRF validation should be performed
	 */
	public static final String DMP_NO_CSRF_VALIDATION_ENDPOINTS_KEY = "DMP_NO_CSRF_VALIDATION_ENDPOINTS";
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CSRFFilter.class);

	/*
	 * HashMap which holds method type keys and URL patterns which should not validate CSRF
	 */
	private HashMap<String, List<Pattern>> noValidatationUrlsMap = new HashMap<>();

	/**
	 * The container calls this before any doFilter, so the exemption map is complete before
	 * isValidateEndpoint reads it.
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
		initNoValidationUrlsMap();
		
	}
	
	private void initNoValidationUrlsMap() {
		// A missing or blank value leaves the map empty, so no endpoint is exempt.
		final String noValidationStr = DMPContext.getEnv(DMP_NO_CSRF_VALIDATION_ENDPOINTS_KEY);
		
		if(StringUtils.isNotBlank(noValidationStr)) {
			// For example "POST:/api/.*, GET:/health" gives two subentries; the spaces around each
			// part are trimmed below.
			String[] urls = noValidationStr.split(",");
			
			for(String url: urls) {
				if(StringUtils.isNotBlank(url)) {
					// A regex that itself contains a colon splits into more than two parts and is
					// rejected by isValidUrl.
					String[] urlSplit = url.split(":");
					if(isValidUrl(urlSplit)) {
						String method = urlSplit[0].trim();
						String path = urlSplit[1].trim();
						
						// Repeated methods add to one list; keys are kept as written and later
						// compared exactly with getMethod(), so "post" would not match a "POST"
						// request.
						List<Pattern> methodPatterns = noValidatationUrlsMap.get(method);
						
						if(methodPatterns == null) {
							methodPatterns = new ArrayList<>();
							noValidatationUrlsMap.put(method,  methodPatterns);
						}
						
						// An invalid regex makes Pattern.compile throw PatternSyntaxException,
						// which escapes init.
						methodPatterns.add(Pattern.compile(path));
					} else {
						// Blank subentries are skipped silently; only non-blank malformed ones are
						// logged.
						LOGGER.warn("Invalid configuration URL for {}: {}", DMP_NO_CSRF_VALIDATION_ENDPOINTS_KEY, ForgeFilter.clean(url));
					}
				}
			}
		}
	}
	
	/**
	 * Requires exactly two non-blank parts; "GET:" splits to one element because split drops
	 * trailing empty strings, so it is rejected.
	 */
	private boolean isValidUrl(String[] urlSplit) {
		return urlSplit != null && urlSplit.length == 2 && StringUtils.isNotBlank(urlSplit[0]) && StringUtils.isNotBlank(urlSplit[1]);
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest)req ;
		HttpServletResponse httpResponse = (HttpServletResponse)res ;
		
		Principal principal = httpRequest.getUserPrincipal();
		// A principal of any other type is treated as absent: validation is skipped and the token
		// path answers 403.
		DMPUserPrincipal dmpPrincipal = principal instanceof DMPUserPrincipal ? (DMPUserPrincipal)principal : null;
		String requestPath = DMPFilterBase.getRequestPath(httpRequest);
		
		// A true result means the response is already written, so the chain must not run.
		if(!processUserSessionTokenRequest(httpRequest, httpResponse, dmpPrincipal, requestPath)) {
			if(validateCSRFToken(httpRequest, httpResponse, dmpPrincipal, requestPath)) {
				chain.doFilter(req, res);
			}
		}
	}

	private boolean processUserSessionTokenRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse, DMPUserPrincipal dmpPrincipal, String requestPath) throws IOException {
		// The path is compared ignoring case, but only GET is served; other methods fall through
		// to validation.
		if(USER_SESSION_TOKEN_REQUEST_PATH.equalsIgnoreCase(requestPath) && "GET".equalsIgnoreCase(httpRequest.getMethod())) {
			if(dmpPrincipal == null) {
				httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, Messages.getString("CSRFFilter.ERROR_PRINCIPAL_MISSING"));
			} else {
				httpResponse.setHeader("Cache-Control", "no-cache");
				httpResponse.setHeader("Content-Type", "application/json");
				// The body carries the same token the client must later send back in the CSRF
				// header.
				httpResponse.getOutputStream().print("{\"userSessionToken\" : \"" + dmpPrincipal.getUserSessionToken() + "\"}");
				httpResponse.setStatus(HttpServletResponse.SC_OK);
			}
			return true;
		}
		
		return false;
	}

	private boolean validateCSRFToken(HttpServletRequest httpRequest, HttpServletResponse httpResponse, DMPUserPrincipal dmpPrincipal, String requestPath) throws IOException {
		// Validation applies only to an authenticated principal on a non-exempt endpoint whose
		// token store type is neither HTTPHEADER nor JWT; anonymous requests pass through.
		if(dmpPrincipal != null && isValidateEndpoint(httpRequest.getMethod(), requestPath) && !(DMPToken.TokenStoreType.HTTPHEADER.name().equals(dmpPrincipal.getTokenStoreType())) 
		&& !(DMPToken.TokenStoreType.JWT.name().equals(dmpPrincipal.getTokenStoreType()))) {
			String csrfHeaderToken = httpRequest.getHeader(CSRF_HEADER);
			String csrfToken = dmpPrincipal.getUserSessionToken();
			
			// A missing header or a missing session token both count as a mismatch.
			if(csrfHeaderToken == null || csrfToken == null || !csrfToken.equals(csrfHeaderToken)) {
				httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, Messages.getString("CSRFFilter.ERROR_TOKEN_MISMATCH"));
				return false;
			}
		} 
		
		return true;
	}
	
	/**
	 * Returns false only if a pattern for the exact method matches the whole path; "/api/.*"
	 * exempts "/api/x" but not "/v1/api/x".
	 */
	private boolean isValidateEndpoint(String method, String path) {
		boolean isValidateEndpoint = true;
		
		List<Pattern> patterns = noValidatationUrlsMap.get(method);
		
		if(patterns != null) {
			for(Pattern pattern: patterns) {
				Matcher m = pattern.matcher(path);
				
				if(m.matches()) {
					isValidateEndpoint = false;
					break;
				}
			}
		}
		
		return isValidateEndpoint;
	}

	@Override
	public void destroy() {
	}
}
