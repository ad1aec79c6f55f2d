package com.ellelin.dmp.rest.client;

import com.ellelin.dmp.functions.descriptor.ErrorResponse;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**********************************************************************************************************
 * This WebApplicationException wraps the service's ErrorResponse, so that the error body
 * read from the response is kept together with the exception.
 */
public class RESTClientException extends WebApplicationException {
	/**
	 * This is non-null except through the ErrorResponse, Throwable, Response constructor, which
	 * stores whatever it is given.
	 */
	private final ErrorResponse _errorResponse;

	/**********************************************************************************************************
	 * Attempts to read an instance of your expected Error Response from the response entity.  If this fails,
	 * tries ErrorResponse.  If this fails, tries to read the entity as a String, with that being the error.
	 * If this fails, wrap the Response inside of a WebApplicationException to get a standard message.
	 */
	public static <T extends ErrorResponse> ErrorResponse readErrorResponse(Response response, Class<T> expectedErrorType) {
		ErrorResponse errorResponse;
		
		try {
			// Buffering lets the entity be read again after a failed readEntity. Without it, the
			// fallback attempts would find the stream already consumed.
			response.bufferEntity();
			errorResponse = response.readEntity(expectedErrorType);
		} catch (ProcessingException e1) {
			try {  //Didn't work; let's try base ErrorResponse.
				errorResponse = response.readEntity(ErrorResponse.class);
			} catch (ProcessingException e2) {
				try {  //Didn't work either; let's try a String and instantiate our own ErrorResponse with it.
					String errorMessage = response.readEntity(String.class);
					errorResponse = new ErrorResponse(errorMessage);
				} catch (ProcessingException e3) {  //Didn't work either; read the WebApplicationException's standard message.
					// The standard message is derived from the response status alone.
					errorResponse = new ErrorResponse(new WebApplicationException(response).getMessage());
				}
			}
		} finally {
			// The response is always closed here, so callers cannot read its entity afterwards.
			response.close();
		}
		
		return errorResponse;
	}
	

	/**********************************************************************************************************
	 * Same as readErrorResponse, but allows optional extra error message, which will be added to the extracted one.
	 */
	public static <T extends ErrorResponse> ErrorResponse readErrorResponse(Response response, Class<T> expectedErrorType, String optionalExtraMessage) {
		ErrorResponse errorResponse = readErrorResponse(response, expectedErrorType);
		if ( optionalExtraMessage != null ) {
			// The extra text is appended with no separator, for example "Not found" plus " (id 7)"
			// gives "Not found (id 7)".
			String combinedMessage = errorResponse.getMessage() + optionalExtraMessage;
			errorResponse.setMessage(combinedMessage);
		}
		return errorResponse;
	}

	public RESTClientException() {
		// The cast selects the ErrorResponse constructor, since a bare null would be ambiguous
		// with the String and Throwable overloads.
		this((ErrorResponse)null);
	}

	public RESTClientException(ErrorResponse errorResponse) {
		if (errorResponse == null) {
			// The implicit super() gives status 500, and the stored message comes from the same
			// default exception.
			_errorResponse = new ErrorResponse(new WebApplicationException().getMessage());
		} else {
			_errorResponse = errorResponse;
		}
		
	}

	public RESTClientException(String message) {
		super(message);	
		_errorResponse = new ErrorResponse(message);
	}

	public RESTClientException(ErrorResponse errorResponse, Response response) {
		// errorResponse must be non-null here, because its message becomes the exception message.
		super(errorResponse.getMessage(), response);	
		_errorResponse = errorResponse;
	}

	public RESTClientException(int status) {
		super(status);
		// A second exception is built with the same arguments, so the ErrorResponse text matches
		// the message super produced.
		_errorResponse = new ErrorResponse(new WebApplicationException(status).getMessage());
	}

	public RESTClientException(Response.Status status) {
		super(status);
		_errorResponse = new ErrorResponse(new WebApplicationException(status).getMessage());
	}

	public RESTClientException(Throwable cause) {
		super(cause);
		_errorResponse = new ErrorResponse(new WebApplicationException(cause).getMessage());
	}

	public RESTClientException(String message, int status) {
		super(message, status);
		_errorResponse = new ErrorResponse(new WebApplicationException(message, status).getMessage());
	}

	public RESTClientException(String message, Response.Status status) {
		super(message, status);
		_errorResponse = new ErrorResponse(new WebApplicationException(message, status).getMessage());
	}

	public RESTClientException(String message, Throwable cause) {
		super(message, cause);
		_errorResponse = new ErrorResponse(new WebApplicationException(message, cause).getMessage());
	}

	public RESTClientException(ErrorResponse errorResponse, Throwable cause, Response response) {
		super(cause, response);
		_errorResponse = errorResponse;
	}

	public RESTClientException(Throwable cause, int status) {
		super(cause, status);
		_errorResponse = new ErrorResponse(new WebApplicationException(cause, status).getMessage());
	}

	/**
	 * The superclass rejects a null status with IllegalArgumentException.
	 */
	public RESTClientException(Throwable cause, Response.Status status) throws IllegalArgumentException {
		super(cause, status);
		_errorResponse = new ErrorResponse(new WebApplicationException(cause, status).getMessage());
	}

	public RESTClientException(String message, Throwable cause, int status) {
		super(message, cause, status);
		_errorResponse = new ErrorResponse(new WebApplicationException(message, cause, status).getMessage());
	}

	public RESTClientException(String message, Throwable cause, Response.Status status) throws IllegalArgumentException {
		super(message, cause, status);
		_errorResponse = new ErrorResponse(new WebApplicationException(message, cause, status).getMessage());
	}

	public ErrorResponse getErrorResponse() {
		return _errorResponse;
	}
	
}
