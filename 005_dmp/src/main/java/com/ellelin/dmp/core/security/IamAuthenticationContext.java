/*
 * Contract for a request's authentication outcome; by default it refuses passing to the next
 * filter, reports PROTECTED status and holds no principal.
 */
package com.ellelin.dmp.core.security;

import com.ellelin.dmp.core.security.token.FicoDMPUserPrincipal;
import com.ellelin.dmp.core.security.utils.DMPConstants;

public interface IamAuthenticationContext {
	public default boolean canBePassedToNextFilter() {
		return false;
	}
	
	public default DMPConstants.REQUEST_STATUS getRequestStatus() {
		return DMPConstants.REQUEST_STATUS.PROTECTED;
	}
	
	public default FicoDMPUserPrincipal getFicoDMPUserPrincipal() {
		return null;
	}
}
