/*
 * Completes an OAuth round trip by replaying a request saved in the IAM session. It reads the
 * saved URL, HTTP method and parameter map from session attributes and Base64-encodes the session
 * access token, then passes both to DMPUtils to build the replayed parameters. A saved GET is
 * replayed as a redirect carrying a query string. A saved POST is replayed by writing an HTML page
 * whose form posts the inputs to the saved URL on load. The used parameter map is then removed
 * from the session.
 */
package com.ellelin.dmp.core.security.servlet;

import com.ellelin.dmp.core.security.session.IamSession;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class OAuthCookieResponseCodeConsumer.
 */
public class OAuthCookieResponseCodeConsumer extends HttpServlet {

  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = -6561127421463174375L;

  /** The Constant logger. */
  private static final Logger logger = LoggerFactory
      .getLogger(OAuthCookieResponseCodeConsumer.class);


  /*
   * (non-Javadoc)
   * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException {

    // The IamSession is taken from a request attribute rather than created here.
    IamSession session = (IamSession) request
        .getAttribute("iamSessionHttpReqAttribute");

    String requestUrl = (String) session.getAttribute("filterRedirectUrl");
    String requestMethod = (String) session
        .getAttribute("filterRequestMethod");
    // Base64-encode the session access token
    String accessToken = (String) session
        .getAttribute("SESSION_ACCESS_TOKEN");
    // getBytes uses the platform default charset, and the encoded text, not the raw token, goes
    // into the replayed parameters.
    accessToken = new String(Base64.encodeBase64(accessToken.getBytes()));

    logger.debug("Servlet: Request url = {}", requestUrl);
    logger.debug("Servlet: Request method = {}", requestMethod);

    // When the method or URL is missing or blank, no branch runs and nothing is written to the
    // response. A method other than GET or POST is ignored in the same way.
    if ((requestMethod == null) || (requestMethod.trim().length() <= 0)
        || (requestUrl == null) || (requestUrl.trim().length() <= 0)) {

    } else if (requestMethod.trim().equalsIgnoreCase("GET")) {
      String paramString = DMPUtils.generateGetParameterString(
          (Map) session.getAttribute("filterGetSessionParamsMap"),
          accessToken);
      // The map is removed after the string is built, so a second call in the same session finds
      // no saved GET parameters.
      session.removeAttribute("filterGetSessionParamsMap");
      try {
        logger.debug("Sending redirect to {}", requestUrl);
        // paramString is appended directly to requestUrl, so any separator between them must come
        // from generateGetParameterString.
        response.sendRedirect(requestUrl + paramString);
      } catch (IOException e) {
        // I/O failures are only logged and no error status is set.
        logger.error(e.getMessage());
      }
    } else if (requestMethod.trim().equalsIgnoreCase("POST")) {
      String htmlInputs = DMPUtils.generatePostParameterString(
          (Map) session.getAttribute("filterPostSessionParamsMap"),
          accessToken);
      session.removeAttribute("filterPostSessionParamsMap");
      try {
        // The page submits myForm on load, so the browser re-sends the saved POST to requestUrl
        // with the generated inputs and no user action.
        StringBuffer finalHtmlStringBuffer = new StringBuffer(
            "<html><head><script type=\"text/javascript\">function submitform(){document.myForm.submit();}</script></head><body onload=\"submitform();\"><form name=\"myForm\" action=\"");
        finalHtmlStringBuffer.append(requestUrl);
        finalHtmlStringBuffer.append("\" method=\"POST\">");
        finalHtmlStringBuffer.append(htmlInputs);
        finalHtmlStringBuffer.append("</form></body></html>");
        String finalHtml = finalHtmlStringBuffer.toString();

        PrintWriter out = response.getWriter();
        logger.debug("Redirecting to {}", finalHtml);
        out.println(finalHtml);
      } catch (IOException e) {
        logger.error(e.getMessage());
      }
    }
  }

}
