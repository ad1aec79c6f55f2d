package com.ellelin.dmp.context.lifecycle;

import org.apache.catalina.loader.WebappClassLoader;

public class ComponentLifecycleHandlerIdentifierImpl extends ComponentLifecycleHandlerIdentifier {

    @Override
    protected String getInboundRootImpl(ComponentLifecycleHandler handler) {
        String id = handler.getInboundRoot();
        if (id == null) {
            // Fall back to the context name of the web application that loaded the handler
            ClassLoader classLoader = handler.getClass().getClassLoader();
            // Outside a Tomcat web application class loader, the id stays null when the handler
            // sets no inbound root, so null is returned.
            if (classLoader instanceof WebappClassLoader) {
                id = ((WebappClassLoader) classLoader).getContextName();
            }
        }
        return id;
    }

}
