/*
 * Logs a user out. init reads configuration once into static fields: the lower-cased names of
 * cookies to delete, plus the client, URL and app-name settings, all from DMPUtils init
 * parameters. A GET or POST first checks the request's tokens, and if any is stored as OIDC it
 * only invalidates the session and destroys those tokens. Otherwise it calls the configured OAuth
 * logout JSP with the session's access and refresh tokens and the client credentials. It then ends
 * the session, deletes the configured cookies and redirects to the application logout URL, which
 * either forwards to the IdP logout or names the application.
 */
package com.ellelin.dmp.core.security.servlet;

import com.ellelin.dmp.core.security.session.IamSession;
import com.ellelin.dmp.core.security.startup.IamSecurityLayer;
import com.ellelin.dmp.core.security.token.DMPToken;
import com.ellelin.dmp.core.security.token.TokenManager;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet implementation class DMPOAuthLogoutServlet
 */
public class DMPOAuthLogoutServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;

  public static final String STATUS_FIELD = "status";

  public static final String SUCCESS_VALUE = "Success";

  public static final String FAILED_VALUE = "Failed";

  /**
   * These are the accepted values of the logoutType parameter. They are matched ignoring case, and
   * any value other than IDP takes the same path as APP.
   */
  public static final String LOGOUT_OF_IDP = "IDP";

  public static final String LOGOUT_OF_APP = "APP";

  /**
   * This type is used when the logoutType parameter is absent or blank.
   */
  public static final String DEFAULT_LOGOUT_TYPE = DMPOAuthLogoutServlet.LOGOUT_OF_APP;

  /** The Constant logger. */
  private static final Logger logger = LoggerFactory
      .getLogger(DMPOAuthLogoutServlet.class);

  /** The cookies to delete. */
  private static Collection<String> cookiesToDelete = new HashSet<String>();

  /**
   * The configuration fields below are static, filled by getEnvironmentVariableValues during init
   * and shared by every instance. They stay null until init has run.
   */
  private static String clientID = null;

  private static String clientSecret = null;

  private static String returnToURL = null;

  private static String logoutIDPURL = null;

  private static String logoutAppURL = null;

  private static String openamURL = null;

  private static String appName = null;

  @Override
  public synchronized void init(ServletConfig srvConfig) throws ServletException
  {
    String contextName = srvConfig.getServletContext().getContextPath();
    IamSecurityLayer iamSecurityLayer = new IamSecurityLayer(contextName);
    if (!iamSecurityLayer.isInitialized()) {
      iamSecurityLayer.initialize();
    }

    // The cookie list must exist before any request so that removeAllCookies can match names. Each
    // init adds to the same static set, and because it is a set, names repeated across calls are
    // kept once.
    DMPOAuthLogoutServlet.setCookiesToBeDeleted();
    DMPOAuthLogoutServlet.getEnvironmentVariableValues();

  }


  /**
   * Sets the cookies to be deleted.
   */
  // read from an initialization parameter (comma-separated list)
  private static void setCookiesToBeDeleted() {
    // The default is an empty string, which splits into one empty item; the blank check skips that
    // item and the set stays empty.
    String logoutDeleteCookieListStr = DMPUtils
        .getInitParam("COOKIES_TO_DELETE_DURING_LOGOUT", "");
    String[] logoutDeleteCookieArray = logoutDeleteCookieListStr.split(",");
    if ((logoutDeleteCookieArray != null)
        && (logoutDeleteCookieArray.length > 0)) {
      for (int i = 0; i < logoutDeleteCookieArray.length; i++) {
        if ((logoutDeleteCookieArray[i] != null)
            && (logoutDeleteCookieArray[i].trim().length() > 0)) {
          // Names are lower-cased here and again at lookup, so matching ignores case: "JSESSIONID"
          // in the list matches a cookie named "jsessionid".
          DMPOAuthLogoutServlet.cookiesToDelete
              .add(logoutDeleteCookieArray[i].toLowerCase());
        }
      }
    }

  }


  /**
   * Gets the environment variable values.
   */
  private static void getEnvironmentVariableValues() {
    // Each value is read once into a static field, so a changed parameter takes effect only after
    // init runs again.
    DMPOAuthLogoutServlet.clientID = DMPUtils.getInitParam("CLIENT_ID");
    DMPOAuthLogoutServlet.clientSecret = DMPUtils.getInitParam("CLIENT_SECRET");
    DMPOAuthLogoutServlet.returnToURL = DMPUtils.getInitParam("RETURN_TO_URL",
        "https://app.dev.example/fusion");
    DMPOAuthLogoutServlet.logoutIDPURL = DMPUtils.getInitParam("LOGOUT_IDP_URL",
        "https://idp.dev.example/single-login?logout=true");
    DMPOAuthLogoutServlet.logoutAppURL = DMPUtils
        .getInitParam("LOGOUT_APP_URL",
            "https://auth.dev.example/openam/AppLogout.jsp");
    DMPOAuthLogoutServlet.openamURL = DMPUtils.getInitParam("OPEN_AM_URL",
        "https://auth.dev.example/openam");
    DMPOAuthLogoutServlet.appName = DMPUtils.getInitParam("APP_NAME", "DMP");
  }


  /**
   * Handles logout for a user.
   *
   * @param request the request
   * @param response the response
   * @throws IOException Signals that an I/O exception has occurred.
   * @throws ServletException the servlet exception
   */
  @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {

    // The session is fetched before the token check because both branches end it.
    IamSession session = IamSession.getInstance(request, response);


    DMPToken[] tokens = DMPUtils.getTokensFromRequest(request, response);

    boolean oidcFlag = false;
    int length = tokens.length;
    DMPToken dmpToken = null;
    // The loop stops at the first token whose store type is OIDC and skips null entries.
    for (int i = 0; (length > 0) && (i < length); i++) {
      dmpToken = tokens[i];
      if ((dmpToken != null)
          && (DMPToken.TokenStoreType.OIDC.equals(dmpToken.getTokenStoreType()))) {
        oidcFlag = true;
        break;
      }
    }
    // OIDC logout ends the session and destroys the tokens read at the start of this request. It
    // does not call the logout JSP, delete the configured cookies or send a redirect.
    if (oidcFlag) {
      try {
        session.invalidate();
      } catch (IllegalStateException e) {
        logger.debug("Session is already invalid");
      }
      this.removeAllTokens(request, response, tokens);
    } else {

      String logoutType = null;

      // Both tokens are read from the session before it is ended, because they are sent to the
      // logout JSP.
      String accessToken = (String) session
          .getAttribute("SESSION_ACCESS_TOKEN");
      String refreshToken = (String) session
          .getAttribute("SESSION_REFRESH_TOKEN");

      String redirectURL = null;

      if (DMPOAuthLogoutServlet.logger.isDebugEnabled()) {
        DMPOAuthLogoutServlet.logger
            .debug("Values retrieved from the session/env:");
        DMPOAuthLogoutServlet.logger.debug("  clientID={}",
            DMPOAuthLogoutServlet.clientID);
        DMPOAuthLogoutServlet.logger.debug("  returnToURL={}",
            DMPOAuthLogoutServlet.returnToURL);
        DMPOAuthLogoutServlet.logger.debug("  logoutIDPURL={}",
            DMPOAuthLogoutServlet.logoutIDPURL);
        DMPOAuthLogoutServlet.logger.debug("  logoutAppURL={}",
            DMPOAuthLogoutServlet.logoutAppURL);
        DMPOAuthLogoutServlet.logger.debug("  appName={}",
            DMPOAuthLogoutServlet.appName);
      }

      String[] logoutTypes = request.getParameterValues("logoutType");
      if ((logoutTypes != null) && (logoutTypes.length > 0)) {
        // Only the first logoutType value counts.
        logoutType = logoutTypes[0];
      }
      if ((logoutType == null) || (logoutType.trim().length() == 0)) {
        logoutType = DMPOAuthLogoutServlet.DEFAULT_LOGOUT_TYPE;
      }
      DMPOAuthLogoutServlet.logger.debug(
          "before toSafeHtml() call, logoutType={}", logoutType);
      logoutType = DMPUtils.toSafeHtml(logoutType);
      DMPOAuthLogoutServlet.logger.debug(
          "after toSafeHtml() call, logoutType={}", logoutType);

      // Revoke the OAuth tokens via the logout JSP, then redirect to the
      // application or IDP logout URL

      String logoutJSPURL = DMPUtils.getInitParam("OAUTH_LOGOUT_JSP_URL");

      if ((logoutJSPURL != null) && (logoutJSPURL.trim().length() > 0)) {
        DMPOAuthLogoutServlet.logger
            .debug("Calling " + logoutJSPURL + " with params ...");
        // The query is built by plain string concatenation, so a missing session token is sent as
        // the text "null".
        String logoutURLStr = logoutJSPURL + "?access_token="
            + accessToken + "&refresh_token=" + refreshToken
            + "&client_id=" + DMPOAuthLogoutServlet.clientID + "&client_secret="
            + DMPOAuthLogoutServlet.clientSecret;

        try {
          // Only whether this call throws affects the flow; its response text is just logged.
          String responseFromLogoutJSP = DMPUtils.sendRequest("GET",
              logoutURLStr);
          redirectURL = DMPOAuthLogoutServlet.openamURL + "/UI/Logout";

          DMPOAuthLogoutServlet.logger.debug(
              logoutJSPURL + " returned " + responseFromLogoutJSP);
          // For example, logoutType "idp" selects this branch, giving logoutAppURL + "?goto=" +
          // the URL-encoded IdP logout URL. "APP" or any other value gives logoutAppURL +
          // "?appName=DMP" with the default app name.
          if (logoutType.trim()
              .equalsIgnoreCase(DMPOAuthLogoutServlet.LOGOUT_OF_IDP)) {

            redirectURL = DMPOAuthLogoutServlet.logoutAppURL
                + "?goto=" + URLEncoder
                .encode(DMPOAuthLogoutServlet.logoutIDPURL, "UTF-8");
          } else {
            redirectURL = DMPOAuthLogoutServlet.logoutAppURL
                + "?appName=" + URLEncoder
                .encode(DMPOAuthLogoutServlet.appName, "UTF-8");
          }
          DMPOAuthLogoutServlet.logger
              .debug("Invalidating session, deleting cookies and redirecting to logout URL="
                  + redirectURL);
          // The session and cookies are cleared before the redirect, so the deleting cookies are
          // added while the response is still uncommitted.
          this.endSession(session, request, response);
          response.sendRedirect(redirectURL);
        } catch (Exception e) {
          // redirectURL is still null in this message if the JSP call itself failed.
          DMPOAuthLogoutServlet.logger
              .error("Exception while trying to logout, redirectURL="
                  + redirectURL);
          DMPOAuthLogoutServlet.logger.debug("", e);
          // The session is ended even on failure, so the user is still logged out locally.
          this.endSession(session, request, response);
          // sendRedirect may already have committed the response, and sendError on a committed
          // response throws IllegalStateException.
          if (!response.isCommitted()) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
          }
        }
      } else {
        // Without OAUTH_LOGOUT_JSP_URL the method only logs this error: the session is not ended,
        // no tokens or cookies are removed and no redirect is sent.
        DMPOAuthLogoutServlet.logger.error(
            "Environment variable OAUTH_LOGOUT_JSP_URL has not been set");
      }
    }
  }


  /**
   * Handles logout for a user.
   *
   * @param request the request
   * @param response the response
   * @throws IOException Signals that an I/O exception has occurred.
   * @throws ServletException the servlet exception
   */
  @Override
  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    // POST behaves exactly like GET.
    this.doGet(request, response);
  }

  // Invalidates the session and deletes the token and logout cookies
  private void endSession(IamSession session, HttpServletRequest request,
      HttpServletResponse response) {
    // An already invalid session is tolerated so that token and cookie removal still run.
    try {
      session.invalidate();
    } catch (IllegalStateException e) {
      logger.debug("Session is already invalid");
    }
    // This overload reads the tokens afresh through TokenManager, after the session is
    // invalidated, rather than reusing an earlier array.
    this.removeAllTokens(request, response);
    this.removeAllCookies(request, response);
  }

  /**
   * Removes the all tokens.
   *
   * @param request the request
   * @param response the response
   */
  private void removeAllTokens(HttpServletRequest request,
      HttpServletResponse response) {
    logger.debug("Removing Tokens");

    // destroy receives the request and response under these two keys, the same map that is used to
    // read the tokens.
    Map<String, Object> tokenStoreInfo = new HashMap<String, Object>();
    tokenStoreInfo.put("httpServletResponse", response);
    tokenStoreInfo.put("httpServletRequest", request);
    DMPToken[] dmpTokens = TokenManager.readTokens(tokenStoreInfo);
    if (dmpTokens != null) {
      for (DMPToken dmpToken : dmpTokens) {
        if (dmpToken != null) {
          dmpToken.destroy(tokenStoreInfo);
        }
      }
    }
  }

  /**
   * Removes the all tokens.
   *
   * @param request the request
   * @param response the response
   * @param dmpTokens the dmp tokens
   */
  private void removeAllTokens(HttpServletRequest request,
      HttpServletResponse response, DMPToken[] dmpTokens) {
    logger.debug("Removing Tokens");

    Map<String, Object> tokenStoreInfo = new HashMap<String, Object>();
    tokenStoreInfo.put("httpServletResponse", response);
    tokenStoreInfo.put("httpServletRequest", request);

    // This overload uses the array already read in doGet, so the tokens are not read a second
    // time.
    if (dmpTokens != null) {
      for (DMPToken dmpToken : dmpTokens) {
        if (dmpToken != null) {
          dmpToken.destroy(tokenStoreInfo);
        }
      }
    }
  }

  /**
   * Removes the all cookies.
   *
   * @param request the request
   * @param response the response
   */
  private void removeAllCookies(HttpServletRequest request,
      HttpServletResponse response) {
    Cookie[] cookies = request.getCookies();
    DMPOAuthLogoutServlet.logger.debug("Removing cookies");
    if (cookies != null) {
      DMPOAuthLogoutServlet.logger.debug("Found cookies to delete");
      // Only cookies whose lower-cased name is in the configured set are overwritten; all other
      // cookies are left unchanged.
      for (int i = 0; i < cookies.length; i++) {
        String cookie = cookies[i].getName();
        if ((cookie != null) && (cookie.trim().length() > 0)) {
          if (DMPOAuthLogoutServlet.logger.isDebugEnabled()) {
            DMPOAuthLogoutServlet.logger
                .debug("Verifying for deletion: cookie name = " + cookie);
          }
          if (DMPOAuthLogoutServlet.cookiesToDelete
              .contains(cookie.toLowerCase())) {
            if (DMPOAuthLogoutServlet.logger.isDebugEnabled()) {
              DMPOAuthLogoutServlet.logger.debug("Deleting cookie = " + cookie);
            }
            // A browser deletes a cookie when it receives one with the same name, domain and path
            // and a max age of 0. The value is replaced with a marker in that same response.
            cookies[i].setValue("LOGGED_OUT_TOKEN");
            cookies[i].setDomain(DMPUtils.getCookieDomain(false));
            // The secure and HttpOnly flags are copied back unchanged from the request's cookie
            // object.
            cookies[i].setSecure(cookies[i].getSecure());
            cookies[i].setHttpOnly(cookies[i].isHttpOnly());
            cookies[i].setPath("/");
            cookies[i].setMaxAge(0);
            DMPOAuthLogoutServlet.logger.debug("Setting cookie {} to value {}",
                cookies[i].getName(), cookies[i].toString());
            response.addCookie(cookies[i]);
          }
        }
      }
    } else {
      DMPOAuthLogoutServlet.logger.debug("No cookies found");
    }
  }

}
