package com.ellelin.dmp.context.lifecycle;

/**
 * Request generated and delivered to a component immediately before the pull process begins. 
 */
public class ComponentPrePullRequest extends ComponentPullRequestBase {
	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = 2317216832332590786L;
	

}
