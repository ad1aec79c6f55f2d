package com.ellelin.dmp.context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A set of {@link SetterListener}s, provided by installed setter extensions,
 * that listen for env changes.
 */
public class DMPEnvExtensions {

    private static final Logger LOG = LoggerFactory.getLogger(DMPEnvExtensions.class);

    private final List<SetterListener> listeners = new ArrayList<SetterListener>();

    /**
     * Initialize the listener extensions. Extensions are installed by adding them
     * to the class path.
     */
    public void init(DMPEnv env) {
        // it's important to try to retrieve configuration files first
        // with the context classloader, as it could be the supervising
        // classloader and the class containing the desired extensions
        // could be declared only in this supervising classloader, not in the
        // DMP classloader
        ClassLoader classloader = Thread.currentThread().getContextClassLoader();
        // The context class loader is tried first. DMP's own loader is used only when it yields
        // none, so extensions from the two loaders are never combined.
        List<SetterExtension> extensionList = loadSetterExtensions(classloader);
        if (extensionList.isEmpty()) {
            classloader = DMPEnv.class.getClassLoader();
            extensionList = loadSetterExtensions(classloader);
        }
        if (!extensionList.isEmpty()) {
            for (SetterExtension extension : extensionList) {
                addExtension(env, extension);
            }
        }
        else {
            LOG.warn("DMP does not have any setter extensions installed");
        }
    }

    /**
     * Retrieve all {@link SetterExtension} using one classloader class.
     */
    private static List<SetterExtension> loadSetterExtensions(ClassLoader classloader) {
        ServiceLoader<SetterExtension> loader = ServiceLoader.load(SetterExtension.class,
                classloader);
        Iterator<SetterExtension> setterExtentionIterator = loader.iterator();
        List<SetterExtension> setterExtentions = new ArrayList<SetterExtension>();
        while (setterExtentionIterator.hasNext()) {
            try {
                // A provider that fails to load is skipped, and the rest are still loaded.
                setterExtentions.add(setterExtentionIterator.next());
            }
            catch (ServiceConfigurationError e) {
                // ignoring error. just because one class is present in the classpath but is invalid (for some reason, misplaced, required classes missing etc) doesn't mean the class is needed
            }
        }
        return setterExtentions;
    }

    public void setProperty(String name, String value, boolean versioned,
                            boolean encrypted) {
        for (SetterListener listener : listeners) {
            try {
                // A failing listener is logged and does not stop the other listeners or the set
                // itself.
                listener.setProperty(name, value, versioned, encrypted);
            } catch (Exception e) {
                LOG.error("DMPEnv listener threw exception while setting property", e);
            }
        }
    }

    public void addExtension(DMPEnv env, SetterExtension extension) {
        // The listener is registered before initialize runs, so it stays registered even if
        // initialize throws.
        listeners.add(extension.getListener());
        extension.initialize(env);
    }

    public void removeAllListeners() {
        listeners.clear();
    }
}
