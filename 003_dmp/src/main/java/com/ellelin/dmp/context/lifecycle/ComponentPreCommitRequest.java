package com.ellelin.dmp.context.lifecycle;

/**
 * Request made to the component for a PreCommit operation in  
 * {@link ComponentLifecycleHandler#preCommit(ComponentPreCommitRequest)}
 */
public class ComponentPreCommitRequest extends ComponentCommitRequestBase {
	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = -4444275277945123853L;
}
