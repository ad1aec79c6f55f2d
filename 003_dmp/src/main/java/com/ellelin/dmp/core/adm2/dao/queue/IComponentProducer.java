/*
 * Component-event producer that adds list publishing to the inherited keyed single publish.
 */
package com.ellelin.dmp.core.adm2.dao.queue;

import com.ellelin.dmp.core.adm2.model.event.ComponentEvent;

import java.util.List;

public interface IComponentProducer<T> extends MessageProducer<T> {

	public void publish(List<ComponentEvent> events);

}
