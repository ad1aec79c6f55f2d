package com.ellelin.dmp.core.security.servlet;

import com.ellelin.dmp.core.security.startup.IamSecurityLayer;
import com.ellelin.dmp.core.security.token.FicoDMPUserPrincipal;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Return user information from the user token based on the configured
 * attributes list.
 */
public class UserInfo extends HttpServlet {

   private static final Logger logger     = LoggerFactory.getLogger( UserInfo.class );
   private static String [] attributes = null;
   private static String restrictions_attr_name = null;
   
   @Override
   public synchronized void init(ServletConfig srvConfig) throws ServletException {
	// Always make sure if the IamSecurityLayer servlet is initialized. If not,
	// we will do it here
	String            contextName       = srvConfig.getServletContext().getContextPath();
	IamSecurityLayer  iamSecurityLayer  = new IamSecurityLayer(contextName);
	if (!iamSecurityLayer.isInitialized() ) {
	   iamSecurityLayer.initialize();
	}
	// Comma-separated list that defaults to "uid". split keeps spaces, so "uid, mail" looks up "
	// mail".
	String attributesList = DMPUtils.getInitParam("ATTRIBUTES_LIST_KEY", "uid" );
		
		logger.debug("Attributes list = {}", attributesList );
		attributes = attributesList.split(",");
		// get restriction attribute name
		restrictions_attr_name = DMPUtils.getInitParam("USER_INFO_RESTRICTIONS_ATTR_NAME", "restrictions");
   }
   
   /**
    * Responds to HTTP GET method calls.
    * @param request supplied by the client.
    * @param response to be sent to the client.
    * @exception ServletException 
    */
   public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException {
	  // Set the response headers
      response.setContentType("application/json");
      // These headers stop clients and proxies from caching the response, which can include the
      // encoded access token.
      response.setHeader("Expires", "Tue, 03 Jul 2001 06:00:00 GMT");
      response.setDateHeader("Last-Modified", new Date().getTime());
      response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0, post-check=0, pre-check=0");
      response.setHeader("Pragma", "no-cache");
      try {
         PrintWriter out = response.getWriter();
         JSONObject attributes = getUserInfo(request);
         // The result is null only when init has not set attributes; nothing is written then and
         // the body is empty.
         if (attributes != null) {
            logger.debug("User attributes: " + attributes.names() );
            out.println(attributes);
         }
      } catch (IOException e) {
         logger.error(e.getMessage() );
      }
   }

   /**
    * Responds to HTTP POST method calls.
    * @param request supplied by the client.
    * @param response to be sent to the client.
    * @exception ServletException 
    */
   public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException {
      doGet(request, response);
   }

   /**
    * Assumes the request principal is a FicoDMPUserPrincipal. Attributes with null or blank values
    * are left out of the result.
    */
   public JSONObject getUserInfo( HttpServletRequest request ) {

      JSONObject userAttributes = null;
      FicoDMPUserPrincipal userPrincipal  = (FicoDMPUserPrincipal) request.getUserPrincipal();
      if (attributes != null) {
         userAttributes = new JSONObject();
         try {
            for (String name:attributes) {
            	String attrVal = userPrincipal.getUserAttributeValue(name);
            	// Values are trimmed before the blank check, so whitespace-only values are
            	// dropped; the token and expiry checks below do not trim.
            	if (attrVal != null && attrVal.trim().length() > 0) {   
            		userAttributes.put(name, attrVal);
            	}
            }
            
            // Add the encoded access token (if exists) to the userAttributes
            String encodedToken = userPrincipal.getAccessToken();
            if (encodedToken != null && encodedToken.length()>0) {
                userAttributes.put("access_token_encoded", encodedToken);
            }
            
            // Add the expiration time of the access token to the userAttributes
            String accessTokenExpirationTime = userPrincipal.getUserAttributeValue("access_token_expiration_time");
            if (accessTokenExpirationTime != null && accessTokenExpirationTime.length()>0) {
                userAttributes.put("access_token_expiration_time", accessTokenExpirationTime);
            }
            // Add the restrictions if exists to userAttribute
            Map <String, String> restrictions = userPrincipal.getRestrictions();
            if (restrictions != null && !restrictions.isEmpty()) {
            	userAttributes.put(restrictions_attr_name, restrictions);
            }
            // Add the Birst enabled flag as well
            String enableBirst = userPrincipal.getUserAttributeValue("enableBirst");
            if (enableBirst != null && enableBirst.length()>0) {
            	userAttributes.put("enableBirst", enableBirst);
            }
            
            // Add groups also to user attributes
            userAttributes.put("groups", userPrincipal.getGroups ());
            
         } catch(JSONException e) {
            // A JSON failure stops filling the object, but the partly filled object is still
            // returned.
            logger.error(e.getMessage() );
         }
      }
      return userAttributes;
   }

}
