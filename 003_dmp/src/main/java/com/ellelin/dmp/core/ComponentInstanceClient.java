/*
 * Calls the DMP Manager REST API to fetch component instances, their component.json descriptors
 * and a component's execution context, parsing the JSON replies with one shared Jackson
 * ObjectMapper. Each URL is the DMP_MANAGER_URL environment value, read once at class load,
 * followed by a path template that getPath fills in. Execution contexts go through a static cache
 * shared by all client objects and are kept for one hour. Each one is stamped with the version
 * read from the local component.json. The endpoint and descriptor helpers make one manager call
 * through getComponentInstances for the instance list, then one getComponentInstanceDescriptor
 * call per instance.
 */
package com.ellelin.dmp.core;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.component.descriptor.DescriptorElement;
import com.ellelin.dmp.component.descriptor.EndpointDescriptor;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPUserPrincipal;
import com.ellelin.dmp.core.adm.model.ComponentEndpointInfo;
import com.ellelin.dmp.http.HttpTemplate;
import com.ellelin.dmp.manager.model.ComponentInstance;
import com.ellelin.dmp.security.log.ForgeFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentInstanceClient {

	private static final String QUERY_COMPONENT_EXECUTION_CONTEXT = "/rest/dmp/runtime/components/%s/instances/%s/executionContext?solutionId=%s";

	private static final String QUERY_COMPONENT_INSTANCES = "/rest/dmp/runtime/components/%s/instances";

	private static final String QUERY_COMPONENT_JSON = "/rest/dmp/runtime/components/%s/instances/%s/component.json";

	private static final String DMP_MANAGER_URL = DMPContext.getEnv("DMP_MANAGER_URL");

	private static final Logger LOG = LoggerFactory.getLogger(ComponentInstanceClient.class);

	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, that is one hour, added to the current time when a context is
	 * cached.
	 */
	private static final long COMPONENT_EXECUTION_CONTEXT_CACHE_DURATION_MS = 60 * 60 * 1000;

	/**
	 * Static, so every client object shares one cache, keyed by component ID only.
	 */
	private static ComponentExecutionContextCache componentExecutionContextCache = new ComponentExecutionContextCache();

	/**
	 * Returns the cached context for the component if it has not expired. Otherwise it fetches the
	 * context using the instance and solution IDs, sets the local version and caches the result.
	 * Any exception, such as a null sub-context or a failed call, gives an empty context with only
	 * the version set. That fallback is not cached, so the next call asks the manager again.
	 */
	public ComponentExecutionContext getComponentExecutionContext(ExecutionContext executionContext) {
		ComponentExecutionContext context = null;
		try {
			String componentId = executionContext.getComponentContext().getComponentId();
			context = componentExecutionContextCache.getComponentExecutionContext(componentId);

			if (context == null) {
				// The cache key ignores the solution and instance IDs, so a cached context is
				// reused for a component even when a later call carries different ones.
				String solutionId = executionContext.getComponentContext().getSolutionContext().getSolutionId();
				String instanceId = executionContext.getComponentContext().getComponentInstanceId();
				context = getComponentExecutionContext(componentId, instanceId, solutionId);
				context.setVersion(getComponentInstanceVersion());
				long expiration = System.currentTimeMillis() + COMPONENT_EXECUTION_CONTEXT_CACHE_DURATION_MS;

				componentExecutionContextCache.setComponentExecutionContext(componentId, expiration, context);
			}
		} catch (Exception e) {
			LOG.warn("Unable to determine component execution context", e);
			context = new ComponentExecutionContext();
			context.setVersion(getComponentInstanceVersion());
		}

		return context;
	}

	/**
	 * A blank reply gives an empty ComponentExecutionContext instead of null, so the caller's
	 * setVersion call cannot hit null. A reply that is not valid JSON makes readValue throw.
	 */
	public ComponentExecutionContext getComponentExecutionContext(String componentId, String instanceId, String solutionId) throws Exception {
		String path = getPath(QUERY_COMPONENT_EXECUTION_CONTEXT, componentId, instanceId, solutionId);
		DMPClient client = new DMPClient();
		String result = client.get(DMP_MANAGER_URL + path);
		LOG.debug("Returned from DMP Manager: {}", ForgeFilter.clean(result));
		ComponentExecutionContext context = null;
		if (StringUtils.isNotBlank(result)) {
			context = objectMapper.readValue(result, ComponentExecutionContext.class);
		} else {
			context = new ComponentExecutionContext();
		}
		return context;
	}

	/**
	 * Makes one ComponentEndpointInfo for each endpoint contribution of each instance whose
	 * descriptor is non-null. Each contribution is cast to EndpointDescriptor, so any other
	 * element type would throw ClassCastException.
	 */
	public List<ComponentEndpointInfo> getComponentEndpointInfos(String componentId) throws Exception {
		List<ComponentEndpointInfo> endpointInfos = new ArrayList<>();
		List<ComponentInstance> instances = getComponentInstances(componentId);

		for (ComponentInstance instance : instances) {
			ComponentDescriptor d = getComponentInstanceDescriptor(componentId, instance.getId());
			if (d != null) {
				List<DescriptorElement> contributions = d.findContributions("endpoint", null, null);
				for (DescriptorElement element : contributions) {
					EndpointDescriptor endpointDescriptor = (EndpointDescriptor) element;

					ComponentEndpointInfo endpointInfo = new ComponentEndpointInfo();
					endpointInfo.setId(instance.getId());
					endpointInfo.setComponentId(instance.getComponentId());
					endpointInfo.setType(endpointDescriptor.getType());
					if (instance.getUrl() != null) {
						endpointInfo.setUrl(instance.getUrl() + endpointDescriptor.getUrl());
					}

					endpointInfos.add(endpointInfo);
				}
			}
		}

		return endpointInfos;
	}

	/**
	 * Flattens the endpoint contributions of all instance descriptors into one list, in instance
	 * order.
	 */
	public List<EndpointDescriptor> getComponentEndpointDescriptors(String componentId) throws Exception {
		List<ComponentDescriptor> descriptors = getComponentInstanceDescriptors(componentId);
		List<EndpointDescriptor> endpoints = new ArrayList<>();
		for (ComponentDescriptor descriptor : descriptors) {
			List<DescriptorElement> contributions = descriptor.findContributions("endpoint", null, null);
			for (DescriptorElement element : contributions) {
				endpoints.add((EndpointDescriptor) element);
			}
		}
		return endpoints;
	}

	public List<ComponentDescriptor> getComponentInstanceDescriptors(String componentId) throws Exception {
		List<ComponentDescriptor> descriptors = new ArrayList<>();
		List<ComponentInstance> instances = getComponentInstances(componentId);
		for (ComponentInstance instance : instances) {
			ComponentDescriptor d = getComponentInstanceDescriptor(componentId, instance.getId());
			if (d != null) {
				descriptors.add(d);
			}
		}
		return descriptors;
	}

	/**
	 * Runs the same query as getComponentInstances, but through DMPClient and without a bearer
	 * header. A blank reply gives an immutable empty list.
	 */
	public List<ComponentInstance> getComponentInstancesUsingDMPClient(String componentId) throws Exception {
		String path = DMP_MANAGER_URL + getPath(QUERY_COMPONENT_INSTANCES, componentId);
		DMPClient client = new DMPClient();
		LOG.debug("Calling DMP Manager: {}", ForgeFilter.clean(path));
		String result = client.get(path);
		LOG.debug("Returned from DMP Manager: {}", ForgeFilter.clean(result));
		List<ComponentInstance> instances = null;
		if (StringUtils.isNotBlank(result)) {
			instances = objectMapper.readValue(result, new TypeReference<List<ComponentInstance>>() {
			});
		} else {
			instances = Collections.emptyList();
		}
		return instances;
	}

	/**
	 * Sends the current user's access token from DMPContext as a bearer token. Only status 200 is
	 * parsed. Any other status is logged and gives Collections.emptyList(), which callers cannot
	 * add to. A 200 reply with an empty body is not checked for blankness here, so readValue
	 * throws on it.
	 */
	public List<ComponentInstance> getComponentInstances(String componentId) throws Exception {
		String path = DMP_MANAGER_URL + getPath(QUERY_COMPONENT_INSTANCES, componentId);
		DMPUserPrincipal userPrincipal = DMPContext.getContext().getSecurityContext().getUserPrincipal();

		HttpGet getRequest = new HttpGet(path);
		getRequest.addHeader("Authorization", "Bearer " + userPrincipal.getAccessToken());
		HttpTemplate httpTemplate = new HttpTemplate();
		LOG.debug("Calling DMP Manager: {}", ForgeFilter.clean(path));
		RestResponse response = httpTemplate.execute(getRequest);
		if (response.getStatusCode() == 200) {
			String result = response.getEntity();
			LOG.debug("DMP Manager return entity: {}", ForgeFilter.clean(result));
			return objectMapper.readValue(result, new TypeReference<List<ComponentInstance>>() {
			});
		}
		LOG.warn("DMP Manager return status: {}", response.getStatusCode());
		return Collections.emptyList();
	}

	/**
	 * Fetches one instance's component.json; the callers above skip the null returned for a blank
	 * reply.
	 */
	public ComponentDescriptor getComponentInstanceDescriptor(String componentId, String instanceId) throws Exception {
		String path = DMP_MANAGER_URL + getPath(QUERY_COMPONENT_JSON, componentId, instanceId);

		LOG.debug("Calling DMP Manager: {}", ForgeFilter.clean(path));
		DMPClient client = new DMPClient();
		String result = client.get(path);
		LOG.debug("Returned from DMP Manager: {}", ForgeFilter.clean(result));

		// If result is empty, just return null
		if (StringUtils.isNotBlank(result)) {
			ComponentDescriptor descriptor = objectMapper.readValue(result, ComponentDescriptor.class);
			return descriptor;
		}
		return null;
	}

	/**
	 * Fills the %s slots in order, e.g. QUERY_COMPONENT_INSTANCES with "abc" gives
	 * "/rest/dmp/runtime/components/abc/instances". String.format inserts the arguments without
	 * URL encoding.
	 */
	protected String getPath(String path, Object... args) {
		String p = String.format(path, args);
		return p;
	}

	/**
	 * Reads DMP-INF/component.json under the data directory and returns its version, decoding the
	 * bytes with the platform default charset. Any failure, such as a missing file, is logged and
	 * gives null, so callers get a context with no version instead of an error.
	 */
	private static String getComponentInstanceVersion() {
		File componentJSONFile = new File(DMPContext.getDataDirectory(), "/DMP-INF/component.json");
		try (InputStream in = new FileInputStream(componentJSONFile)) {
			byte[] data = IOUtils.toByteArray(in);
			ComponentDescriptor componentDescriptor = ComponentDescriptor.fromJSON(new String(data));
			return componentDescriptor.getVersion();
		} catch (Exception e) {
			LOG.warn("Unable to read component.json file ", e);
			return null;
		}
	}
}
