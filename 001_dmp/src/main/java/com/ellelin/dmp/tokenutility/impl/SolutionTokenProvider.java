/*
 * Obtains a token with the OAuth2 client-credentials grant. getAccessToken POSTs a form to the
 * access_token path under the base URL, using HTTP Basic credentials. getDeserializedResponse
 * binds a 200 response body to DMPAccessTokenImpl. setPropertiesForToken then stamps the token
 * with this provider's credentials and the SOLUTION type so it can refresh itself. Failures are
 * printed and become a null return rather than an exception, so callers must check for null.
 */
package com.ellelin.dmp.tokenutility.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.tokenutility.DMPAccessToken;
import com.ellelin.dmp.tokenutility.DMPAccessTokenProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;

public class SolutionTokenProvider implements DMPAccessTokenProvider {

	private String _clientId = null;
	private String _secretKey = null;
	private String _openAMURL = null;
	
	public SolutionTokenProvider(String clientId, String secretKey, String openAMURL) {
		this._clientId = clientId;
		this._secretKey = secretKey;
		this._openAMURL = openAMURL;
	}

	public DMPAccessToken getAccessToken() {
		DMPAccessToken dmpAccessToken = null;
		CloseableHttpClient client = null;
		CloseableHttpResponse response = null;
		
		// The realm query parameter is fixed; only the base URL differs between providers.
		String requestUrl = _openAMURL + "/oauth2/access_token?realm=FicoAnalyticCloud";
		Map<String, String> requestBody = new HashMap<String, String>();
		requestBody.put("grant_type", "client_credentials");
		
		// A new client is built for every call and closed in the finally block, so calls share no
		// connections.
		client = HttpClientBuilder.create().build();
		HttpPost post = new HttpPost(requestUrl);
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		// For example, clientId abc and secretKey xyz are sent as the Base64 of abc:xyz.
		post.setHeader("Authorization", "Basic " + getBase64EncodedClientCred());

		List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
		for (String key : requestBody.keySet()) {
			urlParameters.add(new BasicNameValuePair(key, requestBody.get(key)));
		}
	
		try {
			post.setEntity(new UrlEncodedFormEntity(urlParameters));
			response = client.execute(post);
			dmpAccessToken = getDeserializedResponse(response);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(null != client) client.close();
				if(null != response) response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Null when the request threw, the status was not 200, or the body failed to parse.
		return dmpAccessToken;
	}
	
	/**
	 * Joins the body lines without their line breaks, and binds the text to DMPAccessTokenImpl
	 * only if readTree yields a node.
	 */
	private DMPAccessToken getDeserializedResponse(HttpResponse response) {
		DMPAccessToken dmpAccessToken = null;
		ObjectMapper mapper = new ObjectMapper();
		
		if(null == response || response.getStatusLine().getStatusCode() != 200) {
			return dmpAccessToken;
		} else {
			try {
				// InputStreamReader without a charset decodes the body using the platform default
				// charset.
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer result = new StringBuffer();
				String line = null;
				String resultJsonString = null;
				JsonNode node = null;
				
				while((line = rd.readLine()) != null) {
					result.append(line);
				}
				
				resultJsonString = result.toString();
				node = mapper.readTree(resultJsonString);
				if(null != node) {
					dmpAccessToken = mapper.readValue(resultJsonString, DMPAccessTokenImpl.class);
					if(null != dmpAccessToken) dmpAccessToken = setPropertiesForToken(dmpAccessToken);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return dmpAccessToken;
		}
	}
	
	/**
	 * With a null secret, string concatenation sends the literal text id:null.
	 */
	private String getBase64EncodedClientCred() {
		String encodedToken = null;		
		try {
			encodedToken = Base64.encodeBase64String((_clientId + ":" + _secretKey).getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedToken;
	}
	
	/**
	 * Replaces the access token with its Base64 form, so abc becomes YWJj. Tokens renewed through
	 * refreshToken also hold the encoded form. A JSON body without access_token makes getBytes
	 * throw an uncaught NullPointerException.
	 */
	private DMPAccessToken setPropertiesForToken(DMPAccessToken dmpAccessToken) {
		String accessToken = null;
		try {
			accessToken = Base64.encodeBase64String(dmpAccessToken.getAccess_token().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DMPAccessTokenImpl dmpAccessTokenImpl = (DMPAccessTokenImpl)dmpAccessToken;
		dmpAccessTokenImpl.setAccess_token(accessToken);
		dmpAccessTokenImpl.set_clientId(_clientId);
		dmpAccessTokenImpl.set_secretKey(_secretKey);
		dmpAccessTokenImpl.set_openAMURL(_openAMURL);
		dmpAccessTokenImpl.setTokenType(DMPAccessToken.DMPAccessTokenType.SOLUTION);
		
		return dmpAccessTokenImpl;
	}
}
