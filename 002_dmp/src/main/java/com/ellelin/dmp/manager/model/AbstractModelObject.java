package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.context.DMPObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Provides a generic abstract class for use by an objects intended to be 
 * returned as part of a REST request.  Each subclass will have a generally
 * unique identifier and can be marshaled into a JSON object.
 *
 */
public abstract class AbstractModelObject {

	/**
	 * May return null. ComponentContainer does so when it has no component instance.
	 */
	public abstract String getId();
	
	/**
	 * 
	 * @return the default object mapper (DMPObjectMapper)
	 */
	static ObjectMapper getObjectMapper()
	{
		return DMPObjectMapper.getInstance();
	}
	
	
	/**
	 * Uses the object mapper to write this object as a JSON string.
	 * @return String containing this object and all sub objects JSON format.
	 * @throws JsonProcessingException
	 */
	public String toJSON() throws JsonProcessingException {
	    return getObjectMapper().writeValueAsString(this);
	}

	/**
	 * The mapper settings apply here: a single value is accepted where an array is expected, and
	 * unknown JSON fields are ignored rather than rejected.
	 */
	public static <T> T fromJSON(String src, Class<T> clazz) throws IOException {
		return getObjectMapper().readValue(src, clazz);
	}

	public static <T> T fromJSON(InputStream in, Class<T> clazz) throws IOException {
		return getObjectMapper().readValue(in, clazz);
	}

	public static <T> T fromJSON(Reader in, Class<T> clazz) throws IOException {
		return getObjectMapper().readValue(in, clazz);
	}
}
