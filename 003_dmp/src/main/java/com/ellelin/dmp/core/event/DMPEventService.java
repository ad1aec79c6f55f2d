/*
 * Process-wide event hub that, on first use, builds listeners from class names in the solution
 * context and then fires a start event. Each fire method creates one event from the current
 * context and hands that same object to every registered listener in registration order. Failures
 * while loading listeners are reported as error events, and a fallback ensures at least one
 * listener exists.
 */
package com.ellelin.dmp.core.event;

import com.ellelin.dmp.core.ObjectFactory;
import com.ellelin.dmp.core.SolutionContext;
import com.ellelin.dmp.core.SolutionContextHolder;
import com.ellelin.dmp.core.adm.DMPEventDbLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMPEventService {
	List<DMPEventListener> _listeners = new ArrayList<DMPEventListener>();

	static Logger _logger = LoggerFactory.getLogger(DMPEventService.class);

	/**
	 * Holder idiom: the JVM creates INSTANCE, running the constructor once, on the first
	 * getInstance call.
	 */
	private static class SingletonHolder {
		static final DMPEventService INSTANCE = new DMPEventService();
	}

	public static DMPEventService getInstance() {
		return SingletonHolder.INSTANCE;
	}

	DMPEventService() {
		addCustomListeners();
		
		// always fire the start event after setting our default listener
		// so that a first event is always generated
		fireDMPStartEvent();
		
		List<DMPEventListener> listeners = getDMPEventListeners();
		if (listeners != null && listeners.size() > 0) {
			for (DMPEventListener l : listeners) {
				_logger.debug("listener: " + l.getClass().getName());
			}
		} else {
			_logger.warn("no listener found");
		}
	}
	
	private void addCustomListeners() {
		SolutionContext solutionContext = SolutionContextHolder.getInstance();
		String[] listeners = solutionContext.getCoreEventListeners();
		if (listeners != null) {
			for (String listenerClassname : listeners) {
				try {
					DMPEventListener listener = ObjectFactory
							.createInstance(DMPEventListener.class, listenerClassname);
					this.addDMPEventListener(listener);
					
				} catch (Exception e) {
					// during configuration errors add the EventLogger if no listener is registered yet...
					if (getDMPEventListeners().size() < 1) {
						// Error events reach only the listeners added so far; adding
						// DMPEventLogger first means the error is still logged when the very first
						// class name fails.
						addDMPEventListener(new DMPEventLogger());
					}
					// ...and fire an error event
					Object[] messages = {e.getMessage()};
					DMPErrorMessage error = new DMPErrorMessage(Messages.ERROR_CONFIG, messages);
					fireDMPErrorEvent(error);
				}
			}
		}
		
		// in case we didn't define any custom listeners we define a default one
		if (getDMPEventListeners().size() < 1) {
			// Reached only when no class names are configured, since every successful load and
			// every failure leaves a listener in the list.
			addDMPEventListener(new DMPEventDbLogger());
		}
	}
	
	public void addDMPEventListener(DMPEventListener listener) {
		// Duplicates are found with equals, so the same listener is notified at most once per
		// event.
		if (_listeners.contains(listener)) {
			return;
		}
		_listeners.add(listener);
	}

	public void removeDMPEventListener(DMPEventListener listener) {
		_listeners.remove(listener);
	}

	public List<DMPEventListener> getDMPEventListeners() {
		// Returns the live list, not a copy, so changes made through it affect delivery.
		return _listeners;
	}

	public void fireDMPStartEvent() {
		DMPStartEvent event = new DMPStartEvent(SolutionContextHolder.getInstance());
		// Listeners must not add or remove listeners during delivery, because the ArrayList
		// iterator would then throw ConcurrentModificationException. An exception from one
		// listener stops delivery to the rest.
		Iterator<DMPEventListener> i = _listeners.iterator();
		while (i.hasNext()) {
			DMPEventListener listener = i.next();
			listener.onDMPStartEvent(event);
		}
	}

	public void fireDMPErrorEvent(DMPErrorMessage error) {
		DMPErrorEvent event = new DMPErrorEvent(SolutionContextHolder.getInstance(),
				error);
		Iterator<DMPEventListener> i = _listeners.iterator();
		while (i.hasNext()) {
			DMPEventListener listener = i.next();
			listener.onDMPErrorEvent(event);
		}
	}

	public void fireDMPShutdownEvent() {
		DMPShutdownEvent event = new DMPShutdownEvent(
				SolutionContextHolder.getInstance());
		Iterator<DMPEventListener> i = _listeners.iterator();
		while (i.hasNext()) {
			DMPEventListener listener = i.next();
			listener.onDMPShutdownEvent(event);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			fireDMPShutdownEvent();
		} finally {
			super.finalize();
		}
	}
}
