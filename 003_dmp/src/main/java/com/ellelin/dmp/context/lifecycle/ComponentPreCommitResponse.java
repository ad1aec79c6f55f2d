package com.ellelin.dmp.context.lifecycle;

import java.io.Serializable;

/**
 * Response from the component to a PreCommitRequest
 */
public class ComponentPreCommitResponse implements Serializable {
	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = -6177345128863685891L;
	
	/**
	 * Shared instance with no state. Handlers can return it instead of creating a new response.
	 */
	public static final ComponentPreCommitResponse OK = new ComponentPreCommitResponse();


}
