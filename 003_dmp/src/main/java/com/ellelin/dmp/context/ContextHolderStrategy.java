package com.ellelin.dmp.context;

/**
 * A strategy for storing DMP context information against a thread.
 *
 */
public interface ContextHolderStrategy<T> {

	/**
	 * Clears the current context.
	 */
	void removeContext();

	/**
	 * Obtains the current context.
	 *
	 * @return a context
	 */
	T getContext();
	
	/**
	 * Obtains the current context with container id.
	 *
	 * @param instanceId
	 * @return a context
	 */
	T getContext(String instanceId);
	

	/**
	 * Sets the current context.
	 *
	 * @param context the new context
	 */
	void setContext(T context);

	/**
	 * Creates an empty context for the given instance id, as opposed to getContext(String), which
	 * obtains the current one.
	 */
	T createEmptyContext(String instanceId);
}
