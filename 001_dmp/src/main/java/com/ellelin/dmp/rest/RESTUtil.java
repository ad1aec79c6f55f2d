package com.ellelin.dmp.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.ellelin.dmp.context.DMPContext;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class RESTUtil {

	/**
	 * This is assigned once in the static block and is returned only when no DMPContext is
	 * available.
	 */
	private static ObjectMapper _objectMapper;

	static {
		//Fallback object mapper, used when not running in DMP.
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
		// Unknown JSON properties are skipped instead of failing readValue.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Null fields are left out of the serialized JSON.
		objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		// Dates are written in UTC with millisecond precision, and the trailing Z is a literal
		// character.
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		objectMapper.setDateFormat(timestampFormat);

		_objectMapper = objectMapper;
	}

	private RESTUtil() {

	}
	
	/**********************************************************************************************************
	 * Returns whether the code is running in a {@link DMPContext}.
	 */
	public static boolean isRunningInDMP() {
		boolean isRunningInDMP = false;
		try {
			try {
				// Only the presence of the variable matters, so an empty value still counts as
				// running in DMP.
				String componentInstanceUUID = System.getenv("DMP_COMPONENT_INSTANCE_UUID");
				if ( componentInstanceUUID != null ) {
					isRunningInDMP = true;
				}
			} catch ( SecurityException se ) {
				//Ignore; treat as "not running in DMP".
			}
			
			// The class lookup runs only when the variable is set. If DMPContext is not on the
			// classpath, this reports false instead of failing later when DMPContext is touched.
			if ( isRunningInDMP ) {
				Class.forName("com.ellelin.dmp.context.DMPContext");
			}
		} catch (ClassNotFoundException cnf) {
			isRunningInDMP = false;
		}
		
		return isRunningInDMP;
	}
	
	/**********************************************************************************************************
	 * If running in a {@link DMPContext}, returns the DMPContext. Otherwise returns null.
	 */
	public static DMPContext tryGetDMPContext() {
		DMPContext dmpContext;
		// The environment and class checks are repeated on every call, so every fromJSON and
		// toJSON call repeats them too.
		if ( isRunningInDMP() )  {
			dmpContext = DMPContext.getContext();
		} else {
			dmpContext = null;
		}
		
		return dmpContext;
	}
	
	/**********************************************************************************************************
	 * Returns the object mapper to use.
	 *
	 * If running in a {@link DMPContext}, will return {@link DMPContext#getObjectMapper()}.
	 *
	 * Otherwise, will return the fallback object mapper.
	 */
	public static ObjectMapper getObjectMapper() {
		DMPContext context = tryGetDMPContext();
		
		ObjectMapper objectMapper;
		if ( context != null ) {
			// The context instance only serves as the check. The mapper itself comes from the
			// static accessor.
			objectMapper = DMPContext.getObjectMapper();
		} else {
			objectMapper = _objectMapper;
		}
		
		return objectMapper;
	}
	
	/**********************************************************************************************************
	 * Convenience method.  Uses the DMP object mapper to deserialize from JSON.
	 */
	public static <T> T fromJSON(String jsonString, Class<T> type) throws JsonMappingException, JsonParseException, IOException {
		return getObjectMapper().readValue(jsonString, type);
	}
	
	/**********************************************************************************************************
	 * Convenience method.  Uses the DMP object mapper to serialize the object to JSON.
	 */
	public static String toJSON(Object value) throws JsonProcessingException {
		return getObjectMapper().writeValueAsString(value);
	}
	
}
