package com.ellelin.dmp.context;

/**
 * Holds the {@link DMPRequestContext} of the current thread; child threads
 * inherit it.
 */
public final class DMPRequestContextHolder {

    private static final ContextHolderStrategy<DMPRequestContext> strategy =
        new InheritableThreadLocalContextHolderStrategy<DMPRequestContext>() {

            @Override
            public DMPRequestContext createEmptyContext(String instanceId) {
                return new DMPRequestContextImpl(DMPEnv.getInstance(instanceId));
            }
        };

    private DMPRequestContextHolder() {
    }

    public static DMPRequestContext getContext() {
        return strategy.getContext();
    }

    public static void setContext(DMPRequestContext context) {
        strategy.setContext(context);
    }

    /**
     * Replaces the current context with an empty one for the given container
     * instance (null for the host instance).
     */
    public static void resetContext(String instanceId) {
        strategy.setContext(strategy.createEmptyContext(instanceId));
    }

    public static void removeContext() {
        strategy.removeContext();
    }
}
