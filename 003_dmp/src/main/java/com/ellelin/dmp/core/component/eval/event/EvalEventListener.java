/*
 * Callback contract for eval events: one method for each event kind, access to the last event
 * handled, and a shutdown hook.
 */
package com.ellelin.dmp.core.component.eval.event;

/**
 * An EvalEventListener interface
 * 
 *
 */
public interface EvalEventListener {
	public void onEvalEvent(EvalEvent evt);
	public void onEvalStartEvent (EvalStartEvent evt);
	public void onEvalErrorEvent (EvalErrorEvent evt);
	public void onEvalEndEvent (EvalEndEvent evt);
	
	public EvalEvent getEvent();
	
	void shutdown();
}
