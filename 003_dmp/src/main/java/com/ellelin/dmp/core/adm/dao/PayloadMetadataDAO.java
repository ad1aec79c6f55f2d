/*
 * Stores a payload together with its component id, instance id and evaluation event, and retrieves
 * payload metadata lists either by component and instance or by instance alone.
 */
package com.ellelin.dmp.core.adm.dao;

import com.ellelin.dmp.core.adm.model.PayloadMetadataList;
import com.ellelin.dmp.core.component.eval.event.EvalEvent;

import java.util.List;

public interface PayloadMetadataDAO {
	void save(String componentId, String instanceId, String payload, EvalEvent event);
	List<PayloadMetadataList> findPayloadMetadataForComponent( String componentId, String instanceId );
	List<PayloadMetadataList> findPayloadMetadataForInstance( String instanceId );
}
