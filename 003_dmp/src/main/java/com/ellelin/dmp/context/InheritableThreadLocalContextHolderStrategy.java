/*
 * Keeps one context per thread in an InheritableThreadLocal, creating it lazily through the
 * subclass's createEmptyContext the first time a thread asks. removeContext clears only the
 * calling thread's value.
 */
package com.ellelin.dmp.context;

/**
 * A thread-local <code>ContextHolderStrategy</code> implementation whose context is
 * inherited by child threads.
 *
 *
 */
public abstract class InheritableThreadLocalContextHolderStrategy<T> implements ContextHolderStrategy<T> {
	
    /**
     * A thread created while its parent holds a context starts with that same context object,
     * because InheritableThreadLocal hands the parent's reference to the child.
     */
    private final ThreadLocal<T> contextHolder = new InheritableThreadLocal<T>();

    @Override
    public void removeContext() {
        this.contextHolder.remove();
    }

    @Override
    public T
    getContext() {
        return getContext(null);
    }
    
    @Override
    public T
    getContext(String instanceId) {
        T ctx = this.contextHolder.get();
        
        if (ctx == null) {
        	// The new context is stored before returning, so the instanceId matters only on a
        	// thread's first call after creation or removal.
        	ctx = createEmptyContext(instanceId);
            this.contextHolder.set(ctx);
        }

        return ctx;
    }

    @Override
    public void
    setContext(T context) {
        if (context == null) {
            throw new IllegalArgumentException("Only non-null DMPContext instances are permitted");
        }

        this.contextHolder.set(context);
    }

    @Override
    abstract public T createEmptyContext(String instanceId);  
}
