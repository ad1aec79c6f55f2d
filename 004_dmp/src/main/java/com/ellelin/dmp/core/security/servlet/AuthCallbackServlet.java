/*
 * Redirects a browser after authentication to the address in its "url" parameter, but only when
 * that address resolves to the same cookie domain as the application. A blank,
 * emptied-by-sanitising, malformed or foreign address is replaced by the default DMP URL from
 * DMPUtils. init builds an IamSecurityLayer for the context path and initialises it if it is not
 * already initialised. The application domain is computed lazily once and cached in a static
 * volatile field shared by every instance, which service fills through getDomain(null) before
 * comparing domains.
 */
package com.ellelin.dmp.core.security.servlet;

import com.ellelin.dmp.security.log.ForgeFilter;
import com.ellelin.dmp.core.security.startup.IamSecurityLayer;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class AuthCallbackServlet.
 */
public class AuthCallbackServlet extends HttpServlet {

  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /** The Constant logger. */
  private static final Logger logger = LoggerFactory
      .getLogger(AuthCallbackServlet.class);

  /** The app domain. */
  private static volatile String appDomain = null;

  /** The app domain lock. */
  private static Object appDomainLock = new Object();

  /*
   * (non-Javadoc)
   * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
   */
  @Override
  public synchronized void init(ServletConfig srvConfig) throws ServletException
  {
    String contextName = srvConfig.getServletContext().getContextPath();
    IamSecurityLayer iamSecurityLayer = new IamSecurityLayer(contextName);
    if (!iamSecurityLayer.isInitialized()) {
      iamSecurityLayer.initialize();
    }

  }


  /**
   * Gets the domain.
   *
   * @param reqUrl the req url
   * @return the domain
   */
  public String getDomain(String reqUrl) {
    // With a null argument it returns the cached application cookie domain. Otherwise it returns
    // the cookie domain of the URL's host, or null when the URL is malformed or the computed
    // domain is empty.
    String retDomain = null;

    if (reqUrl == null) {
      if (AuthCallbackServlet.appDomain == null) {
        synchronized (AuthCallbackServlet.appDomainLock) {
          // The second check inside the lock lets only the first of several concurrent callers
          // compute the domain, and the volatile field makes the stored value visible to the
          // others.
          if (AuthCallbackServlet.appDomain == null) {
            AuthCallbackServlet.appDomain = DMPUtils.getCookieDomain(false);
          }
        }
      }

      retDomain = AuthCallbackServlet.appDomain;
    } else {
      try {
        URL url = new URL(reqUrl);
        String serverName = url.getHost();
        retDomain = DMPUtils.getCookieDomainWithoutDot(serverName);
        // An empty domain is turned into null so that service treats it as a mismatch and falls
        // back to the default URL.
        if ((retDomain != null) && (retDomain.length() == 0)) {
          retDomain = null;
        }
      } catch (MalformedURLException e) {
        AuthCallbackServlet.logger.error(
            "redirect :{}: is not valid, url = {} ",
            ForgeFilter.clean(reqUrl), reqUrl);
        // A malformed URL yields null, which service handles the same as a foreign domain.
        retDomain = null;
      }
    }

    return retDomain;
  }


  /**
   * Redirects to the "url" parameter if it lies in the application's domain,
   * otherwise to the default DMP URL.
   *
   * @param request the request
   * @param response the response
   * @throws IOException Signals that an I/O exception has occurred.
   * @throws ServletException the servlet exception
   */
  @Override
  public void service(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    String[] redirectURLs = request.getParameterValues("url");
    String redirectURL = "";

    if ((redirectURLs != null) && (redirectURLs.length > 0)) {
      redirectURL = redirectURLs[0];
      redirectURL = StringUtils.deleteWhitespace(redirectURL);
    }
    if (AuthCallbackServlet.logger.isDebugEnabled()) {
      AuthCallbackServlet.logger.debug(
          "Redirect URL from the parameter = :{}:", redirectURL);
    }
    if ((redirectURL == null) || (redirectURL.trim().length() == 0)) {
      AuthCallbackServlet.logger
          .info("callback url is NULL. Assiging default to Redirect URL");
      redirectURL = DMPUtils.getDmpUrl(request);
    } else {
      // Sanitize input
      redirectURL = DMPUtils.toSafeHtml(redirectURL);
      // If sanitising leaves nothing, the default URL is used, exactly as for a missing parameter.
      if ((redirectURL == null) || (redirectURL.trim().length() == 0)) {
        AuthCallbackServlet.logger
            .info("redirectURL after toSafeHtml() is NULL; defaulting");
        redirectURL = DMPUtils.getDmpUrl(request);
      } else {

        // This fills the shared cache outside the lock. getDomain(null) stores the value itself,
        // so this assignment repeats the same result.
        if (AuthCallbackServlet.appDomain == null) {
          AuthCallbackServlet.appDomain = getDomain(null);
        }

        String reqDomain = getDomain(redirectURL);
        // Domains are compared ignoring case, so the same domain in different letter case is
        // accepted. A null domain or any other domain switches the target to the default URL.
        if ((reqDomain == null)
            || !reqDomain.equalsIgnoreCase(AuthCallbackServlet.appDomain)) {

          if (AuthCallbackServlet.logger.isDebugEnabled()) {
            AuthCallbackServlet.logger
                .debug(
                    "Calling getDmpUrl (since reqDomain and appDomain are not equal) ::[ current redirectURL:{},reqDomain:{},appDomain:{}]",
                    redirectURL, reqDomain, AuthCallbackServlet.appDomain);
          }
          redirectURL = DMPUtils.getDmpUrl(request);
        }
      }
    }
    AuthCallbackServlet.logger.debug("Redirect URL = :{}:", redirectURL);
    // sendRedirect completes the response, so nothing may be written to it after this call.
    response.sendRedirect(redirectURL);
  }

}
