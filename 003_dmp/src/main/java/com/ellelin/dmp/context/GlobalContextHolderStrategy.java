/*
 * Keeps a single context in one instance field shared by every thread, creating it lazily through
 * the subclass's createEmptyContext. removeContext clears it, so the next getContext builds a new
 * one.
 */
package com.ellelin.dmp.context;

/**
 * A <code>ContextHolderStrategy</code> implementation for the global context.
 *
 *
 */
public abstract class GlobalContextHolderStrategy<T> implements ContextHolderStrategy<T> {
    private T contextHolder;

    @Override
    public void removeContext() {
    	contextHolder = null;
    }

    @Override
    public T
    getContext() {
        return getContext(null);
    }
    
    @Override
    public T
    getContext(String instanceId) {
        // The instanceId is used only when nothing is held. Later calls with a different ID return
        // the existing context unchanged.
        if (contextHolder == null) {
            contextHolder = createEmptyContext(instanceId);
        }

        return contextHolder;
    }

    @Override
    public void
    setContext(T context) {
        // Null is rejected because removeContext is the way to clear the holder.
        if (context == null) {
            throw new IllegalArgumentException("Only non-null DMPContext instances are permitted");
        }

        contextHolder = context;
    }

    @Override
    abstract public T createEmptyContext(String instanceId);  
}
