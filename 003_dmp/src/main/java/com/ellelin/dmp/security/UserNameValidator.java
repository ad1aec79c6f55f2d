/*
 * Accepts a user name that is either email-shaped or a plain id, both matched ignoring case.
 */
package com.ellelin.dmp.security;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserNameValidator {

	private static Pattern emailPattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Plain ids use only letters, digits, dot, underscore and hyphen, so "bob.smith" passes
	 * without an '@'.
	 */
	private static Pattern allowPattern = Pattern.compile("^[A-Z0-9._-]+$", Pattern.CASE_INSENSITIVE);

	public static boolean checkUserName(String value) {
		if (value == null) {
			return false;
		}

		Matcher matcher = emailPattern.matcher(value);
		if (matcher.matches()) {
			return true;
		}
		
		// Reached only when the email form fails.
		matcher = allowPattern.matcher(value);
		return matcher.matches();
	}
}
