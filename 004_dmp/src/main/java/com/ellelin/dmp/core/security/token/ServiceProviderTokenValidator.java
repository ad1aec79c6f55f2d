/*
 * Authorizes a request from the OAuth scopes on its FicoDMPUserPrincipal, without validating
 * tokens itself. initialize reads the SERVICE_INSTANCE_SCOPE prefix (default serviceInstance) into
 * a static field shared by all instances, and isRequestAuthorized relies on it being set first. A
 * null principal, null request, empty URI or empty scope list is refused; otherwise the super
 * admin scope grants access outright, and a scope starting with the prefix grants access when the
 * normalized request path begins with the text after that scope's first colon.
 */
package com.ellelin.dmp.core.security.token;

import com.ellelin.dmp.security.log.ForgeFilter;
import com.ellelin.dmp.core.security.utils.ConfigurationUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceProviderTokenValidator implements TokenValidator {

	private static final Logger logger = LoggerFactory.getLogger(ServiceProviderTokenValidator.class);
	private static String serviceInstanceScopeAttrName = "";
	protected ConfigurationUtil propertyUtils = ConfigurationUtil.getInstance();
	
	@Override
	public synchronized void initialize(Map<String, String> tokenValidatorMap) throws TokenValidatorException {
		
		serviceInstanceScopeAttrName = propertyUtils.getInitParam("SERVICE_INSTANCE_SCOPE", "serviceInstance");

		if (logger.isDebugEnabled()) logger.debug("Initialized ServiceProviderTokenValidator.");
	}

	@Override
	public boolean isRequestAuthorized(FicoDMPUserPrincipal fdup, HttpServletRequest request) {
		
		boolean isAuthorized = false;

		//1. Ensure that the security principal is available to authorize:
		if(fdup == null) {
			logger.error("Principal Object should not be null");
			return isAuthorized;
		}
		
		//2. Ensure that the request is available 
		if(request == null) {
			logger.error("Request Object should not be null");
			return isAuthorized;
		}

		if(logger.isDebugEnabled()) logger.debug("Authorizing principal ::{} ", fdup.toString());
		
		String requestUri = request.getRequestURI();
		
		if(StringUtils.isEmpty(requestUri)) {
			logger.error("Request can not authorize :: Received empty request Uri");
			return isAuthorized;
		}
		
		List<String> lstScopes = fdup.getScopes();
		if((lstScopes==null) || (lstScopes.isEmpty())) {

			logger.info( "Request {} can not authorize to the service :: No scope entries in OAuth2 agent configuration", 
					ForgeFilter.clean(requestUri));
			return isAuthorized;

		}
		
		//if it is uri that matches any of the scopes then the request is authorized, otherwise it is not authorized
		for(String currScope : lstScopes) {
			
			// Compared case-insensitively, this one scope grants access to any URI, regardless of
			// the scopes after it in the list.
			if(currScope.equalsIgnoreCase("SUPER_ADMIN_METHOD:SUPER_ADMIN_FQDN")) {
				
				if(logger.isDebugEnabled()) logger.debug("Received super admin token, request Uri ({}) has authorization to the service", ForgeFilter.clean(requestUri));
				return true;
				
			}else {
				
				String checkUriPattern = "";
				
				//a service instance scope authorizes request URIs starting with the pattern after ':'
				if(StringUtils.startsWithIgnoreCase(currScope, serviceInstanceScopeAttrName)) {
					
					// E.g. scope serviceInstance:/svc/orders yields /svc/orders; a scope without a
					// colon yields an empty pattern and is skipped.
					checkUriPattern = StringUtils.substringAfter(currScope, ":");
					
					if(StringUtils.isNotEmpty(checkUriPattern)) {
						isAuthorized = isUriInScope(requestUri, checkUriPattern);
					}
					
					if(isAuthorized) {
						if(logger.isDebugEnabled()) logger.debug("Request is authorized because the serviceInstance uri matched ::{}", currScope);
						return true;
					}
				}
			}//end if else block: super admin entry and service instance entry check
		
		}//end for loop: scope array iteration
		
		// Every match has already returned true, so reaching here means no scope matched.
		if(!isAuthorized) {
			if(logger.isDebugEnabled()) logger.debug("Request does not meet validation criteria to authorize request Uri({}) :: Missing valid scope entries (super admin or service instance scopes)", ForgeFilter.clean(requestUri));
		}

		return isAuthorized; 
	}

	private static boolean isUriInScope(String requestUri, String checkUriPattern) {
		String path;
		try {
			// Matrix parameters such as ;jsessionid=1 are removed up to the next slash before
			// parsing, and getPath decodes percent escapes, so encoded dots become real segments
			// before normalization.
			String raw = new URI(requestUri.replaceAll(";[^/]*", "")).getPath();
			path = new URI(null, null, raw, null).normalize().getPath();
		} catch (URISyntaxException e) {
			return false;
		}
		// Normalization folds a/.. pairs, but a leading .. survives it and is refused here. E.g.
		// /svc/a;x=1/../b becomes /svc/b and matches pattern /svc; a URI that fails to parse is
		// refused.
		return path != null && !Arrays.asList(path.split("/")).contains("..")
				&& StringUtils.startsWithIgnoreCase(path, checkUriPattern);
	}

	@Deprecated
	@Override
	public Map<String, String> validateToken(String token, HttpServletRequest request) {
		
		return null;
	}

}
