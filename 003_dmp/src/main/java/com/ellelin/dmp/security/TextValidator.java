/*
 * Strips angle-bracket tags from text and checks solution names against a character allow-list.
 */
package com.ellelin.dmp.security;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextValidator {


	public static String sanitize(String text) {
		// The lazy match removes from each '<' to the next '>', so "a<b>c" becomes "ac"; an
		// unclosed '<' stays.
		return (text == null) ? null : text.replaceAll("\\<.*?>", "");
	}

	/**
	 * Letters, digits, underscore and whitespace, one or more.
	 */
	private static Pattern solutionNameAllowPattern = Pattern.compile("[a-zA-Z0-9_\\s]+");

	public static boolean checkSolutionName(String solutionName) {
		if (solutionName == null) {
			return false;
		}

		Matcher matcher = solutionNameAllowPattern.matcher(solutionName);
		return matcher.matches();

	}
}
