package com.ellelin.dmp.core.security.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin helpers around HttpURLConnection for POST and GET calls with Basic or Bearer authorization.
 * Every call opens its own connection and disconnects it in a finally block.
 */
public class HttpUtils {

    private static final Logger logger = LoggerFactory.getLogger(HttpUtils.class);
    private static final String BASIC  = "Basic";
    private static final String BEARER = "Bearer";

    /**
     * Executes the HTTP POST request using the provided request body as a String object
     * and returns the respond as a String object. Basic authorization is
     * used during the request execution
     *
     * @param  urlLocation the URL where the POST request will be send to
     * @param  clientId the clientId use in basic auth
     * @param  clientSec the clientSecret used in basic auth
     * @param  body the POST request body
     * @return String object return the response content as a String object
     * @throws Exception
     */
    public String httpPostAsStringWithBasicAuth(String urlLocation, String clientId, String clientSec, String body) throws Exception {
        // Basic credentials are "id:secret" Base64-encoded. For example, id "ab" and secret "cd"
        // give "YWI6Y2Q=".
        final String encodedIdAndSec = Base64.encodeBase64String((clientId + ":" + clientSec).getBytes());
        // The body is written as given, so callers pass an already form-encoded string such as
        // "grant_type=x&scope=y".
        return httpPostAsString(urlLocation, encodedIdAndSec, body, BASIC, "application/x-www-form-urlencoded; charset=UTF-8");
    }

    /**
     * Executes the HTTP POST request using the provided request body as a String object
     * and returns the respond as a String object.
     *
     * @param  urlLocation the URL where the POST request will be send to
     * @param  token the access token used for authentication
     * @param  body the POST request body
     * @return String object return the response content as a String object
     * @throws Exception
     */
    public String httpPostAsString(String urlLocation, String token, String body) throws Exception {
        // The Bearer variant always declares a JSON body.
        return httpPostAsString(urlLocation, token, body, BEARER, "application/json; charset=UTF-8");
    }

    /**
     * Executes the HTTP POST request using the provided request body as a String object
     * and returns the respond as a String object.
     *
     * @param  urlLocation the URL where the POST request will be send to
     * @param  token the access token used for authentication
     * @param  body the POST request body
     * @param authorizationType Basic or Bearer authorisation token
     * @param contentType additional Content-Type header property
     * @return String object return the response content as a String object
     * @throws Exception
     */
    public String httpPostAsString(String urlLocation, String token, String body, String authorizationType, String contentType) throws Exception {

        if(logger.isDebugEnabled()){
            logger.debug("httpPostAsString(): url = {}",urlLocation);
            logger.debug("httpPostAsString(): body = {}",body);
            logger.debug("httpPostAsString(): authorizationType = {}",authorizationType);
            logger.debug("httpPostAsString(): contentType = {}",contentType);
        }

        URL url = new URL(urlLocation);
        HttpURLConnection uc = null;
        StringBuilder sb = new StringBuilder();
        try {
            uc = (HttpURLConnection)url.openConnection();

            // The header is added only when both the type and the token are non-empty. An empty
            // token therefore sends no Authorization header at all, rather than a bare "Bearer ".
            if (StringUtils.isNoneEmpty(authorizationType, token)) {
                uc.setRequestProperty("Authorization", authorizationType + " " + token);
            }

            uc.setRequestProperty("Content-Type",  contentType);

            uc.setDoOutput(true);
            // Redirects are not chased. A 3xx status ends up in the non-2xx branch below and is
            // not fetched from the new location.
            uc.setInstanceFollowRedirects(false);
            uc.setRequestMethod("POST");
            if (StringUtils.isNotEmpty(body)) {
                // The length is the byte count of the body. For example, "a=1&b=2" gives "7".
                uc.setRequestProperty( "Content-Length", ""+Integer.toString(body.getBytes().length));
            }
            uc.setUseCaches(false);

            if(logger.isDebugEnabled()){
                logger.debug("Setting request properties = {}", uc.getRequestProperties());
                logger.debug("Request method = {}", uc.getRequestMethod());
            }
            DataOutputStream wr = null;
            try {
                // The writer is closed before the status is requested. Reading the status is what
                // completes the request and receives the reply.
                wr = new DataOutputStream( uc.getOutputStream());
                wr.write(body.getBytes());
            }
            finally {
                IOUtils.closeQuietly(wr);
            }

            // Only 2xx counts as success. Other statuses do not throw here; their body is read
            // from the error stream and returned like a normal result.
            int responseCode = uc.getResponseCode();
            InputStream ips = null;
            if(responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                ips = uc.getInputStream();
            }else {
                ips = uc.getErrorStream();
            }
            // The error stream may be null, for example when there is no body. In that case an
            // empty string is returned, and the finally block still disconnects.
            if (ips == null) {
                return sb.toString();
            }
            try(BufferedReader br = new BufferedReader(new InputStreamReader(ips));)
            {
                String line;
                while((line = br.readLine()) != null ) {
                    // Every line, including the last, gets a trailing "\n", and CRLF line ends
                    // come out as LF.
                    sb.append(line+"\n");
                }
            }
            uc.disconnect();
        } finally {
            if (uc != null) {
                uc.disconnect();
            }
        }
        return sb.toString();
    }

    /**
     * Executes the HTTP GET request on the specified URL. The result will be delivered
     * back to the executor as a String object
     * @param url the URL used in the GET request
     * @param token
     * @return String the content of the GET response as a String object
     * @throws Exception
     */
    public String httpGet(String url, String token) throws Exception {

        // Unlike the POST variant, any non-2xx status throws. Every failure is logged by message
        // and rethrown as an IOException wrapping the cause, so callers never receive an error
        // body.
        if(logger.isDebugEnabled()){
            logger.debug("httpGet(): url = '{}'", url);
        }
        URL obj = new URL(url);
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Authorization", BEARER + " " + token);
            con.setRequestProperty("Content-Type",  "application/json; charset=UTF-8");

            if(logger.isDebugEnabled()){
                logger.debug("Setting request properties = '{}'",con.getRequestProperties());
                logger.debug("Request method = '{}'",con.getRequestMethod());
            }

            int responseCode = con.getResponseCode();
            if(responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                // ok
            } else {
                throw new IOException("Bad response code " + responseCode + " for " + url);
            }

            responseCode = con.getResponseCode();
            InputStream ips = null;
            if(responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                ips = con.getInputStream();
            }else {
                ips = con.getErrorStream();
            }
            BufferedReader inputReader = null;
            try {
                inputReader = new BufferedReader(new InputStreamReader(ips));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = inputReader.readLine()) != null) {
                    // Lines are joined with no separator, so line breaks in the response are
                    // dropped.
                    response.append(inputLine);
                }
                return response.toString();
            } finally {
                IOUtils.closeQuietly(inputReader);
            }

        }catch(Exception e ){
            logger.error("Could not execute HTTP request. Reason: '{}'",e.getMessage());
            throw new IOException("Could not execute HTTP request.", e);

        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        } // httpGet()

    /**
     * Takes an URL (usually coming from the OIDC configuration) and <b>appends</b> them the URI part instead of replacing
     * the last part of the url. Special characters are taken care of and should be present in the URL to be appended.
     * <br><br>
     * Example:<br>
     * Passed arguments:<br>
     * sourceUrl = http://auth.example/domaine<br>
     * uri = aToken.jwk, revoke<br>
     * The method will return the following URL:
     * http://auth.example/domaine/aToken.jwk/revoke<br>
     * <br>
     * The following cases are taken care of:<br>
     * <ol>
     *  <li> if the source URL has a trailing special char "/", it will be removed and not part of the resulting URL
     *  <li> if the URI has a leading or trailing special char "/", it will be removed and not part of the resulting URL
     *  <li> if the source URL or URI is null or empty, it will not be part of the resulting URL
     *  <li> if both source URL and URIs are null or empty, the method will return what makes sense...
     * </ol>
     * The resulting URL is <b>not</b> URL checked.
     *
     * @param sourceUrl - base URL (sourceUrl), e.g. coming from the oidc config
     * @param uri relative path, concatenated to sourceUrl - <b>Maybe null</b>
     * @return  URL
     */
    public String appendUriToUrl(String sourceUrl,String... uri ){
        String resultUrl = sourceUrl;
        int noOfUrisToAppend = 0;
        // clean up any eventual trailing special chars
        resultUrl = StringUtils.removeEnd(sourceUrl, "/");
        // if we don't have a source url return whatever we have so far (we test for null or empty...)
        if (StringUtils.isBlank(resultUrl)){
            return resultUrl;
        }
        // now handle the uri, all of them
        if (null != uri){
            // A null varargs array is treated as zero segments.
            noOfUrisToAppend = uri.length;
        }
        for(int idx = 0; idx < noOfUrisToAppend ; idx++){
            String currUri = uri[idx];
            currUri = StringUtils.removeStart(currUri, "/");
            currUri = StringUtils.removeEnd(currUri, "/");
            // only add if not blank
            if (!StringUtils.isBlank(currUri)){
                resultUrl = resultUrl + "/" + currUri;
            }
        }
        return resultUrl;
    }



    /**
     * Executes the HTTP GET request on the specified URL and returns a map with global logout'url and parameter values.
     *
     * @param url the URL used in the GET request
     * @param token
     * @return Map<String, String> contains the values of request header parameters
     * @throws Exception
     */
    public Map<String, String> httpGetLogout(String url, String token) throws Exception {

        // The token is appended after an unconditional "?". The url is therefore expected to carry
        // no query string of its own.
        if(logger.isDebugEnabled()){
            logger.debug("httpGet(): url = '{}'", url);
        }

        // The returned map always holds all four keys. A header that is missing or blank maps to
        // "" rather than null.
        Map<String, String> map = new HashMap<>();
        String globalLogoutUrl = "";
        String globalRedirectParam = "";
        String globalStateParam = "";
        String globalRedirectParamValue = "";

        // add get parameter
        url = url + "?id_token=" + token;

        URL obj = new URL(url);
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type",  "application/json");
            con.setRequestProperty("Accept", "application/json");

            if(logger.isDebugEnabled()){
                logger.debug("Setting request properties = '{}'",con.getRequestProperties());
                logger.debug("Request method = '{}'",con.getRequestMethod());
            }

            // Any non-2xx status throws, and the catch below wraps it in an IOException, so header
            // values are only read from successful responses.
            int responseCode = con.getResponseCode();
            if(responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                // ok
            } else {
                throw new IOException("Bad response code " + responseCode);
            }

            responseCode = con.getResponseCode();

            // get request header parameters
            if (StringUtils.isNotBlank(con.getHeaderField("Global-Logout-URL"))) {
                globalLogoutUrl = con.getHeaderField("Global-Logout-URL");
            }

            if (StringUtils.isNotBlank(con.getHeaderField("Global-IDP-Redirect-Parameter"))) {
                globalRedirectParam = con.getHeaderField("Global-IDP-Redirect-Parameter");
            }

            if (StringUtils.isNotBlank(con.getHeaderField("Global-IDP-Redirect-Parameter-Value"))) {
                globalRedirectParamValue = con.getHeaderField("Global-IDP-Redirect-Parameter-Value");
            }

            if (StringUtils.isNotBlank(con.getHeaderField("Global-IDP-State-Parameter"))) {
                globalStateParam = con.getHeaderField("Global-IDP-State-Parameter");
            }

            // add resp parameter to map
            map.put("Global-Logout-URL", globalLogoutUrl);
            map.put("Global-IDP-Redirect-Parameter", globalRedirectParam);
            map.put("Global-IDP-State-Parameter", globalStateParam);
            map.put("Global-IDP-Redirect-Parameter-Value", globalRedirectParamValue);

            InputStream ips = null;
            if(responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                ips = con.getInputStream();
            } else {
                ips = con.getErrorStream();
            }
            BufferedReader inputReader = null;
            try {
                inputReader = new BufferedReader(new InputStreamReader(ips));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = inputReader.readLine()) != null) {
                    response.append(inputLine);
                }
                return map;
            } finally {
                IOUtils.closeQuietly(inputReader);
            }

        }catch(Exception e ){
            logger.error("Could not execute HTTP request. Reason: '{}'",e.getMessage());
            throw new IOException("Could not execute HTTP request.", e);

        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

}
