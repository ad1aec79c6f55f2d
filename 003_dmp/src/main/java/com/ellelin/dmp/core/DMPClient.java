/*
 * Sends authenticated REST calls through an HTTP template and returns each response body as a
 * string. An OAuth2 client supplies bearer tokens. The verb methods build an Apache request and
 * pass it to process. process adds any queued custom headers, a client-credentials bearer token
 * and, when a metering context is set, a Base64 metering header. It then maps the status code to
 * the body, an empty string or an exception. Clients are cached per instance id, and every
 * non-null id shares the default client's HttpTemplate. A main method exposes encrypt, decrypt and
 * token retrieval on the command line.
 */
package com.ellelin.dmp.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.component.descriptor.EndpointDescriptor;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPEnv;
import com.ellelin.dmp.functions.MeteringContext;
import com.ellelin.dmp.functions.MeteringLabels;
import com.ellelin.dmp.http.HttpRequestException;
import com.ellelin.dmp.http.HttpResponseExtractor;
import com.ellelin.dmp.http.HttpStatusGood;
import com.ellelin.dmp.http.HttpTemplate;
import com.ellelin.dmp.security.EncryptionUtil;
import com.ellelin.dmp.security.oauth2.Oauth2Client;
import com.ellelin.dmp.security.oauth2.SessionInfo;
import com.ellelin.dmp.security.oauth2.TokenInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.EofSensorInputStream;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMPClient {

	private static final Logger logger = LoggerFactory.getLogger(DMPClient.class);

	private DMPEnv dmpEnv;
	private Oauth2Client oauthClient;
	private HttpTemplate httpTemplate;

	/**
	 * Name/value pairs copied onto every request that goes through process, in insertion order.
	 * Duplicate names are kept and sent as repeated headers until clearHeaders is called.
	 */
	private List<String[]> headers = new ArrayList<>();
    /**
     * Together with _meteringHeader this caches the encoded metering header. The header is rebuilt
     * only when the context's version differs from this value.
     */
    private long _meteringVersion;
	private String _meteringHeader;

	/**
	 * Creates clients lazily, one per instance id, with null standing for the default id. The map
	 * lives in a holder class, so it is built on first use of getInstance.
	 */
	private static class SingletonHolder {
	    static final Map<String, DMPClient> instances = new HashMap<>();
	    
	    static DMPClient getInstance( String instanceId ) {
	        DMPClient result = instances.get( instanceId );
	        if( result == null ) {
	            // A non-null id first resolves the default client, creating it if needed, and
	            // reuses its HttpTemplate. The null branch always builds a new template, so this
	            // recursion stops after one level.
	            HttpTemplate httpTemplate = ( instanceId == null ? new HttpTemplate() : getInstance( null ).httpTemplate );
			    result = new DMPClient( DMPEnv.getInstance( instanceId ), httpTemplate );
			    instances.put( instanceId, result );
	        }
	        return result;
	    }
	}
	
	public static DMPClient getInstance() {
		return SingletonHolder.getInstance( null );
	}
	
	public static DMPClient getInstance( String instanceId ) {
		return SingletonHolder.getInstance( instanceId );
	}

	/**
	 * Returns the command's output, or null for an unknown command or when no token can be
	 * obtained. If any step throws, it returns the full stack trace text instead of an error.
	 */
	public static String process( String[] args ) {
	    String result = null;
	    try {
    		// args[0] is read before the length test, so "encrypt" or "decrypt" without a value
    		// falls through and yields null.
    		if ("decrypt".equals(args[0]) && args.length > 1) {
    			return EncryptionUtil.decryptDigest(args[1]);
    		} else if ("encrypt".equals(args[0]) && args.length > 1) {
    			return EncryptionUtil.encryptDigest(args[1]);
    		} else if ("accessToken".equals(args[0])) {
    			Oauth2Client oauthClient = new Oauth2Client();
    			oauthClient.setRealm( "/" );
    			// Built from a fresh client with realm "/" rather than from the cached instances,
    			// so command-line use does not depend on the holder map.
    			DMPClient dmpClient = new DMPClient( oauthClient );
    			TokenInfo tokenInfo = dmpClient.access_token();
    			if( tokenInfo == null )
    			    return result;
    			if (args.length > 1 && "--raw".equals(args[1])) {
    				return tokenInfo.getRaw_token();
    			}
    			return tokenInfo.getAccess_token();
    		}
	    }
	    catch( Exception e ) {
	        result = ExceptionUtils.getStackTrace( e );
	    }
		return result;
	}

	private static void printHelp() {
		System.out.println("DMPClient decrypt digest[string-to-decrypt] returns decrypted-string");
		System.out.println("DMPClient encrypt string-to-encrypt returns digest[encrypted-string]");
		System.out.println("DMPClient accessToken returns access-token");
		System.out.println("DMPClient accessToken --raw returns raw-access-token");
	}

	public DMPClient() {
	    this( DMPEnv.getInstance( null ), new HttpTemplate() );
	}

	public DMPClient( Oauth2Client oauthClient ) {
	    this( DMPEnv.getInstance( null ), new HttpTemplate(), oauthClient );
	}

	public DMPClient( String oAuthUrl, String clientId, String clientSecret, String realm ) {
	    this( DMPEnv.getInstance( null ), new HttpTemplate(), new Oauth2Client( oAuthUrl, clientId, clientSecret, realm ) );
	}
	
	/**
	 * Leaves the OAuth client null; getOauthClient creates one from the environment on first use.
	 */
	public DMPClient( DMPEnv dmpEnv, HttpTemplate httpTemplate ) {
	    this( dmpEnv, httpTemplate, null );
	}
	
	public DMPClient( DMPEnv dmpEnv, HttpTemplate httpTemplate, Oauth2Client oauthClient ) {
        this.dmpEnv = dmpEnv;
        this.httpTemplate = httpTemplate;
        this.oauthClient = oauthClient;
	}
	
	/**
	 * Falls back to the environment held by DMPContext when none was supplied, and keeps it for
	 * later calls.
	 */
	private DMPEnv getEnv() {
	    if( dmpEnv == null )
	        this.dmpEnv = DMPContext.getDMPEnv();
	    return dmpEnv;
	}

	public String getOAuthHost() {
	    String url = getEnv().getProperty( "DMP_AAM_URL" );
	    // A blank or missing property falls back to a fixed default host and logs a warning on
	    // every call.
	    if( StringUtils.isBlank( url ) ) {
            logger.warn( "Warning - DMP_AAM_URL is not defined. Using default auth.sandbox.example" );
            return "auth.sandbox.example";
	    }
	    return url;
	}
	
	/**
	 * Exceptions are logged and turned into null, so callers must treat null as "verification
	 * failed".
	 */
	public SessionInfo verify_token(final TokenInfo token) {
		try {
            return getOauthClient().verifyToken( token );
        } catch (Exception ex) {
            logger.error("Could not get extended session info", ex);
            return null;
        }
	}
	
	/**
	 * Uses the client-credentials grant; any failure is logged and reported as null rather than
	 * thrown.
	 */
	public TokenInfo access_token() {
	    try { 
            return getOauthClient().getClientAccessToken();
        } catch (Exception ex) {
            logger.error("Unable to obtain access_token", ex);
            return null;
        }
	}
	
	public TokenInfo access_token( String username, String password ) {
	    try { 
	        return getOauthClient().getUserAccessToken( username, password );
	    } catch (Exception ex) {
	        logger.error("Unable to obtain access_token", ex);
	        return null;
	    }
	}
	
	public LogoutInfo logout(String token) {
		// The caller's token is Base64-encoded and is decoded here before it is placed into the
		// query string.
		String decodedKey = new String(Base64.decodeBase64(token));
		HttpGet logoutGet = new HttpGet("/openam/oauth_logout.jsp?access_token=" + decodedKey);
		logoutGet.setHeader("Accept", "application/json");
		logger.debug("executing logout: {} to target: {}",logoutGet.getRequestLine(),getOAuthHost());
		try {
		    // The request path is relative, and the host and port 443 are passed separately. A
		    // non-200 status, a transport error or a JSON parse error all yield null.
		    RestResponse response = httpTemplate.execute( logoutGet, "logout", getOAuthHost(), 443 );
		    if( response.getStatusCode() != 200 )
		        return null;
            ObjectMapper mapper = new ObjectMapper();
			LogoutInfo info = mapper.readValue(response.getEntity(), LogoutInfo.class);
			return info;
		} catch(HttpRequestException e) {
		    return null;
		} catch (IOException e) {
			return null;
		}	    
	}

	
	public ComponentDescriptor fetchDescriptor(String serviceUrl, String token )
			throws JsonMappingException, JsonParseException, IOException{
	    // Returns null on a non-200 status or transport error. JSON mapping errors from the
	    // environment's ObjectMapper propagate to the caller.
	    HttpPost request = new HttpPost( serviceUrl ); 
	    request.addHeader( "Authorization", "Bearer " + token );
	    try {
	        RestResponse response = httpTemplate.execute( request, "fetchDescriptor" );
	        if( response.getStatusCode() != 200 )
	            return null;
    		String jsonContent = response.getEntity();
    		if( logger.isDebugEnabled() )
    			logger.debug("Got {}",jsonContent);
    		return getEnv().getObjectMapper().readValue( jsonContent, ComponentDescriptor.class );
    	} catch( HttpRequestException e1 ) {
    	    logger.error( e1.getMessage() );
    	    return null;
    	}
	}
	
	public String invokeRESTEndpoint(String baseUrl,EndpointDescriptor e, String jsonPayload, String token) 
            throws ClientProtocolException, IOException {
		
		if(logger.isDebugEnabled()){
			logger.debug("executing " +baseUrl+":"+ e.getUrl());
		}
				
	    // The base URL and the endpoint URL are concatenated as-is, so one of them must supply the
	    // separating slash.
	    HttpPost request = new HttpPost( baseUrl + e.getUrl() ); 
	    request.addHeader( "Authorization", "Bearer " + token );
	    
	    request.setEntity( new StringEntity( jsonPayload, ContentType.APPLICATION_JSON ) );
	    
	    try {
	        // baseUrl is passed as the template's message id. Failures come back as an empty
	        // string, not null.
	        RestResponse response = httpTemplate.execute( request, baseUrl );
	        if( response.getStatusCode() != 200 )
	            return "";
    		String jsonContent = response.getEntity();
    		if( logger.isDebugEnabled() )
    			logger.debug("Got {}",jsonContent);
    		return jsonContent;
    	} catch( HttpRequestException e1 ) {
    	    logger.error( e1.getMessage() );
    	    return "";
    	}
	}

	public String post(String url, String payload, ContentType contentType) throws DMPException {
	    if(logger.isDebugEnabled()){
            logger.debug( "Executing POST to "+url+" with payload: "+payload );
		}
	    HttpPost request = new HttpPost( url ); 
	    request.setEntity( new StringEntity( payload, contentType ) );
		return process( request, "DMPClient.ERROR_POST_FAILED" );
	}
	
	public String postFile( String url, File file, ContentType contentType ) throws DMPException {
	    if(logger.isDebugEnabled()){
            logger.debug( "Executing POST to "+url+" with file: "+file.getName() );
        }
	    // Sends the file as a single multipart part named "file", using the file's own name as the
	    // filename.
	    final HttpEntity entity = MultipartEntityBuilder.create()
	            .addBinaryBody( "file", file, contentType, file.getName() )
	            .build();
	    HttpPost request = new HttpPost( url ); 
	    request.setEntity( entity );
	    return process( request, "DMPClient.ERROR_POST_FAILED" );	    
	}
	
	public String get( String url ) throws DMPException {
		if (logger.isDebugEnabled()) {
			logger.debug("Executing GET to " + url);
		}
		HttpGet request = new HttpGet(url);
		return process( request, "DMPClient.ERROR_GET_FAILED" );
	}

	public String get(final URI uri) throws DMPException {
		if (logger.isDebugEnabled()) {
			logger.debug("Executing GET to " + uri);
		}
		HttpGet request = new HttpGet(uri);
		return process( request, "DMPClient.ERROR_GET_FAILED" );
	}

	public File downloadFile(String uri, File downloadDestination)
			throws DMPException {
		if (logger.isDebugEnabled()) {
			logger.debug("Executing GET to " + uri + " to download file into: " + downloadDestination.getPath());
		}
		HttpGet request = new HttpGet(uri);

		// A new client-credentials token is requested on every download, outside the try, so token
		// errors are not wrapped in DMPException.
		request.addHeader("Authorization", "Bearer " + getOauthClient().getClientAccessToken().getAccess_token());

		File configFile = null;
		try{
			configFile = httpTemplate.execute(request, "request to obtain file", (new HttpStatusGood()),
					new HttpResponseExtractor<File>(){

						@Override
						public File extract(InputStream fis) throws IOException {
							HttpResponse response = getResponse();
							// A 204 No Content response creates no file, and the method returns
							// null.
							if(response.getStatusLine().getStatusCode() == 204) {
								return null;
							}
							// Reads from the stream as the connection-aware subtype.
							EofSensorInputStream is = (EofSensorInputStream) fis;

							// -1 means the server sent no length, which disables the size check
							// below.
							long expectedLength = response.getEntity().getContentLength();

							// Default name is "configState". For example, attachment;
							// filename="state.zip"; size=10 gives state.zip; size=10 after the
							// prefix is cut and quotes removed, then state.zip once the text from
							// ';' is dropped.
							Header[] headers = response.getHeaders("Content-Disposition");
							String fileName = "configState";

							if (null != headers && headers.length > 0) {
								String contentDisposition = headers[0].getValue();
								if(StringUtils.isNotBlank(contentDisposition)){
									int index = contentDisposition.indexOf("filename=");
									if(index >= 0) {
										fileName = contentDisposition.substring(index + "filename=".length()).trim().replace("\"", "");
										if(fileName.indexOf(";") >= 0) {
											fileName = fileName.substring(0, fileName.indexOf(";"));
										}
									}
								}
							}

							// Both paths are made canonical so names such as ../x that leave the
							// destination directory are rejected before anything is written. A
							// null destination means the current directory.
							File baseDir = (downloadDestination == null ? new File("") : downloadDestination).getCanonicalFile();
							File downloadedFile = new File(downloadDestination, fileName);
							if (!downloadedFile.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
								String msg = "File name from response resolves outside the download directory: " + fileName;
								logger.error(msg);
								throw new IOException(msg);
							}

							try (FileOutputStream fos = new FileOutputStream(downloadedFile)){
								byte buffer[] = new byte[16384];
								int len = 0, totalCount = 0;
								while ((len = is.read(buffer)) != -1) {
									fos.write(buffer, 0, len);
									totalCount += len;
								}
								// A length mismatch fails the download even though the partial
								// file stays on disk.
								if (expectedLength > -1 && expectedLength != totalCount) {
									String msg = "There was a problem writing the file. Expected file length: "+expectedLength+", actual length: "+totalCount;
									logger.error(msg);
									throw new IOException(msg);
								}
							} catch (IOException e) {
								logger.error("There was a problem reading the file from the response and write to file.");
								throw e;
							}

							return downloadedFile;

						}
					});

		} catch(IOException ioe) {
			String msg = "HTTP request to download file failed: "+ioe.getMessage();
			logger.error(msg,ioe);
			throw new DMPException(msg);
		}
		
		return configFile;
	}

	
	public String put (String url, String payload, ContentType contentType) throws DMPException {
		if (logger.isDebugEnabled()) {
			logger.debug("Executing PUT to " + url + " with payload: " + payload);
		}
        HttpPut request = new HttpPut( url ); 
        request.setEntity( new StringEntity( payload, contentType ) );
		return process( request, "DMPClient.ERROR_PUT_FAILED" );
	}
	
	public String delete(String url) throws DMPException {
		if (logger.isDebugEnabled()) {
			logger.debug("Executing DELETE to " + url);
		}
		HttpDelete request = new HttpDelete(url);
		return process( request, "DMPClient.ERROR_DELETE_FAILED" );
	}

	public String process( HttpRequestBase request, String messageId ) throws DMPException {
	    // The token is fetched before the try, so failures here surface directly instead of as
	    // DMPException.
	    String token = getOauthClient().getClientAccessToken().getAccess_token();
	    try {
	        // Custom headers go on first, then the bearer token, then the optional metering
	        // header.
	        addHeaders(request);
	        request.addHeader( "Authorization", "Bearer " + token );
            addMeteringHeader( request );
            try {
    	        RestResponse response = httpTemplate.execute(request,messageId);
    	        // A 409 is raised as an exception with the body as its message. The outer catch
    	        // wraps it in a DMPException whose text is the localized messageId plus the
    	        // request URI.
    	        if( response.getStatusCode() == HttpStatus.SC_CONFLICT )
    	            throw new HttpResponseException( response.getStatusCode(), response.getEntity() );
    	        // Any other non-200 status is logged at info level and reported as an empty
    	        // string, so callers cannot tell it apart from an empty 200 body.
    	        if( response.getStatusCode() != 200 ) {
    	            logger.info("Got response code :"+response.getStatusCode() +", And response message : "+ response.getEntity());
    	            return "";
    	        }
        		String jsonContent = response.getEntity();
        		if( logger.isDebugEnabled() )
        			logger.debug("Got {}",jsonContent);
        		return jsonContent;
        	} catch( HttpRequestException e1 ) {
        	    logger.error( e1.getMessage() );
        	    return "";
        	}
	        
	    } 
	    catch( Exception e ) {
	        throw new DMPException( Messages.getString( messageId ) + request.getURI(), e );
	    }
	}

    /**
     * Synchronized because the cached header fields are shared by every thread using this client
     * instance.
     */
    private synchronized void addMeteringHeader( HttpRequestBase request ) {
        try {
            MeteringContext context = DMPContext.getContext().getMeteringContext();
            if( context.isEmpty() ) {
                return;
            }
            if( _meteringHeader==null || _meteringVersion != context.getVersion() ) {
                _meteringVersion = context.getVersion();
                // Label values are taken in the order of HEADER_LABELS, missing ones are skipped,
                // and the rest are joined with spaces. With values a and c and the middle one
                // absent, the text is "a c" before Base64 encoding.
                String header = Arrays.stream( MeteringLabels.HEADER_LABELS )
                        .map( context::get ).filter( Objects::nonNull )
                        .collect( Collectors.joining( " " ) );
                _meteringHeader = Base64.encodeBase64String( header.getBytes(StandardCharsets.UTF_8) );
            }
            // An empty encoding means no label had a value, so no header is sent.
            if( !_meteringHeader.isEmpty() ) {
               request.addHeader( "X-Fico-Metering", _meteringHeader );
                if( logger.isDebugEnabled() ) {
                    logger.debug( "Added {} request header: \"{}\"", "X-Fico-Metering",
                            new String( Base64.decodeBase64( _meteringHeader ), StandardCharsets.UTF_8 ) );
                }
            }
        } catch( NullPointerException e ) {
            logger.debug("Could not add metering header to client request "+request.getRequestLine(),e);
        } catch( Exception e ) {
            logger.error("Could not add metering header to client request "+request.getRequestLine(),e);
        }
        
    }
    
	/**
	 * Returns this so calls can be chained. The header applies to all later requests sent through
	 * process.
	 */
	public DMPClient addHeader( String name, String value ) {
		headers.add( new String[]{ name, value } );
		return this; 
	}

	public DMPClient clearHeaders() {
		headers.clear();
		return this;
	}

	private HttpRequest addHeaders( HttpRequest request ) {
		for( String[] header : headers ) {
			request.addHeader( header[ 0 ], header[ 1 ] );
		}
		return request;
	}

	/**
	 * With no arguments it prints usage. Otherwise it prints whatever the static process returns,
	 * which can be null or a stack trace.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			printHelp();
		} else {
			System.out.println(process(args));
		}
	}

	/**
	 * Builds the OAuth client lazily from the environment. A client set by a constructor or
	 * setOauthClient is used as-is.
	 */
	public Oauth2Client getOauthClient() {
        if( oauthClient == null )
            oauthClient = new Oauth2Client( getEnv() );
        return oauthClient;
    }

	public void setOauthClient(Oauth2Client oauthClient ) {
        this.oauthClient = oauthClient;
    }
}
