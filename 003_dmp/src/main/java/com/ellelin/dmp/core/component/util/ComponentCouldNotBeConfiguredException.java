/*
 * Checked exception raised when a component cannot be configured; its four constructors pass the
 * message and cause unchanged to Exception.
 */
package com.ellelin.dmp.core.component.util;

public class ComponentCouldNotBeConfiguredException extends Exception {

	public ComponentCouldNotBeConfiguredException() {
		super();
	}

	public ComponentCouldNotBeConfiguredException(String message) {
		super(message);
	}

	public ComponentCouldNotBeConfiguredException(Throwable cause) {
		super(cause);
	}

	public ComponentCouldNotBeConfiguredException(String message,
			Throwable cause) {
		super(message, cause);
	}

}
