/*
 * Callback contract for start, error and shutdown events, plus access to an event the listener
 * kept.
 */
package com.ellelin.dmp.core.event;

public interface DMPEventListener {
	public void onDMPStartEvent(DMPStartEvent event);

	public void onDMPErrorEvent(DMPErrorEvent event);

	public void onDMPShutdownEvent(DMPShutdownEvent event);

	public DMPEvent getEvent();

}
