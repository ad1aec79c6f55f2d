package com.ellelin.dmp.context;

import com.ellelin.dmp.component.descriptor.ComponentDeploymentDescriptor;
import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.manager.model.ComponentContainerServiceRequest;

import java.util.Map;

/**
 * ContainerRequestHandler is an interface to add dmp container apis.
 */
public interface ContainerRequestHandler {

	/**
	 * Creates or updates the container.
	 *
	 * @param instanceId
	 * @param serviceRequest
	 * @return
	 * @throws DMPException
	 */
	public default ComponentDeploymentDescriptor createOrUpdateContainer(String instanceId,
			ComponentContainerServiceRequest serviceRequest) throws DMPException {
		// do nothing.
		return null;
	}

	/**
	 * Get Container
	 * 
	 * @param instanceId
	 * @return
	 * @throws DMPException
	 */
	public default ComponentDeploymentDescriptor getContainer(String instanceId) throws DMPException {
		// do nothing.
		return null;
	}

	/**
	 * Deletes all dmp managed resources of the container.
	 *
	 * @param instanceId
	 * @return
	 * @throws DMPException
	 */
	public default boolean deleteContainer(String instanceId) throws DMPException {
		// do nothing.
		return false;
	}
	
	
	/**
	 * Returns Container variables (Note: Do not return secure information.)
	 *
	 * @param instanceId
	 * @return
	 * @throws DMPException
	 */

	public default Map<String, Object> loadContainerEnv(String instanceId) throws DMPException {
		// do nothing.
		return null;
	}

}
