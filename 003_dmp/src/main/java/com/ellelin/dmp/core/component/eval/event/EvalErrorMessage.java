/*
 * An eval error message built from a message id and optional arguments, both handed to the
 * Messages superclass.
 */
package com.ellelin.dmp.core.component.eval.event;

public class EvalErrorMessage extends Messages {

	public EvalErrorMessage(String id) {
		super(id);
	}

	public EvalErrorMessage(String id, Object... args) {
		super(id, args);
	}
	

}
