/*
 * Builds the per-request session object through a configurable factory and defines the attribute,
 * invalidation and capability methods that every storage backend implements. getInstance reads the
 * class name from the IAM_SESSION_PERSISTANCE_CLASS init parameter, instantiates it by reflection
 * and, if any reflective step fails, uses cookie-backed storage instead. Whichever object results
 * is stored on the request before it is returned.
 */
package com.ellelin.dmp.core.security.session;

import com.ellelin.dmp.core.security.session.impl.IamCookieSession;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IamSession {
    private static final Logger logger = LoggerFactory.getLogger(IamSession.class);

    /**
     * Factory method to return instance of IamSession.
     * The class is read from IAM_SESSION_PERSISTANCE_CLASS and defaults to IamHttpSession.
     * 
     * @param request http servlet request
     * @param response http servlet response
     * @return  IamSession type object of the configured class; falls back to IamCookieSession
     *          if that class cannot be instantiated
     */
    @SuppressWarnings("unchecked")
	public static IamSession getInstance(HttpServletRequest request, HttpServletResponse response) {

        // When the parameter is unset, the servlet-session implementation is used.
        String sessionPersistanceClass = DMPUtils.getInitParam("IAM_SESSION_PERSISTANCE_CLASS", "com.ellelin.dmp.core.security.session.impl.IamHttpSession");
        IamSession session = null;
        Constructor<IamSession> cstr;

        try {
            // The configured class needs a public constructor taking exactly (HttpServletRequest,
            // HttpServletResponse). The cast is unchecked, so a class that is not an IamSession
            // subclass fails at the assignment on the next line with a ClassCastException, which
            // is not in the caught list and propagates.
            cstr = (Constructor<IamSession>) Class.forName(sessionPersistanceClass).getConstructor(HttpServletRequest.class, HttpServletResponse.class);
            session = cstr.newInstance(request, response);

            if (logger.isDebugEnabled()) {
                logger.debug("Session Persistence Class (config variable IAM_SESSION_PERSISTANCE_CLASS) ::{}", sessionPersistanceClass);
            }

        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | NoSuchMethodException | SecurityException
                | IllegalArgumentException | InvocationTargetException e) {

            // The stack trace is logged only when debug logging is on; otherwise just the
            // exception message is logged, still at error level.
            if (logger.isDebugEnabled()) {
                logger.error("Due to exceptions {}, the Session Persistance Class defaulted to::IamCookieSession", e.getMessage(), e);
            } else {
                logger.error("Due to exceptions {}, the Session Persistance Class defaulted to::IamCookieSession", e.getMessage());
            }

            // Any reflective failure, including an exception thrown inside the configured
            // constructor (wrapped as InvocationTargetException), lands here.
            session = new IamCookieSession(request, response);
        }

		// Runs on both the success and the fallback path, so the request attribute always holds
		// the instance that is returned.
		request.setAttribute("iamSessionHttpReqAttribute", session);
        return session;
    }

	/**
	 * Implementations receive names as Object; both implementations shown cast them to String when
	 * building storage keys.
	 */
	public abstract Object getAttribute(Object attributeName);
    public abstract void setAttribute(Object attributeName, Object attributeValue);
    public abstract void removeAttribute(Object attributeName);
    public abstract Enumeration<String> getAttributeNames();
    public abstract void invalidate();
    public abstract boolean canBeInvalidated();

}
