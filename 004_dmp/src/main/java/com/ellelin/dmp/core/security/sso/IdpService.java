/*
 * Contract for choosing which identity provider id a login request should use.
 */
package com.ellelin.dmp.core.security.sso;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IdpService {

	String getIdpId(HttpServletRequest req, HttpServletResponse res);

}
