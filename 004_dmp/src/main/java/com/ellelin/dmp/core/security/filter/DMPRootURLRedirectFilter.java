/*
 * Redirects requests for the root path to the URL given by DMPUtils.getDmpUrl and passes every
 * other request down the chain unchanged. init prepares the IamSecurityLayer for this context when
 * the filter starts.
 */
package com.ellelin.dmp.core.security.filter;

import com.ellelin.dmp.core.security.startup.IamSecurityLayer;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.io.IOException;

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
 * 
 *         This filter redirects the user to the DMP URL whenever the root
 *         URL ("/") is requested. All other requests are passed to the next
 *         filter.
 * 
 */
public class DMPRootURLRedirectFilter implements Filter {

	private static final Logger logger = LoggerFactory
			.getLogger(DMPRootURLRedirectFilter.class);

	@Override
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;

		logger.debug("getPathInfo = {}", request.getPathInfo());
		logger.debug("getPathTranslated = {}", request.getPathTranslated());
		logger.debug("getRequestURI = {}", request.getRequestURI());
		logger.debug("getContextPath = {}", request.getContextPath());
		logger.debug("getProtocol = {}", request.getProtocol());
		logger.debug("getServerName = {}", request.getServerName());
		logger.debug("getScheme = {}", request.getScheme());
		logger.debug("getServerName = {}", request.getServerName());
		logger.debug("getServerPort = {}", request.getServerPort());
		logger.debug("getQueryString = {}", request.getQueryString());

		// getRequestURI includes the context path, so "/" matches only when the app is deployed at
		// the root; under a context such as "/app", "/app/" is passed on.
		String requestedURI = request.getRequestURI();

		// Only a missing URI or the root URI is redirected
		if (requestedURI == null || requestedURI.trim().equals("/")) {

			String newURL = DMPUtils.getDmpUrl(request);

			/* Redirect the user to the DMP URL */
			logger.debug("Redirecting user to {}", newURL);
			// The chain is not called for the root path, so no later filter or servlet sees these
			// requests.
			response.sendRedirect(newURL);
		} else {
			chain.doFilter(req, res);
		}

	}

	public synchronized void init(FilterConfig config) throws ServletException {

		String contextNameTmp = config.getServletContext().getContextPath();

		String contextName = null;

		// Strips one leading slash, so "/dmp" becomes "dmp", while the root context "" stays "".
		if (StringUtils.startsWith(contextNameTmp, "/")) {
			contextName = StringUtils.substringAfter(contextNameTmp,
					"/");
		} else {
			contextName = contextNameTmp;
		}

		IamSecurityLayer iamSecurityLayer = new IamSecurityLayer(contextName);

		if (!iamSecurityLayer.isInitialized()) {
			/* Let's initialize the security library */
			iamSecurityLayer.initialize();
		}

		logger.debug("In init");

	}

	/**
	 * Only logs; unlike DMPSecurityFilter.destroy, it does not reset the security layer.
	 */
	public void destroy() {
		logger.debug("In destroy");
	}

}
