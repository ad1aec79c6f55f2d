package com.ellelin.dmp.security.oauth2;

import com.ellelin.dmp.context.DMPContext;

public class Oauth2ClientFactory {

	private Oauth2ClientFactory() {
	}

	/**
	 * @return a client of the OAuth2 server for the super admin client
	 *         ADMIN_CLIENT_ID / ADMIN_CLIENT_SECRET in the root realm
	 */
	public static Oauth2Client getOauth2SuperAdminClient() {
		return new Oauth2Client(DMPContext.getEnv("OPEN_AM_OAUTH_URL"), DMPContext.getEnv("ADMIN_CLIENT_ID"),
				DMPContext.getEnv("ADMIN_CLIENT_SECRET"), "/");
	}
}
