package com.ellelin.dmp.context.lifecycle;

/**
 * Request generated and delivered to a component when an active pull is initiated. 
 */
public class ComponentPullRequest extends ComponentPullRequestBase {
	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = 2839527307360791408L;

}
