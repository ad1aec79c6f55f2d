/*
 * Reports whether a string parses as JSON, treating blank input and objects with repeated keys as
 * invalid.
 */
package com.ellelin.dmp.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class JsonValidator {
	
	private static final ObjectMapper mapper = new ObjectMapper();
	
	static {
		// With this feature, text such as {"a":1,"a":2} fails to parse instead of keeping the last
		// value, so isValidJson returns false.
		mapper.enable(DeserializationFeature.FAIL_ON_READING_DUP_TREE_KEY);
	}	
	
	public static boolean isValidJson(String json) {
		boolean valid = false;
		if ( StringUtils.isNotBlank(json)) {
			try {
				mapper.readTree(json);
				valid = true;
			} catch (JsonParseException e) {
			} catch (IOException e) {
			}
		}
		return valid;
	}

}
