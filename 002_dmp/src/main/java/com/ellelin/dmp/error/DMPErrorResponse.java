/*
 * Holds a single DMPError; the empty constructor and the setter allow bean-style creation before
 * the error is assigned.
 */
package com.ellelin.dmp.error;

public class DMPErrorResponse {

	private DMPError error;
	
	public DMPErrorResponse()
	{
	}
	
	public DMPErrorResponse(final DMPError error) {
		this.error = error;
	}

	public DMPError getError() {
		return error;
	}

	public void setError(DMPError error) {
		this.error = error;
	}
	
	

}
