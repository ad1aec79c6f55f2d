/*
 * Accepts a solution id only if it is wholly ASCII letters and digits; null or empty gives false.
 */
package com.ellelin.dmp.security;

import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class SolutionIdValidator {

	private static Pattern allowPattern = Pattern.compile("[a-zA-Z0-9]+");

	public static boolean checkSolutionId(String value) {
		if (value == null) {
			return false;
		}

		// matches() must cover the whole string, so "ab-1" fails.
		Matcher matcher = allowPattern.matcher(value);
		return matcher.matches();

	}
}
