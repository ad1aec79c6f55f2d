/*
 * Replays a request saved in the IAM session after OAuth authentication. A saved GET is replayed
 * as a redirect and a saved POST as an auto-submitting HTML form, with the Base64-encoded session
 * access token passed to the DMPUtils parameter builders. Before replaying, if the session allows
 * it, the session is rotated: non-null attributes are copied, the old session is invalidated, a
 * new one is obtained from IamSession.getInstance and the attributes are written back, so the
 * saved URL and parameter maps survive. init initialises the IamSecurityLayer for the context path
 * when it reports it is not yet initialised.
 */
package com.ellelin.dmp.core.security.servlet;

import com.ellelin.dmp.core.security.session.IamSession;
import com.ellelin.dmp.core.security.startup.IamSecurityLayer;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuthResponseCodeConsumer extends HttpServlet {

  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = -6561127421463174375L;

  /** The Constant logger. */
  private static final Logger logger = LoggerFactory
      .getLogger(OAuthResponseCodeConsumer.class);


  /*
   * (non-Javadoc)
   * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException {
    if (logger.isDebugEnabled()) {
      logger.debug("START :: OAuthResponseCodeConsumer");
    }

    IamSession session = (IamSession) request
        .getAttribute("iamSessionHttpReqAttribute");

    String requestUrl = (String) session.getAttribute("filterRedirectUrl");
    String requestMethod = (String) session
        .getAttribute("filterRequestMethod");
    // Base64-encode the session access token
    String accessToken = (String) session
        .getAttribute("SESSION_ACCESS_TOKEN");
    // The token is read and encoded from the original session before any rotation, and this
    // encoded copy is what the replayed parameters receive.
    accessToken = new String(Base64.encodeBase64(accessToken.getBytes()));

    logger.info("Request Info::[url:{}; method:{}]",
        requestUrl, requestMethod);

    // When the method or URL is missing or blank, the session is not rotated and nothing is
    // written to the response.
    if ((requestMethod == null) || (requestMethod.trim().length() <= 0)
        || (requestUrl == null) || (requestUrl.trim().length() <= 0)) {

    } else {
      // Session invalidation logic:
      // create a new session and copy the old attributes into it
      if (session.canBeInvalidated()) {
        if (logger.isDebugEnabled()) {
          logger.debug("Invalidating old session; creating new session");
        }
        // Attributes are collected before invalidate, since they can no longer be read afterwards.
        // Null names and null values are skipped.
        Enumeration<String> sessionAttributes = session
            .getAttributeNames();
        HashMap<String, Object> sessionAttributesMap = new HashMap<String, Object>();
        while (sessionAttributes.hasMoreElements()) {
          String attributeName = sessionAttributes.nextElement();
          if (attributeName != null) {
            Object attriValue = session.getAttribute(attributeName);
            if (attriValue != null) {
              sessionAttributesMap.put(attributeName, attriValue);
            }
          }
        }

        if (logger.isDebugEnabled() && !sessionAttributesMap.isEmpty()) {
          logger.debug("session attributes (OLD)\r\n{}",
              sessionAttributesMap.toString());
        }

        // After this call the old session object is not used again, because the variable is
        // reassigned to the session returned by getInstance.
        session.invalidate();

        // create session for user
        session = IamSession.getInstance(request, response);

        // copy the old attributes into the new session
        for (Map.Entry<String, Object> entry : sessionAttributesMap
            .entrySet()) {
          String key = entry.getKey();
          Object value = entry.getValue();

          // Every copied entry is non-null here, so the saved filterGetSessionParamsMap or
          // filterPostSessionParamsMap reaches the new session before the replay reads it.
          if ((key != null) && (value != null)) {
            session.setAttribute(key, value);
            if (logger.isDebugEnabled()) {
              logger.debug("session attributes NEW: {} = {}", key, value);
            }
          }
        }
      }

      // The method is compared after trimming and ignoring case, so " get " counts as GET. Any
      // method other than GET or POST produces no response body.
      if (requestMethod.trim().equalsIgnoreCase("GET")) {
        String paramString = DMPUtils
            .generateGetParameterString(
                (Map) session.getAttribute("filterGetSessionParamsMap"),
                accessToken);
        // The saved map is removed once used, so it is not replayed twice in this session.
        session.removeAttribute("filterGetSessionParamsMap");
        try {
          if (logger.isDebugEnabled()) {
            logger.debug("Sending redirect to {}", requestUrl);
          }
          response.sendRedirect(requestUrl + paramString);
        } catch (IOException e) {
          // Both branches log the same error with its stack trace, and the response gets no error
          // status.
          if (logger.isDebugEnabled()) {
            logger.error(e.getMessage(), e);
          } else {
            logger.error(e.getMessage(), e);
          }
        }
      } else if (requestMethod.trim().equalsIgnoreCase("POST")) {
        String htmlInputs = DMPUtils
            .generatePostParameterString(
                (Map) session.getAttribute("filterPostSessionParamsMap"),
                accessToken);
        session.removeAttribute("filterPostSessionParamsMap");
        try {
          // The page submits myForm on load, so the browser re-sends the saved POST to requestUrl
          // carrying the generated inputs.
          StringBuffer finalHtmlStringBuffer = new StringBuffer(
              "<html><head><script type=\"text/javascript\">function submitform(){document.myForm.submit();}</script></head><body onload=\"submitform();\"><form name=\"myForm\" action=\"");
          finalHtmlStringBuffer.append(requestUrl);
          finalHtmlStringBuffer.append("\" method=\"POST\">");
          finalHtmlStringBuffer.append(htmlInputs);
          finalHtmlStringBuffer.append("</form></body></html>");
          String finalHtml = finalHtmlStringBuffer.toString();

          PrintWriter out = response.getWriter();
          if (logger.isDebugEnabled()) {
            logger.debug("Redirecting to {}", finalHtml);
          }
          out.println(finalHtml);
        } catch (IOException e) {
          if (logger.isDebugEnabled()) {
            logger.error(e.getMessage(), e);
          } else {
            logger.error(e.getMessage(), e);
          }
        }
      }
    }

  }

  /**
   * This method is synchronized on the instance and calls initialize only when isInitialized
   * returns false.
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
}
