/*
 * Lets protected requests that carry no DMP token authenticate with HTTP Basic credentials
 * instead. doFilter decodes the Authorization header, and logInUser exchanges the credentials for
 * an access token with a password-grant POST to OpenAM over a pooled HTTP client. On success the
 * request is wrapped so its Authorization header reads as a Bearer token, and the inherited
 * DMPSecurityFilter processing then runs on it. Requests that already have tokens, or whose status
 * is neither AUTHENTICATION_ONLY nor PROTECTED, go straight to the parent's doFilter. The HTTP
 * client is built in the constructor and built again in init, and logInUser reads its OpenAM
 * settings afresh on every call.
 */
package com.ellelin.dmp.core.security.filter;

import com.ellelin.dmp.security.log.ForgeFilter;
import com.ellelin.dmp.core.security.startup.IamSecurityLayer;
import com.ellelin.dmp.core.security.token.DMPToken;
import com.ellelin.dmp.core.security.utils.DMPConstants;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Falls back to HTTP Basic authentication for protected endpoints when no access token is found in the request.
 * The Basic credentials are exchanged for an OAuth access token at OpenAM and the request is passed on to
 * DMPSecurityFilter carrying that token as a Bearer Authorization header.
 *  <filter>
        <filter-name>DMPBasicAuthenticationFilter</filter-name>
        <filter-class>com.ellelin.dmp.core.security.filter.DMPBasicAuthenticationFilter</filter-class>
    </filter>
   <filter-mapping>
        <filter-name>DMPBasicAuthenticationFilter</filter-name>
        <url-pattern>/*</url-pattern>
    </filter-mapping>
 * Needs the OPEN_AM_OAUTH_URL, CLIENT_ID and CLIENT_SECRET init params.
 */
public class DMPBasicAuthenticationFilter extends DMPSecurityFilter {

    private static Logger _logger = LoggerFactory.getLogger(DMPBasicAuthenticationFilter.class);
    /**
     * Realm named in the WWW-Authenticate challenge sent with every 401 from this filter.
     */
    private String _realm = "FicoAnalyticCloud";
    /**
     * One pooled client shared by all requests through this filter instance; init replaces the one
     * made by the constructor.
     */
    private DefaultHttpClient httpClient;
    /**
     * Set by init for this servlet context's path.
     */
    IamSecurityLayer iamSecurityLayer = null;

    /**
     * Decorates the request with the OAuth access token obtained from OpenAM so that downstream
     * security filters read it from the Authorization header.
     */
    private static class OAuthAccessTokenRequestWrapper extends HttpServletRequestWrapper {
        /**
         * Value placed after "Bearer "; when it comes from doFilter it is the Base64 form that
         * logInUser returns by default.
         */
        private String accessToken;

        public OAuthAccessTokenRequestWrapper(HttpServletRequest request, String accessToken) {
            super(request);
            this.accessToken = accessToken;
        }

        @SuppressWarnings("unchecked")
        public Enumeration<String> getHeaders(String httpHeaderAttrName) {
            List<String> headerValues = Collections.list(super.getHeaders(httpHeaderAttrName));
            // For the Authorization name, matched in any case and ignoring surrounding spaces, the
            // Bearer value is appended after the client's own values, so the enumeration yields
            // the original Basic header first and the Bearer header last.
            if (StringUtils.isNotBlank(httpHeaderAttrName) && "Authorization".equalsIgnoreCase(httpHeaderAttrName.trim()))
                headerValues.add(getHeader("Authorization"));
            return Collections.enumeration(headerValues);
        }

        public String getHeader(String name) {
            // Matched in any case but not trimmed, unlike getHeaders; every other header comes
            // from the wrapped request.
            if ("authorization".equalsIgnoreCase(name)) {
                return "Bearer " + accessToken;
            }
            return super.getHeader(name);
        }
    }

    public DMPBasicAuthenticationFilter() {
        super();
        // Built here so logInUser works even on an instance whose init has not run.
        creatHttpClient();
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        DMPConstants.REQUEST_STATUS pStatus = DMPUtils.getRequestProtectionStatus(request);
        boolean urlProtected = false;
        DMPToken[] dmpToken = null;
        // Only these two statuses fall back to Basic; MAY_AUTHENTICATE and NOT_PROTECTED requests
        // never look up tokens here.
        if (pStatus == DMPConstants.REQUEST_STATUS.AUTHENTICATION_ONLY || pStatus == DMPConstants.REQUEST_STATUS.PROTECTED) {
            urlProtected = true;
            dmpToken = DMPUtils.getTokensFromRequest(request, response);
        }

        // A null or empty token array both count as no token.
        if (urlProtected && (dmpToken == null || dmpToken.length <= 0)) {
            _logger.info("Couldn't find the Access Token in cookie or header. Will try Basic Authentication");
            String authHeader = request.getHeader("authorization");
            boolean basicTokenOK = false;
            // The "Basic " prefix is case-sensitive, so a header such as "basic xyz" gets the 401
            // challenge.
            if (authHeader != null && authHeader.startsWith("Basic ")) {
                // The substring starts at the space itself, and new String decodes the bytes with
                // the platform default charset.
                String basicCreds = new String(Base64.decodeBase64(authHeader.substring(authHeader.indexOf(' '))));
                // The password itself may contain ':'
                String[] creds = basicCreds.split(":", 2);

                // Only a decoded value containing a colon gives two parts: "alice:pa:ss" gives
                // user "alice" and password "pa:ss", while "alice" gives one part and ends in a
                // 401.
                if (creds.length == 2) {
                    String oauthToken = null;
                    try {
                        // Any failure, including the IllegalStateException for missing OpenAM
                        // settings, becomes a ServletException, so the client sees a server error
                        // rather than a 401.
                        oauthToken = logInUser(creds[0], creds[1]);
                    } catch (Exception e) {
                        _logger.error("Unable to log in user into OpenAM", e);
                        throw new ServletException("Log in failed due to internal server error");
                    }

                    // A null token, from a missing response or a body without access_token, falls
                    // through to the 401 challenge.
                    if (oauthToken != null) {
                        basicTokenOK = true;
                        // Once this call returns, basicTokenOK is true, so no challenge is added
                        // whatever the parent filter sent.
                        super.doFilter(new OAuthAccessTokenRequestWrapper(request, oauthToken), res, chain);
                    }
                }
            }

            if (!basicTokenOK) {
                response.setHeader("WWW-Authenticate", "Basic realm=\"" + _realm + "\"");
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
        } else {
            // Token-bearing or unprotected requests get the parent's normal handling with the
            // original request.
            super.doFilter(req, res, chain);
        }
    }

    /**
     * Generally used by client to do username/password based login using OAuth via OpenAM server
     * @param user
     * @param password
     * @return
     * Base64 encoded access token
     * @throws URISyntaxException
     * @throws JSONException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public String logInUser(String user, String password) throws URISyntaxException, JSONException, ClientProtocolException, IOException {
        // raw=false, so the caller gets the Base64-encoded token.
        return logInUser(user, password, false);
    }

    /**
     * Generally used by client to do username/password based login using OAuth via OpenAM server
     * @param user
     * @param password
     * @param raw
     * Should the returned access token be raw. Generally the value should be false if access token is to be 
     * used for invoking DMP endpoints.
     * @return
     * Base64 encoded access token if raw is false
     * @throws URISyntaxException
     * @throws JSONException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public String logInUser(String user, String password, boolean raw) throws URISyntaxException, JSONException, ClientProtocolException,
            IOException {
        // Empty defaults make a missing setting show up as blank, which the checks below reject
        // before any network call.
        String openAmUrl = DMPUtils.getInitParam("OPEN_AM_OAUTH_URL", "");
        String clientId = DMPUtils.getInitParam("CLIENT_ID", "");
        String clientSecret = DMPUtils.getInitParam("CLIENT_SECRET", "");
        

        if (StringUtils.isBlank(openAmUrl)) {
            throw new IllegalStateException("OPEN_AM_OAUTH_URL env variable is not set");
        }

        if (StringUtils.isBlank(clientId)) {
            throw new IllegalStateException("CLIENT_ID env variable is not set");
        }

        if (StringUtils.isBlank(clientSecret)) {
            throw new IllegalStateException("CLIENT_SECRET env variable is not set");
        }

        // Appended with no separator check, so a base ending in "/oauth2" posts to
        // "/oauth2/access_token" and a trailing slash would give a double slash.
        openAmUrl = openAmUrl + "/access_token";
        HttpEntity httpEntity = null;
        try {
            HttpPost httpPost = new HttpPost(openAmUrl);
            // Client id and secret go as their own Basic header, encoded from bytes in the
            // platform default charset.
            httpPost.addHeader("Authorization", "Basic " + Base64.encodeBase64String((clientId + ":" + clientSecret).getBytes()));
            // URL-encoding keeps credentials from breaking the form fields; a password "a&b c" is
            // sent as "a%26b+c".
            StringEntity stringEntity = new StringEntity("grant_type=password&username=" + URLEncoder.encode(user, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8"), ContentType.create(
                    "application/x-www-form-urlencoded", "UTF-8"));
            httpPost.setEntity(stringEntity);
            CloseableHttpResponse response = httpClient.execute(httpPost);
            if (response == null) {
                _logger.error("Null response from " + openAmUrl + " POST");
                return null;
            }

            // Captured before any early return so the finally block can consume the entity and
            // release its pooled connection.
            httpEntity = response.getEntity();
            StatusLine statusLine = response.getStatusLine();
            if (statusLine == null) {
                _logger.error("Statusline null from " + openAmUrl + " POST");
                return null;
            }

            int statusCode = statusLine.getStatusCode();
            // A non-200 status is only logged; the body is still parsed, so an error JSON without
            // access_token ends as null below.
            if (statusCode != 200) {
                _logger.error(openAmUrl + " returned error response:" + ForgeFilter.clean(response.toString()));
            }
            String responseBody = EntityUtils.toString(httpEntity);
            if (_logger.isDebugEnabled()) {
                // The body carries the access token, so only the status is logged
                _logger.debug("Response received from " + openAmUrl + " with status " + statusCode);
            }

            // A body that is not JSON throws JSONException here, outside the inner try, so it
            // reaches the caller and doFilter turns it into a ServletException.
            JSONObject jsonResponse = new JSONObject(responseBody);
            try {
                // getString throws JSONException when the key is absent; the catch turns that into
                // a null result.
                String token = jsonResponse.getString("access_token");
                if (!raw) {
                    // Encode the raw token
                    token = Base64.encodeBase64String(token.getBytes());
                }
                return token;
            } catch (JSONException e) {
                return null;
            }
        } finally {

            // Consuming the rest of the entity returns the connection to the pool; a failure to do
            // so is ignored so it cannot hide the result.
            if (httpEntity != null) {
                try {
                    EntityUtils.consume(httpEntity);
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Registers plain sockets on port 80 for http and the default SSL socket factory on port 443
     * for https.
     */
    private void creatHttpClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        schemeRegistry.register(new Scheme("https", 443, SSLSocketFactory.getSocketFactory()));

        // Up to 20 connections in all, and all 20 may go to one route such as the single OpenAM
        // host.
        PoolingClientConnectionManager cm = new PoolingClientConnectionManager(schemeRegistry);
        cm.setMaxTotal(20); // Increase max total connection to 20
        cm.setDefaultMaxPerRoute(20); // Increase default max connection per
                                      // route to 20

        this.httpClient = new DefaultHttpClient(cm);
        
        // Keeps pooled connections for the server's Keep-Alive timeout, if it sends one, otherwise
        // for 60 seconds.
        httpClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
            public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                // Honor 'keep-alive' header
                HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator("Keep-Alive"));
                while (it.hasNext()) {
                    HeaderElement he = it.nextElement();
                    String param = he.getName();
                    String value = he.getValue();
                    // The timeout is in seconds; "timeout=5" keeps the connection for 5000 ms.
                    if (value != null && param.equalsIgnoreCase("timeout")) {
                        try {
                            // A non-numeric timeout is skipped, and the loop goes on to later
                            // elements or the 60-second default.
                            return Long.parseLong(value) * 1000;
                        } catch (NumberFormatException ignore) {
                        }
                    }
                }
                
                // Default keep alive of 60 seconds
                return 60 * 1000; 
            }
        });
    }

    /**
     * Replaces the parent's init without calling it, so only the security layer and the HTTP
     * client are set up here.
     */
    @Override
    public synchronized void init(FilterConfig config) throws ServletException {
        // Passed on with its leading slash, unlike DMPRootURLRedirectFilter, which strips it.
        String contextName = config.getServletContext().getContextPath();
        
        this.iamSecurityLayer = new IamSecurityLayer(contextName);
        
        if (!this.iamSecurityLayer.isInitialized()) {
            /* Let's initialize the security library */
            this.iamSecurityLayer.initialize();
        }
        // Replaces the client made by the constructor with a new pool.
        creatHttpClient();
        
    }
}
