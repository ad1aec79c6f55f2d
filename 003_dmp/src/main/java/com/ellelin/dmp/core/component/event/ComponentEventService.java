package com.ellelin.dmp.core.component.event;

import com.ellelin.dmp.core.ComponentContext;
import com.ellelin.dmp.core.ObjectFactory;
import com.ellelin.dmp.core.SolutionContext;
import com.ellelin.dmp.core.SolutionContextHolder;
import com.ellelin.dmp.core.adm.ComponentEventDbLogger;
import com.ellelin.dmp.core.event.DMPErrorMessage;
import com.ellelin.dmp.core.event.DMPEventService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to dispatch {@link ComponentEvent} classes that define events related to the processing of a 
 * Component. Registered {@link ComponentEventListener} implementations will be called for each event in the order 
 * they were added to this class.
 * 
 * 
 */
public class ComponentEventService {
	/**
	 * Registration order is dispatch order. addComponentEventListener keeps duplicates out by
	 * equals.
	 */
	List<ComponentEventListener> _listeners = new ArrayList<ComponentEventListener>();
    
    /**
     * The instance is built on the first getInstance call, and JVM class initialization makes that
     * happen once.
     */
    private static class SingletonHolder { 
		static final ComponentEventService INSTANCE = new ComponentEventService();
	 }
 
	public static ComponentEventService getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	ComponentEventService() {
		// Only listeners named in the solution context are registered; there is no ServiceLoader
		// discovery here. DMPEventService is then initialized so its singleton exists before any
		// component event fires.
		addCustomListeners();
		DMPEventService.getInstance();
	}
	
    private void addCustomListeners() {
        SolutionContext solutionContext = SolutionContextHolder.getInstance();
        String[] listeners = solutionContext.getComponentEventListeners();
        if (listeners != null) {
            for (String listenerClassname : listeners) {
                // A name that cannot be instantiated is reported as a DMP config error and
                // skipped, so the remaining names are still tried.
                try {
                	ComponentEventListener listener = ObjectFactory.createInstance(ComponentEventListener.class, listenerClassname);
                    addComponentEventListener(listener);       
                } catch (Exception e) {
                    // If the failure comes before any listener is registered, ComponentEventLogger
                    // is added so events still reach a log. Later names that succeed are still
                    // added after it.
                    if (getComponentEventListeners().size() < 1) {
                        addComponentEventListener(new ComponentEventLogger());
                    }
        
                    DMPEventService dmpEventService = DMPEventService.getInstance();
                    Object[] messages = {e.getMessage()};
                    DMPErrorMessage error = new DMPErrorMessage(DMPErrorMessage.ERROR_CONFIG, messages);
                    dmpEventService.fireDMPErrorEvent(error);                  
                }
            }
        }
        // This guarantees at least one listener, with ComponentEventDbLogger as the fallback when
        // the configuration yielded none.
        if (getComponentEventListeners().size() < 1) {
            addComponentEventListener(new ComponentEventDbLogger());
        }
    }

    /**
     * Adds an ComponentEventListener. If a ComponentEventListener is added more than once it will only be registered once.
     * 
     * @param listener to add to this service.
     */
	public void addComponentEventListener(ComponentEventListener listener) {
		// The check uses equals, so distinct instances that compare equal count as one listener.
		if (_listeners.contains(listener)) {
			return;
		}
		_listeners.add(listener);
	}

    /**
     * Removes a ComponentEventListener.
     * 
     * @param listener to remove from this service.
     */
	public void removeComponentEventListener(ComponentEventListener listener) {
		_listeners.remove(listener);
	}

    /**
     * Gets the list of ComponentEventListener.
     * 
     * @return List<ComponentEventListener> - a list of registered ComponentEventListener.
     */
	public List<ComponentEventListener> getComponentEventListeners() {
		// This is the live list, not a copy; changes made through it affect later dispatches.
		return _listeners;
	}

    /**
     * Set the list of ComponentEventListener.
     * 
     * @param listeners a list of ComponentEventListener.
     */
	public void setComponentEventListener(List<ComponentEventListener> listeners) {
		// The list is used as given, without the duplicate check of addComponentEventListener.
		_listeners = listeners;
	}
	
	/**
     * Dispatches a {@link ComponentStartEvent} event to all registered ComponentEventListener.
     * 
     * @param componentContext {@link ComponentContext} to include with the {@link ComponentStartEvent}.
     */
	public void fireComponentStartEvent(ComponentContext componentContext) {
		// Listeners run in order on the calling thread; an exception from one propagates and skips
		// the rest.
		ComponentStartEvent event = new ComponentStartEvent(componentContext);
        Iterator<ComponentEventListener> i = _listeners.iterator();
		while (i.hasNext()) {
			ComponentEventListener listener = i.next();
			listener.onComponentStartEvent(event);
		}
	}

	/**
     * Dispatches a {@link ComponentErrorEvent} event to all registered ComponentEventListener.
     * 
     * @param componentContext {@link ComponentContext} to include with the {@link ComponentErrorEvent}.
	 * @param error contains the details of the error.
     */
	public void fireComponentErrorEvent(ComponentContext componentContext, ComponentErrorMessage error) {
		// The same ordering applies. The error message is carried inside the event, so every
		// listener receives the same instance.
		ComponentErrorEvent event = new ComponentErrorEvent(componentContext, error);
        Iterator<ComponentEventListener> i = _listeners.iterator();
		while (i.hasNext()) {
			ComponentEventListener listener = i.next();
			listener.onComponentErrorEvent(event);
		}
	}

	/**
     * Dispatches a {@link ComponentShutdownEvent} event to all registered ComponentEventListener.
     * 
     * @param componentContext {@link ComponentContext} to include with the {@link ComponentShutdownEvent}.
     */
	public void fireComponentShutdownEvent(ComponentContext componentContext) {
		ComponentShutdownEvent event = new ComponentShutdownEvent(componentContext);
        Iterator<ComponentEventListener> i = _listeners.iterator();
		while (i.hasNext()) {
			ComponentEventListener listener = i.next();
			listener.onComponentShutdownEvent(event);
		}
	}
}
