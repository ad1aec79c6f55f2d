package com.ellelin.dmp.context.lifecycle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to support dependency injection.
 */
abstract class ComponentLifecycleHandlerIdentifier {

    private static final Logger _logger = LoggerFactory.getLogger(ComponentLifecycleHandlerIdentifier.class);

    // Instance of desired class (if present)
    private static ComponentLifecycleHandlerIdentifier impl;

    static {
        // Runs once when the class loads. If the implementation class is absent, impl stays null
        // and every handler gets a null inbound root.
        try {
            // Attempt to load the decoupled implementation reflectively, so it is not
            // required at compile time
            impl = (ComponentLifecycleHandlerIdentifier) Class.forName("com.ellelin.dmp.context.lifecycle.ComponentLifecycleHandlerIdentifierImpl")//$NON-NLS-1$
                    .newInstance();//$NON-NLS-$1$
        } catch (ClassNotFoundException e) {
            // As expected when no optional module impl
        } catch (Exception e) {
            // The optional module is included but failed to load.
            _logger.error("Unable to instantiate ComponentLifecycleHandlerIdentifier", e);
        }
    }

    /**
     * Returns null when no implementation was loaded. ComponentLifecycleHandler then repeats the
     * lookup on each call.
     */
    static String getInboundRoot(ComponentLifecycleHandler handler) {
        if (impl != null) {
            return impl.getInboundRootImpl(handler);
        }
        return null;
    }

    /**
     * Delegate method to actual implementation
     */
    protected abstract String getInboundRootImpl(ComponentLifecycleHandler handler);
}
