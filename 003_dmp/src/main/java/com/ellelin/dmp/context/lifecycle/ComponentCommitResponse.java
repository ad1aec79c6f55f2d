package com.ellelin.dmp.context.lifecycle;

import java.io.Serializable;

/**
 * Response when returning data to DMP from the component
 */
public class ComponentCommitResponse implements Serializable {
	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = -6177345128863685899L;
	
	/**
	 * Shared instance with no state. Handlers can return it instead of creating a new response.
	 */
	public static final ComponentCommitResponse OK = new ComponentCommitResponse();


}
