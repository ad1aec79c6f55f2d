package com.ellelin.dmp.security.oauth2;

import com.ellelin.dmp.core.DMPException;

public class Oauth2ClientException extends DMPException {

	private static final long serialVersionUID = 1L;

	public Oauth2ClientException(final String message) {
		super(message);
	}
}
