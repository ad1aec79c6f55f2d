package com.ellelin.dmp.context.lifecycle;

import java.io.Serializable;

/**
 * Response returned by the component to a PullRequest
 */
public class ComponentPullResponse implements Serializable {
	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = -2939344825283713268L;

	public static final ComponentPullResponse OK = new ComponentPullResponse();

	private final boolean restart;

	public ComponentPullResponse() {
		this(false);
	}

	/**
	 * @param restart true if the component must be restarted to take the change in
	 */
	public ComponentPullResponse(boolean restart) {
		this.restart = restart;
	}

	/**
	 * Whether the component must be restarted (the LCM endpoint then answers 205 Reset Content).
	 */
	public boolean isRestart() {
		return restart;
	}
}
