package com.ellelin.dmp.security;

import java.util.regex.Pattern;

/**
 * Strips script from user supplied text (parameters, headers, cookie names, settings names).
 */
public class XssUtils {

	private static final Pattern[] XSS_PATTERNS = new Pattern[] {
			// script fragments, with or without content
			Pattern.compile("<script>(.*?)</script>", Pattern.CASE_INSENSITIVE),
			Pattern.compile("</script>", Pattern.CASE_INSENSITIVE),
			Pattern.compile("<script(.*?)>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
			// src='...' and src="..."
			Pattern.compile("src[\r\n]*=[\r\n]*\\'(.*?)\\'", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
			Pattern.compile("src[\r\n]*=[\r\n]*\\\"(.*?)\\\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
			// eval(...) and expression(...)
			Pattern.compile("eval\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
			Pattern.compile("expression\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL),
			// script URLs and event handlers
			Pattern.compile("javascript:", Pattern.CASE_INSENSITIVE),
			Pattern.compile("vbscript:", Pattern.CASE_INSENSITIVE),
			Pattern.compile("on(load|error|click|mouseover|focus)(.*?)=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL)
	};

	private static final XssUtils INSTANCE = new XssUtils();

	public static XssUtils getInstance() {
		return INSTANCE;
	}

	private XssUtils() {
	}

	/**
	 * Removes null characters and the script patterns from the value.
	 */
	public static String stripXSS(String value) {
		if (value == null) {
			return null;
		}
		String stripped = value.replaceAll("\0", "");
		String previous;
		do {
			previous = stripped;
			for (Pattern pattern : XSS_PATTERNS) {
				stripped = pattern.matcher(stripped).replaceAll("");
			}
		} while (!stripped.equals(previous));
		return stripped;
	}

	/**
	 * Strips script from the value and encodes the angle brackets left, so no tag can be opened.
	 */
	public String cleanXss(String value) {
		String cleaned = stripXSS(value);
		return (cleaned == null) ? null : cleaned.replace("<", "&lt;").replace(">", "&gt;");
	}
}
