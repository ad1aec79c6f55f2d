package com.ellelin.dmp.context.lifecycle;

import java.io.Serializable;

/**
 * Response returned by the component to a SyncRequest
 */
public class ComponentSyncResponse implements Serializable {
	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = -5999736495585849190L;

	public static final ComponentSyncResponse OK = new ComponentSyncResponse();

	private final boolean restart;

	public ComponentSyncResponse() {
		this(false);
	}

	/**
	 * @param restart true if the component must be restarted to take the change in
	 */
	public ComponentSyncResponse(boolean restart) {
		this.restart = restart;
	}

	/**
	 * Whether the component must be restarted (the LCM endpoint then answers 205 Reset Content).
	 */
	public boolean isRestart() {
		return restart;
	}
}
