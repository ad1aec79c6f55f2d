/*
 * Stores session attributes in the servlet container's HttpSession, fetched once when the object
 * is built. Every name passes through sessionHttpPrefix (empty here) before reaching the
 * container. A null name, a null value or a missing session turns the write methods into no-ops
 * and makes the read methods return null. invalidate hands off to the container, and
 * canBeInvalidated reports true.
 */
package com.ellelin.dmp.core.security.session.impl;

import com.ellelin.dmp.core.security.session.IamSession;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IamHttpSession extends IamSession {
	private static final Logger logger = LoggerFactory.getLogger(IamHttpSession.class);

	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected HttpSession session = null;
	/**
	 * With the empty default, names reach the HttpSession unchanged.
	 */
	protected String sessionHttpPrefix = "";

	public IamHttpSession(HttpServletRequest request, HttpServletResponse response) {
		super();
		
		this.request = request;
		this.response = response;
		
		init();
	}
	
	protected void init() {

		if (request != null)
			this.session = request.getSession();
	}
	
	@Override
	public Object getAttribute(Object attributeName) {
		Object attributeValue = null;

		if (attributeName != null && session != null) {
			// A non-String name throws ClassCastException here; setAttribute and removeAttribute
			// cast the same way.
			String strAttributeName = sessionHttpPrefix + (String) attributeName;

			attributeValue = session.getAttribute(strAttributeName);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getAttribute:: attributeName = " + attributeName + "; attributeValue = " + attributeValue);
		}

		return attributeValue;
	}

	@Override
	public void setAttribute(Object attributeName, Object attributeValue) {
		// A null value is ignored rather than removing the attribute; callers must use
		// removeAttribute for that.
		if (attributeName == null || attributeValue == null || session == null) {
			return;
		}

		String strAttributeName = sessionHttpPrefix + (String) attributeName;

		session.setAttribute(strAttributeName, attributeValue);

		if (logger.isDebugEnabled()) {
			logger.debug("setAttribute:: attributeName = " + attributeName + "; attributeValue = " + attributeValue);
		}
	}

	@Override
	public void removeAttribute(Object attributeName) {
		if (attributeName == null || session == null) {
			return;
		}

		String strAttributeName = sessionHttpPrefix + (String) attributeName;

		session.removeAttribute(strAttributeName);

		if (logger.isDebugEnabled()) {
			logger.debug("removeAttribute:: attributeName = " + attributeName);
		}

	}

	@Override
	public Enumeration<String> getAttributeNames() {

		if (session != null)
			return session.getAttributeNames();

		return null;
	}

	@Override
    public void invalidate() {

		if (session != null)
			session.invalidate();
	}

	@Override
	public boolean canBeInvalidated() {
		return true;
	}
}
