/*
 * Configures one shared Jackson ObjectMapper that reads input leniently and writes indented JSON
 * with nulls left out and dates in UTC.
 */
package com.ellelin.dmp.context;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DMPObjectMapper extends ObjectMapper {

	private static final long serialVersionUID = 5753128584209258834L;

	/**
	 * Built when the class loads, so getInstance always returns this same configured mapper; the
	 * public constructor still allows separate instances.
	 */
	private static final DMPObjectMapper objectMapper = new DMPObjectMapper();

	/**
	 * 
	 * @return A singleton instance of a DMPObjectMapper
	 */
	public static DMPObjectMapper getInstance() {
		return objectMapper;
	}

	public DMPObjectMapper () {
        this.enable(SerializationFeature.INDENT_OUTPUT);

        // Unknown properties are ignored and unknown enum names read as null instead of failing,
        // and a single value is accepted where an array is expected.
        this.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
        this.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        this.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        this.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // The 'Z' is a quoted literal, not a zone pattern, so the UTC zone set on the next line is
        // what makes that suffix true.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.setDateFormat(formatter);
	}
}
