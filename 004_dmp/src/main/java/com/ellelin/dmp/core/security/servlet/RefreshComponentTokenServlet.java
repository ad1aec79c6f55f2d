/*
 * Serves GET requests of the form /refresh_token/<refresh token>, where the caller must also carry
 * a component access token that a header token handler reads and checks against the request. If
 * that token is authorized, the refresh token from the path is checked with the shared bearer
 * validator. It is then exchanged through an OAuth2 refresh-token grant, and the new access token
 * is validated before it is returned. The handler and validator are built lazily on the first
 * request and held in static fields. Every outcome is written as a JSON body, and failures carry
 * error_code, error_message and a step-specific HTTP status.
 */
package com.ellelin.dmp.core.security.servlet;

import com.ellelin.dmp.core.security.startup.IamSecurityLayer;
import com.ellelin.dmp.core.security.token.BearerHeaderTokenValidator;
import com.ellelin.dmp.core.security.token.DMPToken;
import com.ellelin.dmp.core.security.token.TokenValidator;
import com.ellelin.dmp.core.security.token.TokenValidatorException;
import com.ellelin.dmp.core.security.token.io.HeaderTokenHandler;
import com.ellelin.dmp.core.security.token.io.TokenException;
import com.ellelin.dmp.core.security.token.io.TokenHandler;
import com.ellelin.dmp.core.security.utils.DMPUtils;
import com.ellelin.dmp.security.XssUtils;
import com.ellelin.dmp.core.security.utils.oauth2.IamOAuth2Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exchanges a refresh token for a new access token for a component.
 */
@WebServlet(name = "RefreshComponentTokenServlet", urlPatterns = { "/refresh_token/*" })
public class RefreshComponentTokenServlet extends HttpServlet {

	   private static final Logger logger = LoggerFactory.getLogger( RefreshComponentTokenServlet.class );

	   // Each code/message pair is written into the error JSON by the failure branch that chooses
	   // it, with codes stepping by 100 per failure point.
	   private static final String  ERR_INVALID_COMPONENT_ATOKEN_CODE    = "1000";
	   private static final String  ERR_INVALID_COMPONENT_ATOKEN_MSG     = "Bearer access token is not a valid component access token";

	   private static final String  ERR_INVALID_REFRESH_TOKEN_CODE       = "1100";
	   private static final String  ERR_INVALID_REFRESH_TOKEN_MSG        = "Refresh token is invalid";

	   private static final String  ERR_GENERATED_ATOKEN_NOT_VALID_CODE  = "1200";
	   private static final String  ERR_GENERATED_ATOKEN_NOT_VALID_MSG   = "Generated access token is NOT valid";

	   private static final String  ERR_COULD_NOT_GENERATE_ATOKEN_CODE   = "1300";
	   private static final String  ERR_COULD_NOT_GENERATE_ATOKEN_MSG    = "Could not generate access token from refresh token";

	   private static final String  ERR_EXCEPTION_GENERATING_ATOKEN_CODE = "1400";
	   private static final String  ERR_EXCEPTION_GENERATING_ATOKEN_MSG  = "Exception while generating new access token";

	   private static final String  ERR_INITIALIZATION_FAILED_CODE       = "1500";
	   private static final String  ERR_INITIALIZATION_FAILED_MSG        = "Initialization failed";

	   private static final String  ERR_GET_USER_PRINCIPAL_CODE          = "1600";
	   private static final String  ERR_GET_USER_PRINCIPAL_MSG           = "Error creating user principal";

	   // Prebuilt literal body with code 9900, sent only when building the error JSON throws, so
	   // it needs no JSON library call.
	   private static final String  ERR_UNKNOWN_JSON                     = "{ \"error_code\" : \"" + "9900" + "\", "
		 + "\"error_message\" : \"" + "unknown" + "\" }";
	   private static final String  STATUS                               = "status";

	   // Shared by all instances and set by initialize(); doGet casts it to
	   // BearerHeaderTokenValidator, so the class name configured there must keep producing that
	   // type.
	   private static TokenValidator dmpTokenValidator = null;

	   // Per-instance flag over static handler state; it becomes true only after both the handler
	   // and the validator are ready, so a failed attempt is retried on the next request.
	   private boolean       isInitialized = false;
	   private static TokenHandler tokenHandler = null;
	   private static Map<String, Object> handlerConfigMap = null;

	   @Override
	   public synchronized void init(ServletConfig srvConfig) throws ServletException {
		// Always make sure if the IamSecurityLayer servlet is initialized. If not,
		// we will do it here
		String            contextName       = srvConfig.getServletContext().getContextPath();
		// init only makes sure the security layer is up; the token handler and validator are built
		// later, on the first GET.
		IamSecurityLayer  iamSecurityLayer  = new IamSecurityLayer(contextName);
		if (!iamSecurityLayer.isInitialized() ) {
		   iamSecurityLayer.initialize();
		}
	   }
	   
	   // Returns true once setup has succeeded; synchronized so concurrent first requests on this
	   // instance do not build the handler twice.
	   private synchronized boolean initialize() {
		   if (!isInitialized) {
			      String param = "com.ellelin.dmp.core.security.token.BearerHeaderTokenValidator";
			      Map<String, String> tokenValidatorMap = new HashMap<String, String>();
			      tokenValidatorMap.put(DMPUtils.TOKEN_VALIDATOR_CLASS_NAME_KEY, param);

				   try {
					   tokenHandler = new HeaderTokenHandler();
					   handlerConfigMap = new HashMap<String, Object>(1);
					   handlerConfigMap.put("TOKEN_IO_HANDLER_", "RefreshHeader");
					   // The handler is initialized before the validator entry is added, so only
					   // the request-time copies of this map see HANDLER_TOKEN_VALIDATOR.
					   tokenHandler.initialize(handlerConfigMap);

					   // A null validator leaves isInitialized false without logging, and doGet
					   // then answers 500 with code 1500.
					   if ((dmpTokenValidator = DMPUtils.createTokenValidator(tokenValidatorMap)) != null) {
						   handlerConfigMap.put("HANDLER_TOKEN_VALIDATOR", dmpTokenValidator);
						   isInitialized = true;
					   }
				   } catch (TokenValidatorException tve) {
					   // Both exceptions are logged and swallowed, so the caller only sees a false
					   // return.
					   logger.error("Initialization failed; could not instantiate TokenValidator; ", tve);
				   } catch (TokenException e) {
					   logger.error("Initialization failed; could not instantiate TokenHandler; ", e);
				}
			}
		   return isInitialized;
	   }

	   @Override
	   protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// GET REFRESH TOKEN FROM THE REQUEST PATH
		// URL PATTERN IS <component context>/refresh_token/refresh_token_value
		   String pathInfo    = request.getPathInfo();
		   // Example: pathInfo "/abc123" splits into ["", "abc123"], giving token "abc123";
		   // "/abc/def" gives "abc"; "/" splits into an empty array, leaving the token null.
		   String[] pathParts = pathInfo != null ? pathInfo.split("/") : null;
		   String refreshToken = null;
		   if(pathParts!= null && pathParts.length>=2) {
			   refreshToken = pathParts[1];
		   }
		   
	      // Logs only whether a token was found, never its value.
	      logger.debug("refreshToken present ::::"+(refreshToken != null));
	      // PREPARING RESPONSE
	      Integer returnCode = 400;
	      String returnStr = "";
	      JSONObject returnJOb = new JSONObject();
	      String    errCode = "";
	      String    errMsg  = "";
	      String newAccessToken="";
	      
	      IamOAuth2Utils iamOAuth2Utils = new IamOAuth2Utils();
	      boolean isAuthorized = false;
	      if (initialize()) {
		      try {
		    	  // Per-request copy, so adding the request object never touches the static map
		    	  // shared by concurrent requests.
		    	  Map<String, Object> tmpHandlerConfigMap = new HashMap<String, Object>(handlerConfigMap);
		    	  tmpHandlerConfigMap.put("httpServletRequest", request);
			      // A null token leaves isAuthorized false, which leads to the 401 response with
			      // code 1000.
			      DMPToken selectedToken = tokenHandler.readToken(tmpHandlerConfigMap);
			      if (selectedToken != null) {
			    	  isAuthorized = selectedToken.isRequestAuthorized(request);
			      }
			      if (isAuthorized) {
			    	  
			        //  AccessToken is a valid component access token, checking if refresh token is valid
			        // First strip XSS off any data
			    	  refreshToken = XssUtils.stripXSS( refreshToken );
			    	  
			    	  // The && stops early, so a null or blank token never reaches isValidToken
			    	  // and ends as 400 with code 1100.
			    	  if (StringUtils.isNotBlank(refreshToken) &&
			    		  (((BearerHeaderTokenValidator) dmpTokenValidator).isValidToken(refreshToken, request))) {
			            // Refresh token is valid --- will get a new access token
			            try {
				                // get a new access token and verify validity
			            	   logger.debug("Using refresh token to obtain a new access token");
				               // Unlike the client id and secret, the realm is read without a
				               // default value.
				               String realm        = DMPUtils.getInitParam( "CLIENT_REALM");
				               String clientId     = DMPUtils.getInitParam("CLIENT_ID", "");
				               String clientSecret = DMPUtils.getInitParam("CLIENT_SECRET", "");

				               // generate a new access token from refresh token
				               JSONObject clientAccessToken = iamOAuth2Utils.getAccessTokenForGrantTypeRefreshToken(realm, 
				            		   clientId, clientSecret, refreshToken);
				               if (clientAccessToken != null) {
				            	   // optString yields "" when the grant response has no
				            	   // access_token field, which the length check below turns into
				            	   // code 1300.
				            	   newAccessToken = clientAccessToken.optString("access_token", "");
				               }
				               if (newAccessToken != null && newAccessToken.trim().length()>0) {
				                  // The new token is checked with the same validator before being
				                  // handed out, and a rejected token gives 500 with code 1200.
				                  if ( ((BearerHeaderTokenValidator)dmpTokenValidator).isValidToken(newAccessToken, request)) {
				                	 if(logger.isDebugEnabled()) {
				                		 logger.debug("Successfully generated access token is verified to be valid");
				                	 }
				                	 // The status is not set on the response here, so the
				                	 // container default of 200 applies and the value only goes
				                	 // into the JSON body.
				                	 returnCode = HttpServletResponse.SC_OK;
				                	 returnJOb.put("access_token", newAccessToken);
				                	 // Set the status code also in the response
				                	 returnJOb.put(STATUS, returnCode);
				                	 // Success body example:
				                	 // {"access_token":"<token>","status":200}.
				                	 returnStr = returnJOb.toString();
				                  } else {
				                	 // Did not get a valid access token from refresh token
				                	 logger.error("Generated access token is NOT valid");
				                	 returnCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
				                	 errCode    = ERR_GENERATED_ATOKEN_NOT_VALID_CODE;
				                	 errMsg     = ERR_GENERATED_ATOKEN_NOT_VALID_MSG;
				                  } 
				               } else {
				            	   // Could not generate access token from refresh token
				            	   returnCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
				            	   // Reached when the grant returned null, a missing access_token,
				            	   // or a blank one.
				            	   errCode    = ERR_COULD_NOT_GENERATE_ATOKEN_CODE;
				            	   errMsg     = ERR_COULD_NOT_GENERATE_ATOKEN_MSG;
				            	   logger.error(errMsg);
				               }
				            } catch( Exception ex) {
				            	// Something went wrong getting new access token from refresh token
				                returnCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
				                // Any exception from reading init params, the grant call or the
				                // JSON puts lands here, even after returnCode was already set to
				                // 200.
				                errCode    = ERR_EXCEPTION_GENERATING_ATOKEN_CODE;
				                errMsg     = ERR_EXCEPTION_GENERATING_ATOKEN_MSG;
				                logger.error(errMsg + "; " + ex);
				            }
			    	  } else {
			    		  // A blank refresh token and one the validator rejects both land here.
			    		  returnCode = HttpServletResponse.SC_BAD_REQUEST;
			    		  errCode    = ERR_INVALID_REFRESH_TOKEN_CODE;
			    		  errMsg     = ERR_INVALID_REFRESH_TOKEN_MSG;
			    		  logger.error(errMsg);
			    	  }
			      } else {
			    	  // Access token is not valid -- sending 401 as response 
			    	  returnCode = HttpServletResponse.SC_UNAUTHORIZED;
			    	  errCode    = ERR_INVALID_COMPONENT_ATOKEN_CODE;
			    	  errMsg     = ERR_INVALID_COMPONENT_ATOKEN_MSG;
			    	  logger.error(errMsg);
			      }
		      } catch (TokenException e) {
		    	  // Error creating user principal from token -- sending 500 as response 
		    	  returnCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		    	  // A TokenException from reading the header token ends as 500 with code 1600.
		    	  errCode    = ERR_GET_USER_PRINCIPAL_CODE;
		    	  errMsg     = ERR_GET_USER_PRINCIPAL_MSG;
		    	  logger.error(ERR_GET_USER_PRINCIPAL_MSG);
		      }
	       } else {
	    	   // Initialization failed -- sending 500 as response
	    	   returnCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
	    	   errCode    = ERR_INITIALIZATION_FAILED_CODE;
	    	   errMsg     = ERR_INITIALIZATION_FAILED_MSG;
	    	   logger.error(errMsg);
	       }

	      // JSONize the error code and error message
	      if (returnCode != HttpServletResponse.SC_OK) {
	         try {
	         	returnJOb.put("error_code", errCode);
	         	returnJOb.put("error_message", errMsg);
	         	// Set the status code also in the response
	         	response.setStatus(returnCode);
	         	// Set the return String
	         	returnStr = returnJOb.toString();
	         } catch (JSONException jse) {
	            logger.error(jse.getMessage());
	            // If the error JSON cannot be built, the fixed 9900 body is sent instead of the
	            // step's own code.
	            returnStr = ERR_UNKNOWN_JSON;
	         }
	      }
	      
	      // Write the data
	      PrintWriter out = response.getWriter();
	      response.setContentType("application/json");
	      response.setCharacterEncoding("UTF-8");
	      // Both success and error bodies go out through this one write.
	      out.print(returnStr);
	      out.flush();
	   }
	   
	   
	}
