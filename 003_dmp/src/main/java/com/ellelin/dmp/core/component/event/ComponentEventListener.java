package com.ellelin.dmp.core.component.event;

/**
 * This interface is responsible for receiving any {@link ComponentEvent} events and processing them.  These 
 * listeners should be registered with the {@link ComponentEventService} in order for the events to be routed
 * properly.
 * 
 * 
 */
public interface ComponentEventListener
{
	/**
	 * This method is fired when a Component has started within the Data Management Platform.
	 * 
	 * @param event {@link ComponentStartEvent} that defines when a Component has started.
	 */
	public void onComponentStartEvent(ComponentStartEvent event);
	

	/**
	 * This method is fired when a Component has had an error occur within the Data Management Platform.
	 * 
	 * @param event {@link ComponentErrorEvent} that defines an error that occurred.
	 */
	public void onComponentErrorEvent(ComponentErrorEvent event);
	
	/**
	 * This method is fired when a Component has shutdown.
	 * 
	 * @param event {@link ComponentShutdownEvent} that defines when a Component has shutdown.
	 */
	public void onComponentShutdownEvent(ComponentShutdownEvent event);
	
    /**
     * This method is fired when a Component emits a custom event within the Data Management Platform
     * 
     * @param event {@link ComponentEvent} that defines when a Component has data to emit to its listener(s).
     */
    public void postEvent(Object event);
	
	
	/**
	 * This method returns the event in use by this listener.
	 * This can be used to provide additional details about the event.
	 * 
	 * @return {@link ComponentEvent} - the current event in use by this listener.
	 */
	public ComponentEvent getEvent();

	/**
	 * This method is fired when a Component emits a custom event within the Data Management Platform
	 * 
	 * @param event {@link ComponentEvent} that defines when a Component has data to emit to its listener(s).
	 */
	public void postEvent(Object event, String type, String sessionId);
}
