/*
 * Sends authenticated JSON requests over Apache HttpClient and turns replies into RestResponse
 * objects. Each verb method builds a request from serverURI plus path, attaches a Bearer token and
 * hands it to processRequest, which times the call, runs it on a fresh client and passes the reply
 * to checkResponseForErrors. That check copies body, status code and reason phrase, and throws
 * RestException for statuses HttpStatusGood rejects. Ordinary calls take their token from the
 * context's security context; postAdmin uses a super-admin OAuth2 client created once when the
 * class loads.
 */
package com.ellelin.dmp.core.adm.dao.rest;

import com.codahale.metrics.Timer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.RestResponse;
import com.ellelin.dmp.http.HttpStatusGood;
import com.ellelin.dmp.security.oauth2.Oauth2Client;
import com.ellelin.dmp.security.oauth2.Oauth2ClientException;
import com.ellelin.dmp.security.oauth2.Oauth2ClientFactory;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

class RestBaseWithSecurity {
	private static final String AUTHORIZATION_HEADER = "Authorization";
	private static final String TOKEN_TYPE = "Bearer ";
	private static final ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * One timer shared by every request from every subclass; it is built at class load, so
	 * DMPContext must already be set up by then.
	 */
	private static Timer eventBaseTimer = DMPContext.getContext().getMetricRegistry().timer("rest-event-dao-timer");
	private static Oauth2Client oAuth2Client;

	static
    {     
        // Sets a JVM-wide system property that turns off the SNI TLS extension for every JSSE
        // connection in the process, not only for these clients.
        System.setProperty("jsse.enableSNIExtension", "false");
        // Created once and reused for every postAdmin call.
        oAuth2Client = Oauth2ClientFactory.getOauth2SuperAdminClient();
    }
	
	protected RestResponse get( String serverURI, String path ) throws Exception {
		
		HttpGet request = new HttpGet( serverURI + path );
		
		return processRequest(request, getAccessToken());
	}
	
	protected RestResponse post( String serverURI, String path, Object event ) throws Exception {
		return post(serverURI, path, event, getAccessToken());
	}
	
	protected RestResponse postAdmin( String serverURI, String path, Object event ) throws Exception {
		return post(serverURI, path, event, getSuperAdminAccessToken());
	}
	
	/**
	 * Serializes the event with Jackson and sends it as an application/json body; the caller
	 * decides which token goes into the header.
	 */
	protected RestResponse post( String serverURI,
								 String path,
								 Object event ,
								 String accessToken ) throws Exception {
		
		ObjectWriter writer = objectMapper.writer();
		String jsonIn = writer.writeValueAsString(event);

		HttpPost request = new HttpPost( serverURI + path );
		StringEntity entity = new StringEntity( jsonIn, ContentType.APPLICATION_JSON );
		request.setEntity(entity);

		return processRequest(request, accessToken);
	}

	protected RestResponse postWithQueryParam(String serverURI, String path, String paramName, String paramValue)
			throws Exception {

		// Builds path?name=value by plain concatenation, so the value must already be URL-safe.
		HttpPost request = new HttpPost(serverURI + path + "?" + paramName + "=" + paramValue);
		return processRequest(request, getAccessToken());
	}

	/**
	 * Same body handling as post, but sends PUT with the client token.
	 */
	protected RestResponse put( String serverURI, String path, Object event ) throws Exception {
		
		ObjectWriter writer = objectMapper.writer();
		String jsonIn = writer.writeValueAsString(event);

		HttpPut request = new HttpPut( serverURI + path );
		StringEntity entity = new StringEntity( jsonIn, ContentType.APPLICATION_JSON );
		request.setEntity(entity);

		return processRequest(request, getAccessToken());
	}

	protected RestResponse delete( String serverURI, String path ) throws Exception {
		HttpDelete request = new HttpDelete( serverURI + path );
		
		return processRequest(request, getAccessToken());
	}
	
	private static RestResponse processRequest(HttpUriRequest request, String accessToken) throws Exception {
        Timer.Context timer = eventBaseTimer.time();  // starting the timer here -- ending in finally
        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;
        RestResponse result = null;

        try {
                // A new client is made for each request and closed in finally, so no connection
                // pool is shared between calls.
                client = HttpClients.createDefault();
                // The header value already carries the "Bearer " prefix.
                request.addHeader(AUTHORIZATION_HEADER, accessToken);

                response = client.execute(request);
                // May throw RestException; the finally block still closes response and client and
                // stops the timer.
                result = checkResponseForErrors(request, request.getMethod(), response);
        }
        finally {
                // closeQuietly accepts null, which covers the case where client creation or
                // execution threw before assignment.
                IOUtils.closeQuietly(response);
                IOUtils.closeQuietly(client);
                timer.close();
        }

        return result;
}
	
    private static String getAccessToken() throws Oauth2ClientException{

        // The token is read on every request, so a token refreshed in the security context is
        // picked up on the next call.
        String token = DMPContext.getContext().getSecurityContext().getClientAccessToken();
        return TOKEN_TYPE + token;
    }

    private static String getSuperAdminAccessToken () throws Oauth2ClientException{
        // Asks the OAuth2 client for a token on every call; any caching is left to that client.
        String token = oAuth2Client.getClientAccessToken().getAccess_token();
        return TOKEN_TYPE + token;
    }
	
	private static RestResponse checkResponseForErrors( HttpUriRequest request, String method, HttpResponse response) throws RestException {

		// A null response yields an empty RestResponse with no status or body instead of an
		// exception.
		RestResponse restResponse = new RestResponse();

		if (response != null) {
			try {
				// The body is read before the status check so it can appear in the error message.
				if (response.getEntity() != null) {
					restResponse.setEntity( EntityUtils.toString( response.getEntity() ) );
				}
			}
			catch (IOException e) {
				// If the body cannot be read, the entity holds the localized error text plus the
				// exception text, and the status is still checked.
				restResponse.setEntity(Messages.getString("RestBaseWithSecurity.ERROR_UNABLE_TO_PARSE_RESPONSE") + e.toString());
			}

			StatusLine statusLine = response.getStatusLine();
			restResponse.setStatusCode(statusLine.getStatusCode());
			restResponse.setReasonPhrase(statusLine.getReasonPhrase());

			int statusCode = statusLine.getStatusCode();
			// Rejected statuses throw RestException carrying the code and a message with method,
			// URI, status and body; callers read the code back through getStatusCode.
			if ( !HttpStatusGood.INSTANCE.isa(statusCode) ) {
					throw new RestException(statusCode, Messages.getFormattedString("RestBaseWithSecurity.ERROR_INVALID_RESPONSE",
							method, request.getURI(), statusCode, restResponse.getEntity()));
			}
		}

		return restResponse;
	}

}
