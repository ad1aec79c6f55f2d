package com.ellelin.dmp.context.lifecycle;

import java.io.Serializable;

/**
 * Response from the component to a PostCommitRequest
 */
public class ComponentPostCommitResponse implements Serializable {
	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = -6177345128863685892L;

	public static final ComponentPostCommitResponse OK = new ComponentPostCommitResponse();

	private final boolean restart;

	public ComponentPostCommitResponse() {
		this(false);
	}

	/**
	 * @param restart true if the component must be restarted to take the change in
	 */
	public ComponentPostCommitResponse(boolean restart) {
		this.restart = restart;
	}

	/**
	 * Whether the component must be restarted (the LCM endpoint then answers 205 Reset Content).
	 */
	public boolean isRestart() {
		return restart;
	}
}
