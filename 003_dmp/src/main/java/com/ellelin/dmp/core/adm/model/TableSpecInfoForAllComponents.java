/*
 * Carries, for a set of components, a map from table name to endpoint info and a list of endpoints
 * that lack table specifications, and turns that list into one readable message. The map is
 * exposed under the property name tableNamesForEndpoints.
 */
package com.ellelin.dmp.core.adm.model;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TableSpecInfoForAllComponents {

	private Map<String, ComponentEndpointInfo> tableNameToOtherComponentEndpointInfoMap;

	private List<ComponentEndpointInfo> endpointsMissingTablespecs;

	public Map<String, ComponentEndpointInfo> getTableNamesForEndpoints() {
		return tableNameToOtherComponentEndpointInfoMap;
	}

	public void setTableNamesForEndpoints(Map<String, ComponentEndpointInfo> value) {
		this.tableNameToOtherComponentEndpointInfoMap = value;
	}

	public List<ComponentEndpointInfo> getEndpointsMissingTablespecs() {
		return endpointsMissingTablespecs;
	}

	public void setEndpointsMissingTablespecs(List<ComponentEndpointInfo> value) {
		this.endpointsMissingTablespecs = value;
	}

	/**
	 * Returns null for a null or empty list. Otherwise it returns one "componentId: …,
	 * namespaceId: …, operationName: …" segment per endpoint, joined by "; ", so two endpoints
	 * give two segments separated by a single "; ".
	 */
	public String generateMissingTablespecsInfo() {
		if (endpointsMissingTablespecs == null || endpointsMissingTablespecs.isEmpty()) {
			return null;
		} else {
			String retValue = endpointsMissingTablespecs.stream()
					.map(componentEndpointInfo -> String.format(
							"componentId: %s, namespaceId: %s, operationName: %s",
							componentEndpointInfo.getComponentId(),
							componentEndpointInfo.getNamespaceId(),
							componentEndpointInfo.getOperationName()))
					.collect(Collectors.joining("; "));
			return retValue;
		}
	}
}
