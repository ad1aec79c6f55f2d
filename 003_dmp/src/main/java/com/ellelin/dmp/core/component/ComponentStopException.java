/*
 * Checked exception declared by stop in Service and LifecycleAware; each constructor passes its
 * message and cause straight to Exception.
 */
package com.ellelin.dmp.core.component;

public class ComponentStopException extends Exception{

	private static final long serialVersionUID = -8719303175619098648L;

	public ComponentStopException() {

    }
    
    //one-argument constructor
    public ComponentStopException(String message){
        super(message);
    }

	public ComponentStopException(String message, Throwable cause) {
		super(message, cause);
	}

	public ComponentStopException(Throwable cause) {
		super(cause);
	}
}
