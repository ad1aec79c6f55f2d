package com.ellelin.dmp.core.component.eval.event;

import com.ellelin.dmp.core.ComponentExecutionContext;
import com.ellelin.dmp.core.ComponentInstanceClient;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.ObjectFactory;
import com.ellelin.dmp.core.SolutionContext;
import com.ellelin.dmp.core.SolutionContextHolder;
import com.ellelin.dmp.core.adm.EvalEventDbLogger;
import com.ellelin.dmp.core.event.DMPErrorMessage;
import com.ellelin.dmp.core.event.DMPEventService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to dispatch {@link EvalEvent} classes that define events related to evaluation.  Registered 
 * {@link EvalEventListener} implementations will be called for each event in the order they were added to this class.
 *  
 * <p>
 * To register a listener add the listener to implement the {@link EvalEventListener} and create a file 
 * called <code>META-INF</code><code>/services/com.ellelin.dmp.core.component.eval.event.EvalEventListener</code> where the 
 * contents of that file will contain a new line separated list of fully qualified listener class names.  All listeners
 * in this file will be registered with this service.
 * 
 * 
 */
public class EvalEventService 
{
    /**
     * Category logger for this service; listeners loaded through ServiceLoader are reported here
     * as they are instantiated or fail.
     */
    static final Logger logger = LoggerFactory.getLogger(EvalEventService.class);

    /**
     * Registration order is dispatch order. addEvalEventListener keeps duplicates out by equals.
     */
    List<EvalEventListener> _listeners = new ArrayList<EvalEventListener>();
    ComponentInstanceClient _componentInstanceClient = new ComponentInstanceClient();
    
    /**
     * The instance, and with it listener discovery, is built on the first getInstance call. JVM
     * class initialization makes that creation happen exactly once.
     */
    private static class SingletonHolder { 
		static final EvalEventService INSTANCE = new EvalEventService();
	 }
 
	public static EvalEventService getInstance() {
            return SingletonHolder.INSTANCE;
	}

    /**
     * ServiceLoader listeners take precedence. Listeners named in the solution context are read
     * only when discovery registered none.
     */
    EvalEventService() {
        addDynamicListeners();
        if (_listeners.size() == 0) {
            addCustomListeners();
        }       
    }        


    private void addCustomListeners() 
    {
    	logger.info("Trying to load custom listeners");
        // A configured name that cannot be instantiated is reported as a DMP config error and
        // skipped, so the remaining names are still tried.
        SolutionContext solutionContext = SolutionContextHolder.getInstance();
        String[] listeners = solutionContext.getEvalEventListeners();
        if (listeners != null) {
            for (String listenerClassname : listeners) {
                try {
                	EvalEventListener listener = ObjectFactory.createInstance(EvalEventListener.class, listenerClassname);
                    addEvalEventListener(listener);       
                } catch (Exception e) {
                    // If the failure comes before any listener is registered, EvalEventLogger is
                    // added so events still reach a log. Later names that succeed are still added
                    // after it.
                    if (getEvalEventListeners().size() < 1) {
                        addEvalEventListener(new EvalEventLogger());
                    }
        
                    DMPEventService dmpEventService = DMPEventService.getInstance();
                    Object[] messages = {e.getMessage()};
                    DMPErrorMessage error = new DMPErrorMessage(DMPErrorMessage.ERROR_CONFIG, messages);
                    dmpEventService.fireDMPErrorEvent(error);                  
                }
            }
        }
        // This guarantees at least one listener, with EvalEventDbLogger as the last fallback when
        // no configured name produced one.
        if (getEvalEventListeners().size() < 1) {
            addEvalEventListener(new EvalEventDbLogger());
        }
    }
    
    private void addDynamicListeners() {
    	// The context class loader is tried first. This class's own loader is used only if that
    	// finds no listeners, never in addition to it.
    	ClassLoader classloader = Thread.currentThread().getContextClassLoader();
        List<EvalEventListener> eventListeners = loadEventListeners(classloader);
        if (eventListeners.isEmpty()) {
            eventListeners = loadEventListeners(getClass().getClassLoader());
        }
        
        for(EvalEventListener aListener : eventListeners)
        {
     	   addEvalEventListener(aListener);
        }
    }
    
    private List<EvalEventListener> loadEventListeners(ClassLoader classLoader)
    {
    	logger.debug("Loading dynamic event listeners.");
    	ServiceLoader<EvalEventListener> loader =  ServiceLoader.load(EvalEventListener.class, classLoader);
        Iterator<EvalEventListener> iterator = loader.iterator();
        List<EvalEventListener> listeners = new ArrayList<EvalEventListener>(); 

        while (iterator.hasNext()) {
            // We need to wrap loading and instantiation inside a try/catch block
            // to handle NoClassDefFoundError (in instantiation) and ServiceConfigurationError 
            // (load) issues. Otherwise, failure to load/instantiate a plugin 
            // will skip the rest of services that are in queue.
            try{

                EvalEventListener listener =  iterator.next();
                listeners.add(listener);
                logger.debug("Instantiated " + listener.getClass().getName() + " successfully!");
            }
            catch(Throwable t){
                logger.error("Error loading a listener ", t);
            }
        }
        return listeners;
    }
        	   

    /**
	 * Adds an EvalEventListener.  If an EvalEventListener is added more than once it will only be registered
	 * once.
	 * 
	 * @param listener to add to this service.
	 */
    public void addEvalEventListener(EvalEventListener listener) {
        // The check uses equals, so two distinct instances that compare equal count as one
        // listener.
        if (_listeners.contains(listener)) return;
        _listeners.add(listener);
    }

	/**
	 * Removes an EvalEventListener.
	 * 
	 * @param listener to remove from this service.
	 */
    public void removeEvalEventListener(EvalEventListener listener) {
        _listeners.remove(listener);
    }

	/**
	 * Gets the list of EvalEventListener.
	 * 
	 * @return List<EvalEventListener> - a list of registered EvalEventListener.
	 */
    public List<EvalEventListener> getEvalEventListeners() {
        // This is the live list, not a copy; changes made through it affect later dispatches.
        return _listeners;
    }

	/**
	 * Set the list of EvalEventListener.
	 * 
	 * @param listeners a list of EvalEventListener.
	 */
    public void setEvalEventListener(List<EvalEventListener> listeners) {
        // The list is used as given, without the duplicate check of addEvalEventListener.
        _listeners = listeners;
    }

	/**
	 * Dispatches an {@link EvalEvent} event to all registered EvalEventListener.
	 * 
	 * @param executionContext {@link ExecutionContext} to include with the 
	 * {@link EvalEvent}.
	 */
	public void fireEvalEvent(ExecutionContext executionContext) {
		// The component execution context is stored on the caller's ExecutionContext before the
		// event wraps it, so listeners read it from there. Listeners run in order on the calling
		// thread, and an exception from one propagates and skips the rest.
		executionContext.setComponentExecutionContext(getComponentExecutionContext(executionContext));
        EvalEvent event = new EvalEvent(executionContext);
        Iterator<EvalEventListener> i = _listeners.iterator();
		while (i.hasNext()) {
			EvalEventListener listener = i.next();
			listener.onEvalEvent(event);
		}
	}
	
	/**
	 * Dispatches an {@link EvalStartEvent} event to all registered EvalEventListener.
	 * 
	 * @param executionContext {@link ExecutionContext} to include with the 
	 * {@link EvalStartEvent}.
	 */
	public void fireEvalStartEvent(ExecutionContext executionContext) {
		// The steps match fireEvalEvent: the context is enriched first, then each listener's
		// onEvalStartEvent runs in order.
		executionContext.setComponentExecutionContext(getComponentExecutionContext(executionContext));
        EvalStartEvent event = new EvalStartEvent(executionContext);
        Iterator<EvalEventListener> i = _listeners.iterator();
		while (i.hasNext()) {
			EvalEventListener listener = i.next();
			listener.onEvalStartEvent(event);
		}
	}
	
	/**
	 * Dispatches an {@link EvalErrorEvent} event to all registered EvalEventListener.
	 * 
	 * @param executionContext {@link ExecutionContext} to include with the 
	 * {@link EvalErrorEvent}.
	 * @param error contains the details of the error.
	 */
	public void fireEvalErrorEvent(ExecutionContext executionContext, EvalErrorMessage error) {
		// The steps match fireEvalEvent; the error message travels inside the event alongside the
		// enriched context.
		executionContext.setComponentExecutionContext(getComponentExecutionContext(executionContext));
        EvalErrorEvent event = new EvalErrorEvent(executionContext, error);
        Iterator<EvalEventListener> i = _listeners.iterator();
		while (i.hasNext()) {
			EvalEventListener listener = i.next();
			listener.onEvalErrorEvent(event);
		}
	}

	/**
	 * Dispatches an {@link EvalEndEvent} event to all registered EvalEventListener.
	 * 
	 * @param executionContext {@link ExecutionContext} to include with the 
	 * {@link EvalEndEvent}.
	 */
	public void fireEvalEndEvent(ExecutionContext executionContext) {
		// The steps match fireEvalEvent, calling onEvalEndEvent on each listener in registration
		// order.
		executionContext.setComponentExecutionContext(getComponentExecutionContext(executionContext));
        EvalEndEvent event = new EvalEndEvent(executionContext);
        Iterator<EvalEventListener> i = _listeners.iterator();
		while (i.hasNext()) {
			EvalEventListener listener = i.next();
			listener.onEvalEndEvent(event);
		}
	}
	
	/**
	 * Errors from one listener's shutdown are swallowed so every remaining listener still gets its
	 * shutdown call.
	 */
	public void shutdown() {
		Iterator<EvalEventListener> i = _listeners.iterator();
		while (i.hasNext()) {
			EvalEventListener listener = i.next();
			try {
				listener.shutdown();
			} catch (Throwable e) {
				// ignore
			}
		}
	}
	
	private ComponentExecutionContext getComponentExecutionContext(ExecutionContext executionContext) {
		return _componentInstanceClient.getComponentExecutionContext(executionContext);
	}
}
