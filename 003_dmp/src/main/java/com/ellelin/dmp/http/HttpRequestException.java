package com.ellelin.dmp.http;

import com.ellelin.dmp.core.RestResponse;

import java.io.IOException;

/**
 * Signals that an HTTP exception has occurred.
 */
public class HttpRequestException extends IOException {

    /**
     * Generated id
     */
    private static final long serialVersionUID = 6199446215126652430L;
    /**
     * May be null. The accessors then return -1 for the status, and null for the reason phrase and
     * the entity.
     */
    private RestResponse restResponse;

    /**
     * Creates HttpRequestException with the given message and {@link RestResponse}.
     * @param message IOException message
     * @param restResponse RestResponse content
     */
    public HttpRequestException(final String message, final RestResponse restResponse) {
        super(message);
        this.restResponse = restResponse;
    }
    
    /**
	 * @return the restResponse
	 */
	public RestResponse getRestResponse() {
		return restResponse;
	}

	/**
	 * @param restResponse the restResponse to set
	 */
	public void setRestResponse(RestResponse restResponse) {
		this.restResponse = restResponse;
	}

	/**
	 * Status code.
	 * @return Status code
	 */
	public int getStatusCode() {
	    // -1 means no response is attached.
	    return restResponse != null ? restResponse.getStatusCode() : -1;
    }

    /**
     * Reason phrase
     * @return Reason phrase
     */
    public String getReasonPhrase() {
        return restResponse != null ? restResponse.getReasonPhrase() : null;
    }

    /**
     * Http response entity
     * @return Http response entity
     */
    public String getEntity() {
        return restResponse != null ? restResponse.getEntity() : null;
    }

    @Override
    public String toString() {
        // The message appears twice: once as a prefix, then in brackets. E.g. message "x" gives
        // "xHttpResponseException [message=x][restResponse=...]". 60 is only the initial capacity.
        final StringBuilder sb = new StringBuilder(60);
        sb.append(super.getMessage());
        sb.append("HttpResponseException [message=").append(getMessage()).append(']');
        sb.append("[restResponse=").append(restResponse).append(']');
        return sb.toString();
    }
}
