/*
 * Keeps one context object per thread in a ThreadLocal. The subclass's createEmptyContext builds
 * it lazily on the first read, and setting null is rejected.
 */
package com.ellelin.dmp.context;

/**
 * A {@link ThreadLocal}-based implementation of
 * {@link ContextHolderStrategy}.
 */
abstract class ThreadLocalContextHolderStrategy<T> implements ContextHolderStrategy<T> {

    private final ThreadLocal<T> contextHolder = new ThreadLocal<T>();

    @Override
    public void removeContext() {
        contextHolder.remove();
    }

    @Override
    public T getContext() {
        return getContext(null);
    }

    @Override
    public T getContext(String instanceId) {
        T ctx = contextHolder.get();

        if (ctx == null) {
            // On a miss the new empty context is stored, so later reads on this thread return the
            // same instance; instanceId only matters for that first creation.
            ctx = createEmptyContext(instanceId);
            contextHolder.set(ctx);
        }

        return ctx;
    }

    @Override
    public void setContext(T context) {
        if (context == null) {
            throw new IllegalArgumentException("Only non-null DMPContext instances are permitted");
        } else {
            contextHolder.set(context);
        }
    }

    @Override
    public abstract T createEmptyContext(String instanceId);

}
