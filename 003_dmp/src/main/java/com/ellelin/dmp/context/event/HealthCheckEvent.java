/*
 * Component event of type health that carries a map of named health checks. The map is kept by
 * reference as given and can be replaced through the setter.
 */
package com.ellelin.dmp.context.event;

import com.ellelin.dmp.context.health.DMPHealthCheck;

import java.util.Map;

public class HealthCheckEvent extends ComponentEvent {

	public static final String EVENT_TYPE = "health";
	private Map<String, DMPHealthCheck> health;

	public HealthCheckEvent(Map<String, DMPHealthCheck> health) {
		super(EVENT_TYPE);

		this.health = health;
	}

	/**
	 * @param health
	 *            the health to set
	 */
	public void setHealth(Map<String, DMPHealthCheck> health) {
		this.health = health;
	}

	/**
	 * @return the health
	 */
	public Map<String, DMPHealthCheck> getHealth() {
		return health;
	}

}
