package com.ellelin.dmp.core.security.token;

import com.ellelin.dmp.core.security.utils.DMPConstants;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An extension of {@link DMPTokenValidator} that adds
 * Iam Group based Authorization.
 * 
 * @see DMPTokenValidator
 * 
 */
public class GroupAuthorizationTokenValidator extends DMPTokenValidator {

	private static final Logger logger = LoggerFactory.getLogger(GroupAuthorizationTokenValidator.class);
	/*
	 * Groups with access privileges, set from the AUTHORIZED_GROUPS init parameter.
	 */
	private static boolean isInitialized = false;
	private static Set<String> authorizedGroups = new HashSet<>();
	private static String authorizedGroupsDelimiter = "|";
	
	@Override
	public synchronized void initialize(Map<String, String> tokenValidatorMap) throws TokenValidatorException {
		//Init auth groups list.
		if(!isInitialized){
			String authGroups = DMPUtils.getInitParam("AUTHORIZED_GROUPS");
			if(StringUtils.isNotBlank(authGroups)){
				authorizedGroupsDelimiter = DMPUtils.getInitParam("AUTHORIZED_GROUPS_DELIMITER", authorizedGroupsDelimiter);
				//Authorized groups are kept in lower case.
				authGroups = StringUtils.lowerCase(authGroups, DMPConstants.DEFAULT_LOCALE);
				// StringUtils.split treats every character of the delimiter as a separator and
				// drops empty pieces. For example, "Admins|Ops||Dev" gives admins, ops and dev.
				String [] tempAuthGroups = StringUtils.split(authGroups, authorizedGroupsDelimiter);
				authorizedGroups = new HashSet<>(Arrays.asList(tempAuthGroups));
				
			}
			isInitialized = true;
			if(logger.isInfoEnabled())
				logger.info("Initialized the validator::{}", this.getClass().getName());
		}
		
		
	}

	@Deprecated
	@Override
	public Map<String, String> validateToken(String token, HttpServletRequest request) {
		// Returns null rather than a map.
		return null;
	}
	
	@Override
	public boolean isRequestAuthorized(FicoDMPUserPrincipal fdup, HttpServletRequest request) {
		boolean isReqAuthorized = false;
		if(fdup == null) {
			logger.error("Null user Principal Object");
			return isReqAuthorized;
		}
				
		//check using scopes resource,action: use father class:
		boolean hasAuthorizedScopes = super.isRequestAuthorized(fdup,request);
	
		//check groups:
		Collection<String> userGroups = fdup.getUserAttributeValues("groups");
		// With no configured groups, any user with at least one group passes. Matching is exact,
		// so user group names must be lower case to match the lowered configured names.
		if(!authorizedGroups.isEmpty()){
			userGroups.retainAll(authorizedGroups);
		}		
		boolean hasAuthorizedGroups = !userGroups.isEmpty();
		
		//Authorized only if the user has both an authorized scope and an authorized group.
		if((hasAuthorizedScopes) && (hasAuthorizedGroups)){
			isReqAuthorized = true;
		}
		if(!isReqAuthorized)
			logger.warn("Request not authorized :: {Authorized Scopes:{},Authorized Groups:{}}",
					Boolean.toString(hasAuthorizedScopes), Boolean.toString(hasAuthorizedGroups));
		return isReqAuthorized;
	}
}
