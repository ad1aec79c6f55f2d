package com.ellelin.dmp.functions;

import java.util.List;

/**
 * Top-level interface for Data Management Platform
 * function
 */
public interface DMPFunction {
	
	public String getName();
	
	/**
	 * The context supplies the descriptor, read-only init parameters, environment and per-thread
	 * security context for this function.
	 */
	public void init (DMPFunctionContext functionContext);
	
	/**
	 * Main function call.
	 * @param output The instance of {@link DMPEntity} object to be updated
	 * by this function.
	 * @param callStack Call stack of the current evaluation.
	 * @return The result of the evaluation.
	 */
	public Object eval(DMPEntity output, List<Object> callStack);
	
	public void shutdown();
	
}
