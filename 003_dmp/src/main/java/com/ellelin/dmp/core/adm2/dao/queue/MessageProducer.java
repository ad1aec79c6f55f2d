/*
 * Generic producer: it is configured from a map, publishes keyed events of type T, and is then
 * shut down.
 */
package com.ellelin.dmp.core.adm2.dao.queue;

import java.util.Map;

public interface MessageProducer<T> {

	public void init(Map<String, Object> config);

	public void publish(String key, T event);

	public void shutdown();
}
