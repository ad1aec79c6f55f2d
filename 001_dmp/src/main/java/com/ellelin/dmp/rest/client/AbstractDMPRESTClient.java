package com.ellelin.dmp.rest.client;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.ellelin.dmp.tokenutility.DMPAccessToken;
import com.ellelin.dmp.tokenutility.DMPAccessTokenProvider;
import com.ellelin.dmp.tokenutility.impl.AccessTokenProvider;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.client.JerseyClientBuilder;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

/**********************************************************************************************************
 * Abstract class that must be subclassed to access a service component
 * using the REST API.  Supports typical RESTful client usage, such as
 * session and cookie management.
 */
public abstract class AbstractDMPRESTClient {
	public static final String DMP_USERNAME_HEADER = "X-DMP-Username"; //$NON-NLS-1$

	private final String _componentURL;
	private ClientAuthCredentials _clientCredentials;
	private String _bearerToken;
	private MultivaluedHashMap<String, Object> _defaultHeaders;
	private HashMap<String, Cookie> _defaultCookies;
	/**
	 * This holds the default cookies plus, with session support, every cookie received in
	 * responses. It is keyed by name, so a newer value replaces an older one. Entries are never
	 * removed, and all of them are sent on every request.
	 */
	private HashMap<String, Cookie> _allCookies;
	private final boolean _isSessionSupportEnabled;
	private final String _userName;
	private final Client _client;

	/**********************************************************************************************************
	 * Returns default Jersey client.
	 */
	private static Client _createDefaultJerseyClient() {
		// The Jackson provider handles JSON entities, and MultiPartFeature enables multipart
		// bodies.
		Client client = JerseyClientBuilder.createClient().register(JacksonJsonProvider.class).register(MultiPartFeature.class);
		return client;
	}

	/**********************************************************************************************************
	 * Protected constructor for default client, no session support, no user name.
	 */
	protected AbstractDMPRESTClient(String componentURL) {
		this(componentURL, false, null);
	}
	
	/**********************************************************************************************************
	 * Protected constructor for default client.
	 */
	protected AbstractDMPRESTClient(String componentURL, boolean isSessionSupportEnabled, String userName) {
		this(componentURL, _createDefaultJerseyClient(), isSessionSupportEnabled, userName);
	}
	
	/**********************************************************************************************************
	 * Protected constructor.
	 */
	protected AbstractDMPRESTClient(String componentURL, Client client) {
		this(componentURL, client, false, null);
	}
	
	/**********************************************************************************************************
	 * Protected constructor.
	 */
	protected AbstractDMPRESTClient(String componentURL, Client client, boolean isSessionSupportEnabled, String userName) {
		// A URL consisting only of whitespace is rejected the same way as null.
		if ((componentURL == null) || (componentURL.trim().length() < 1)) {
			throw new IllegalArgumentException("ComponentURLMustBeSpecified"); //$NON-NLS-1$
		} else if (client == null) {
			throw new IllegalArgumentException("ClientCannotBeNull"); //$NON-NLS-1$
		}
		
		_componentURL = componentURL;
		_defaultHeaders = new MultivaluedHashMap<String, Object>();
		_defaultCookies = new HashMap<String, Cookie>();
		_allCookies = new HashMap<String, Cookie>();
		_isSessionSupportEnabled = isSessionSupportEnabled;
		_userName = userName;
		// The filters are registered on the given client itself. As inner classes, they read this
		// instance's fields at request time, so later setter calls affect subsequent requests.
		_client = client.register(new _PrepareRequestFilter()).register(new _ProcessResponseFilter());
	}
	
	/**********************************************************************************************************
	 * Invalidates session cookie on server.  Only relevant when session support is enabled.
	 */
	protected void invalidateSession() {
		URI uri = UriBuilder.fromUri(getComponentURL()).path("rest/dmp/invalidateSession").build(); //$NON-NLS-1$
		WebTarget target = getClient().target(uri);
		Invocation.Builder requestBuilder = target.request(MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);
		// This request passes through the filters, so the stored session cookies go with it and
		// identify the session to invalidate.
		Response clientResp = requestBuilder.get();
		int status = clientResp.getStatus();
		// A 404 counts as success alongside 200. Any other status throws, with the response body
		// as the message.
		if ((status != Response.Status.OK.getStatusCode()) && (status != Response.Status.NOT_FOUND.getStatusCode())) {
			throw new WebApplicationException(clientResp.readEntity(String.class), clientResp);
		}
	}
	
	/**********************************************************************************************************
	 * Cleans up client resources.
	 */
	public void close() {
		if (_isSessionSupportEnabled) {
			// Invalidation has to happen before the client is closed, since it sends a request
			// through that client.
			invalidateSession();
		}
		if (_client != null) {
			_client.close();
		}
	}
	
	/**********************************************************************************************************
	 * Clean up of client resources in case it is no longer being used.
	 */
	@Override protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}

	/**********************************************************************************************************
	 * Returns the Jersey client to use.
	 */
	protected final Client getClient() {
		return _client;
	}
	
	/**********************************************************************************************************
	 * Optionally sets the client credentials.
	 */
	public void setClientCredentials(ClientAuthCredentials clientCredentials) {
		_clientCredentials = clientCredentials;
	}
	
	/**********************************************************************************************************
	 * Returns the client credentials.
	 */
	public ClientAuthCredentials getClientCredentials(){
		return _clientCredentials;
	}

	/**********************************************************************************************************
	 * Optionally sets the bearer token specifically to use.
	 */
	public void setBearerToken(String bearerToken) {
		_bearerToken = bearerToken;
	}
	
	/**********************************************************************************************************
	 * Returns the bearer token specifically to use, if present.
	 */
	public String getBearerToken(){
		return _bearerToken;
	}
	
	/**********************************************************************************************************
	 * Optionally sets the default headers to use on all requests.
	 */
	public void setDefaultHeaders(MultivaluedMap<String, Object> headers) {
		_defaultHeaders.clear();
		_defaultHeaders.putAll(headers);
	}
	
	/**********************************************************************************************************
	 * Returns the default headers to use on all requests.
	 * This method does return a copy, so any changes made will not be applied unless setDefaultHeaders is called.
	 */
	public MultivaluedMap<String, Object> getDefaultHeaders() {
		MultivaluedHashMap<String, Object> headers = new MultivaluedHashMap<String, Object>(_defaultHeaders.size());
		headers.putAll(_defaultHeaders);
		return headers;
	}
	
	/**********************************************************************************************************
	 * Optionally sets the default cookies to use on all requests.
	 * These initial default values will be sent with the first request.
	 */
	public void setDefaultCookies(List<Cookie> cookies) {
		// Only the defaults are replaced. Cookies from an earlier default list remain in
		// _allCookies and keep being sent.
		_defaultCookies.clear();
		for (Cookie nextCookie : cookies) {
			_defaultCookies.put(nextCookie.getName(), nextCookie);
			_allCookies.put(nextCookie.getName(), nextCookie);
		}
	}
	
	/**********************************************************************************************************
	 * Returns the default cookies to use on all requests.
	 * No attempt is made to update this list from the last request made, so keep this in mind if it is
	 * changed during use of this client.
	 */
	public List<Cookie> getDefaultCookies() {
		ArrayList<Cookie> cookies = new ArrayList<Cookie>(_defaultCookies.size());
		cookies.addAll(_defaultCookies.values());
		return cookies;
	}
	
	/**********************************************************************************************************
	 * Defines the class that prepares each request.
	 */
	@Provider private final class _PrepareRequestFilter implements ClientRequestFilter {

		@Override public void filter(ClientRequestContext requestContext) throws IOException {
			MultivaluedMap<String, Object> headers = requestContext.getHeaders();
			// Map.putAll replaces the whole value list per key, so a default header overrides a
			// header of the same name set on the request.
			headers.putAll(_defaultHeaders);
			for (Cookie nextCookie : _allCookies.values()) {
				headers.add(HttpHeaders.COOKIE, nextCookie.toString()); //$NON-NLS-1$
			}
			// This runs after the defaults, so an Authorization entry in the default headers
			// suppresses token injection.
			_tryInjectBearerToken(headers);
			if (_userName != null) {
				// putSingle replaces any user name header coming from the defaults or the request.
				headers.putSingle(DMP_USERNAME_HEADER, _userName);
			} 
		}
		
	}
	
	/**********************************************************************************************************
	 * Defines the class that processes the response of each request.
	 */
	@Provider private final class _ProcessResponseFilter implements ClientResponseFilter {

		@Override public void filter(ClientRequestContext requestContext, ClientResponseContext responseContext) throws IOException {
			if (_isSessionSupportEnabled) {
				Map<String, NewCookie> responseCookies = responseContext.getCookies();
				// Response cookies are merged only when session support is enabled. Without it,
				// only the default cookies are ever sent.
				_allCookies.putAll(responseCookies);
			}
		}
		
	}

	/**********************************************************************************************************
	 * Retrieves a bearer token from the token URL using the given client ID and secret.
	 */
	protected static String _getBearerToken(String tokenURL, String clientID, String clientSecret) {
		DMPAccessTokenProvider solutionTokenProvider = AccessTokenProvider.createSolutionTokenProvider(clientID, clientSecret, tokenURL);
		DMPAccessToken dmpAccessToken = solutionTokenProvider.getAccessToken();
		// A missing token from the provider yields null rather than an exception.
		String bearerToken = (dmpAccessToken == null) ? null : dmpAccessToken.getAccess_token();
		return bearerToken;
	}
	
	/**********************************************************************************************************
	 * Adds a bearer token with the specified headers, if one is defined and enabled.
	 */
	private void _tryInjectBearerToken(MultivaluedMap<String, Object> headers) {
		// An explicit bearer token takes precedence over credentials. With credentials only, a
		// token is fetched again for every request, because nothing stores it.
		if ((_bearerToken != null) || (_clientCredentials != null)) {
			if (!headers.containsKey(HttpHeaders.AUTHORIZATION)) {
				String bearerToken = _bearerToken;
				if (bearerToken == null) {  //Need to retrieve token.
					// Callers such as the REST client pass these three values to the token
					// provider, with the manager URL acting as the token URL.
					bearerToken = _getBearerToken(_clientCredentials.getDMPManagerURL(), _clientCredentials.getClientID(), _clientCredentials.getClientSecret());
				}
				// If no token could be obtained, the request is sent without an Authorization
				// header.
				if (bearerToken != null) {
					headers.add(HttpHeaders.AUTHORIZATION, "Bearer " + bearerToken); //$NON-NLS-1$
				}
			}
		}
	}

	/**********************************************************************************************************
	 * Returns the URL to the component.
	 */
	protected final String getComponentURL() {
		return _componentURL;
	}
	
	/**********************************************************************************************************
	 * Retrieves the component's JSON definition from the server component.
	 */
	public String getComponentJSON() {
		URI componentJSONURI = UriBuilder.fromUri(getComponentURL()).path("rest/dmp/component.json").build(); //$NON-NLS-1$
		WebTarget target = getClient().target(componentJSONURI);
		Invocation.Builder requestBuilder = target.request(MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);
		Response clientResp = requestBuilder.get();
		int status = clientResp.getStatus();
		// Only 200 returns the body. Every other status throws with the body as the message.
		if (status == Response.Status.OK.getStatusCode()) {
			String componentJSON = clientResp.readEntity(String.class);
			return componentJSON;
		}
		throw new WebApplicationException(clientResp.readEntity(String.class), clientResp);
	}
	
}
