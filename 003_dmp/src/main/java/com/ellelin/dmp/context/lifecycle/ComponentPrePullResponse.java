package com.ellelin.dmp.context.lifecycle;

import java.io.Serializable;

/**
 * Response returned by the component to the PrePullRequest during a pre-pull operation.
 */
public class ComponentPrePullResponse implements Serializable {
	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = -2939344825283713267L;

	/**
	 * Shared instance with no state. Handlers can return it instead of creating a new response.
	 */
	public static final ComponentPrePullResponse OK = new ComponentPrePullResponse();
}
