/*
 * Checked exception declared by start in Service and LifecycleAware; each constructor passes its
 * message and cause straight to Exception.
 */
package com.ellelin.dmp.core.component;

public class ComponentStartException extends Exception{

	private static final long serialVersionUID = -6115002844547940032L;

	public ComponentStartException() {

    }
    
    //one-argument constructor
    public ComponentStartException(String message){
        super(message);
    }

	public ComponentStartException(String message, Throwable cause) {
		super(message, cause);
	}

	public ComponentStartException(Throwable cause) {
		super(cause);
	}
}
