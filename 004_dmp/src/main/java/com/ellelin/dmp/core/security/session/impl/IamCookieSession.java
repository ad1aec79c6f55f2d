/*
 * Keeps per-user session attributes in browser cookies instead of server memory, with
 * token-derived values held in fields. The constructor runs init, which reads the cookie prefix
 * and the token for the current request and caches the principal, both tokens and the scopes. It
 * then runs setupAttributeMap, which rebuilds a map from every request cookie whose name starts
 * with the prefix. getAttribute and setAttribute send the four token names to the fields and all
 * other names to prefixed cookies, and the map lets reads see values set earlier in the same
 * request. removeAttribute and invalidate expire cookies by sending same-named empty cookies with
 * max age zero.
 */
package com.ellelin.dmp.core.security.session.impl;

import com.ellelin.dmp.core.security.session.IamSession;
import com.ellelin.dmp.core.security.token.DMPToken;
import com.ellelin.dmp.core.security.token.FicoDMPUserPrincipal;
import com.ellelin.dmp.core.security.utils.DMPUtils;
import com.ellelin.dmp.security.XssUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IamCookieSession extends IamSession {
	private static final Logger logger = LoggerFactory.getLogger(IamCookieSession.class);

	/**
	 * Keys are full cookie names including the prefix, so a caller's name "lang" is stored under
	 * "iamSession_lang" with the default prefix; values are the deserialized objects.
	 */
	protected Map<String, Object> attributeMap = new HashMap<String, Object>();
	protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected final String defaultSessionCookiePrefix = "iamSession_";
    protected String sessionCookiePrefix;
    protected DMPToken token;
    /**
     * Names that never become cookies; getAttribute, setAttribute and removeAttribute each check
     * membership here first.
     */
    protected List<String> tokenPropertyNames; 
    /**
     * Static, so it is shared by all instances and overwritten by each init call with the current
     * configuration value.
     */
    private static boolean isCookieSecure;
    private FicoDMPUserPrincipal fdup = null;
	private JSONArray scopes;
	private String access_token;
	private String refresh_token;
	
	/**
	 * Order matters: setupAttributeMap needs the prefix that init sets, and both read the request
	 * assigned just before.
	 */
	public IamCookieSession(HttpServletRequest request, HttpServletResponse response) {
		super();

        this.request = request;
        this.response = response;
        
        init();
        setupAttributeMap();
	}
	
	/**
	 * Falls back to "iamSession_" when the prefix parameter is absent, and IS_COOKIE_SECURE
	 * defaults to true; parseBoolean gives false for any configured value other than a
	 * case-insensitive "true".
	 */
	protected void init() {
        sessionCookiePrefix = DMPUtils.getInitParam("IAM_SESSION_COOKIE_NAME", defaultSessionCookiePrefix);

        String handlerName = DMPUtils.getInitParam("AUTH_TOKEN_HANDLER");
		token = DMPUtils.getTokenFromRequest(request, response, handlerName);

		// With no token, the principal, both tokens and the scopes stay null until setAttribute
		// supplies them.
		if (token != null) {
			fdup = DMPUtils.getUserPrincipalFromToken(token);
			access_token = token.getAccessToken();
			refresh_token = token.getRefreshToken();
			scopes = new JSONArray(fdup.getScopes());
		}
		
		tokenPropertyNames = new ArrayList<String>();
		
		tokenPropertyNames.add("SESSION_ACCESS_TOKEN");
		tokenPropertyNames.add("SESSION_REFRESH_TOKEN");
		tokenPropertyNames.add("SESSION_SCOPE");
		tokenPropertyNames.add("SESSION_USER_PRINCIPAL");
		
        isCookieSecure = Boolean.parseBoolean(DMPUtils.getInitParam("IS_COOKIE_SECURE", "true"));
	}
	
	protected void setupAttributeMap() {
        // getCookies returns null when the request carries no cookies, hence the guard.
        Cookie cookies[] = request.getCookies();
        if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().startsWith(sessionCookiePrefix) && cookies[i].getValue() != null) {  
                    // Values are the hex text that setAttribute writes, two characters per byte;
                    // text that is not valid hex makes parseHexBinary throw
                    // IllegalArgumentException, which is not caught here and ends the constructor.
                    byte[] cookieValueInBytes = DatatypeConverter.parseHexBinary(cookies[i].getValue());
					// the client sends these bytes back: read only the JDK value types that setAttribute writes
					try (ValidatingObjectInputStream in = new ValidatingObjectInputStream(new ByteArrayInputStream(cookieValueInBytes))) {
						in.accept("java.lang.*", "java.util.*", "[Ljava.lang.*");
						attributeMap.put(cookies[i].getName(), in.readObject());
					} catch (IOException | ClassNotFoundException e) {
						// Any read failure, including a class outside the accepted patterns, is
						// rethrown unchecked, so one bad cookie fails construction of the whole
						// session.
						throw new SerializationException(e);
					}
				
				}
            }
            if (logger.isDebugEnabled()) {
				logger.debug("session attributeMap = " + attributeMap);
            }
        }

	}
	
	
	@Override
	public Object getAttribute(Object attributeName) {
        Object attributeValue = null;

		if (attributeName != null) {

			// For the two token strings, a live token wins over values stored by setAttribute.
			if (tokenPropertyNames.contains(attributeName)) {
			
				if (attributeName.equals("SESSION_ACCESS_TOKEN")) {
					attributeValue = token == null ? access_token : token.getAccessToken();
				} else if (attributeName.equals("SESSION_REFRESH_TOKEN")) {
					attributeValue = token == null ? refresh_token : token.getRefreshToken();
				} else if (attributeName.equals("SESSION_USER_PRINCIPAL")) {
					if (fdup != null) {
						attributeValue = fdup;
					} else {
						fdup = DMPUtils.getUserPrincipalFromToken(token);
						attributeValue = fdup;
					}
				} else if ((attributeName.equals("SESSION_SCOPE") )) {
					// Scopes are built lazily from the principal; if both are null the result
					// stays null.
					if (scopes == null) {
						if (fdup != null) {
							scopes = new JSONArray(fdup.getScopes());
							attributeValue = scopes;
						}
					} else {
						attributeValue = scopes;
					}
				} 

			} else {
				// Other names are looked up under the prefixed cookie name, matching how
				// setAttribute and setupAttributeMap key the map.
				attributeValue = this.attributeMap.get(sessionCookiePrefix + attributeName); 
			} 
        }

        if (logger.isDebugEnabled()) {
			logger.debug("getAttribute: attributeName = " + attributeName + "; attributeValue = " + attributeValue);
        }
		return attributeValue;
	}

	@Override
	public void setAttribute(Object attributeName, Object attributeValue) {

		// token-backed attributes are kept in fields, all others are written as cookies
		if (attributeName != null && attributeValue != null) {

			if (tokenPropertyNames.contains(attributeName)) {

				if (logger.isDebugEnabled()) {
					logger.debug("attributeName=" + attributeName + " is in tokenPropertyNames and will not be set");
					logger.debug("existing attributeValue = " + getAttribute(attributeName));
				}

				if (attributeName.equals("SESSION_USER_PRINCIPAL"))
					fdup = (FicoDMPUserPrincipal) attributeValue;
				else if (attributeName.equals("SESSION_SCOPE"))
					scopes = (JSONArray) attributeValue;
				else if (attributeName.equals("SESSION_ACCESS_TOKEN")) {
					// The token strings are stored only when no token was found, because
					// getAttribute reads the token itself otherwise.
					if (token == null)
						access_token = (String) attributeValue;
				} else if (attributeName.equals("SESSION_REFRESH_TOKEN")) {
					if (token == null)
						refresh_token = (String) attributeValue;
				}

			} else {
				try {
					// Example: with the default prefix, setAttribute("lang", "en") writes cookie
					// "iamSession_lang" whose value is the uppercase hex of the serialized string;
					// a non-String name fails this cast and is only logged.
					String cookieName = sessionCookiePrefix + (String) attributeName;
					byte[] cookieValueInBytes = SerializationUtils
							.serialize((Serializable) attributeValue);
					String cookieValue = DatatypeConverter.printHexBinary(cookieValueInBytes);
					Cookie cookieToAddToResponse = new Cookie(cookieName, cookieValue);

					cookieToAddToResponse.setDomain(request.getServerName());
					cookieToAddToResponse.setSecure(isCookieSecure);
					cookieToAddToResponse.setHttpOnly(true);
					// Max age -1 makes a browser-session cookie that the client drops when the
					// browser closes.
					cookieToAddToResponse.setMaxAge(-1);
					cookieToAddToResponse.setPath(request.getContextPath());
					// The map is updated as well, so later reads in this same request see the
					// value before the cookie comes back on the next one.
					attributeMap.put(cookieName, attributeValue);

					if (logger.isDebugEnabled()) {
						logger.debug("Cookie to add = " + cookieToAddToResponse.getName() + " " + cookieToAddToResponse.getValue());
					}
					response.addCookie(cookieToAddToResponse);
				} catch (ClassCastException e) {
					logger.error("Error casting " + attributeName + "=" + attributeValue + " to Serializable");
				} catch (SerializationException e) {
					logger.error("Error serializing value :: " + attributeValue);
				}
			}
		}
	}

	@Override
	public void removeAttribute(Object attributeName) {
        if (attributeName != null) {
			if (tokenPropertyNames.contains(attributeName)) {
				logger.warn("Cannot remove the following attribute from session :: " + attributeName);
			} else {
				// Unlike setAttribute, a non-String name here throws ClassCastException to the
				// caller.
				String cookieName = sessionCookiePrefix + (String) attributeName;
				attributeMap.remove(cookieName);

				// Domain, path, secure and HttpOnly mirror setAttribute so the browser matches and
				// replaces the existing cookie, and max age 0 tells it to delete it.
				Cookie cookieToDeleteFromResponse = new Cookie(cookieName, "");
				cookieToDeleteFromResponse.setDomain(request.getServerName());
				cookieToDeleteFromResponse.setSecure(isCookieSecure);
				cookieToDeleteFromResponse.setHttpOnly(true);
				cookieToDeleteFromResponse.setPath(request.getContextPath());
				cookieToDeleteFromResponse.setMaxAge(0);

				if (logger.isDebugEnabled()) {
					logger.debug("Cookie to delete :: " + cookieToDeleteFromResponse.getName());
				}
				response.addCookie(cookieToDeleteFromResponse);
			}
        }
	}
	
	@Override
	public Enumeration<String> getAttributeNames() {
		return null;
	}
	
	@Override
    public void invalidate() {
        Cookie cookies[] = request.getCookies();
        XssUtils xssUtils = XssUtils.getInstance();
        int noOfCookiesDeleted = 0;

        if (logger.isDebugEnabled()) {
			logger.debug("Removing cookies created by IamCookieSession");
        }

		// Only response cookies are expired; the in-memory map and the token fields keep their
		// values.
		if (cookies != null) {
			Cookie cookieToDeleteFromResponse = null;

			for (int i = 0; i < cookies.length; i++) {
				// The name goes through the XSS cleaner before it is matched and echoed back in
				// the deleting cookie.
				String cookieName = xssUtils.cleanXss(cookies[i].getName());
				// Any cookie whose name contains the prefix, in any case, is expired, while
				// setupAttributeMap loads only names that start with it exactly.
				if (StringUtils.containsIgnoreCase(cookieName, sessionCookiePrefix)) {
					if (logger.isDebugEnabled()) {
						logger.debug("Deleting cookie = " + cookieName);
					}
					cookieToDeleteFromResponse = new Cookie(cookieName, "");
					cookieToDeleteFromResponse.setDomain(request.getServerName());
					cookieToDeleteFromResponse.setSecure(isCookieSecure);
					cookieToDeleteFromResponse.setHttpOnly(true);
					cookieToDeleteFromResponse.setPath(request.getContextPath());
					cookieToDeleteFromResponse.setMaxAge(0);

					if (logger.isDebugEnabled()) {
						logger.debug("Cookie to delete :: " + cookieToDeleteFromResponse.getName());
					}
					response.addCookie(cookieToDeleteFromResponse);
                    noOfCookiesDeleted++;
                }
            }
        }

        if (logger.isInfoEnabled()) {
			logger.info("No of IamCookieSession cookies deleted ::{}", noOfCookiesDeleted);
        }
	}
	
	@Override
	public boolean canBeInvalidated() {
		return false;
	}
}
