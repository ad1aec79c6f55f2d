/*
 * Makes a message fit for logging by replacing line breaks and HTML-escaping it.
 */
package com.ellelin.dmp.security.log;

import org.apache.commons.lang3.StringEscapeUtils;

public class ForgeFilter {

	public static String clean(String message) {
		if (message != null) {
			String clean = message.replaceAll("[\\n\\r]", "_");
			clean = StringEscapeUtils.escapeHtml4(clean);
			// Any change marks the output, so "a\nb" becomes "a_b (Encoded)".
			if (!message.equals(clean)) {
				clean += " (Encoded)";
			}
			return clean;
		} else {
			return message;
		}
	}

}
