/*
 * Binds a server URI once per instance and forwards each HTTP helper to the security base class
 * with that URI as prefix, so subclasses pass only a path.
 */
package com.ellelin.dmp.core.adm.dao.rest;

import com.ellelin.dmp.core.RestResponse;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class RestBaseEventDAO extends RestBaseWithSecurity {
	/**
	 * Fallback base URI used by the no-argument constructor when DMP_ADM_URL is unset.
	 */
	private static final String CLOUD_SERVER_URI = "http://events-server.example";
	private String serverURI;
	
	public RestBaseEventDAO() {
		// Reads the process environment directly, unlike the subclasses that go through
		// DMPContext.getEnv.
		String lADMEnvURL = System.getenv("DMP_ADM_URL");
		if (lADMEnvURL == null) {
			lADMEnvURL = CLOUD_SERVER_URI;
		}
		
		this.serverURI = lADMEnvURL;
	}
	
	public RestBaseEventDAO( String serverURI ) {
		this.serverURI = serverURI;
	}
	
	protected RestResponse get( String path ) throws Exception {
		return get(serverURI, path);
	}
	
	/**
	 * @deprecated Use postNew() instead
	 */
	@Deprecated
	protected HttpResponse post( String path, Object event ) throws Exception {
		// Runs the request through postNew and wraps only its status code and reason phrase in a
		// BasicHttpResponse; the response body is not carried over.
		RestResponse response = postNew(path, event);
		HttpResponse httpResponse = new BasicHttpResponse(new
		        	    BasicStatusLine(new ProtocolVersion("", 0, 0), response.getStatusCode(), response.getReasonPhrase() ) );
		
		return httpResponse;
	}

	protected RestResponse postNew( String path, Object event ) throws Exception {
		return post(serverURI, path, event);
	}
	
	/**
	 * Same as postNew but authenticates with the super-admin token instead of the client token.
	 */
	protected RestResponse postAdmin( String path, Object event ) throws Exception {
		return postAdmin(serverURI, path, event);
	}
	
	protected RestResponse postWithQueryParam(String path, String paramName, String paramValues) throws Exception {
		return postWithQueryParam(serverURI, path, paramName, paramValues);
    }
	
	protected RestResponse put( String path, Object event ) throws Exception {
		return put(serverURI, path, event);
	}

	protected RestResponse delete( String path ) throws Exception {
		return delete( serverURI, path );
	}
	
}
