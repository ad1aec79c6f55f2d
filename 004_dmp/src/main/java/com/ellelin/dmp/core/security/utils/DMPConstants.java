package com.ellelin.dmp.core.security.utils;

import java.util.Locale;

/**
 * Constants shared by the DMP security filters, tokens and validators.
 */
public final class DMPConstants {

	/**
	 * Protection status of a request URL: not protected, may authenticate (a token is used when present),
	 * authentication only (a valid token is needed, no authorization check) and protected.
	 */
	public enum REQUEST_STATUS {
		NOT_PROTECTED, MAY_AUTHENTICATE, AUTHENTICATION_ONLY, PROTECTED
	}

	public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

	private DMPConstants() {
	}
}
