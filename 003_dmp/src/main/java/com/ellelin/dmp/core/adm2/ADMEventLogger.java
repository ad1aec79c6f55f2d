/*
 * Collects evaluation and custom events for the current thread in DMPContext attributes, then
 * turns them into a single ComponentEvent on commit. logEvent sends eval event names to a
 * component-event store and every other name to a custom-event store. Both stores are
 * LinkedHashMaps keyed by event type, held under an attribute name that ends in the thread id.
 * commit removes the start and end entries, merges them, attaches the custom events and an S3
 * bucket location, and returns the event's string form, then clears both stores. The bucket
 * location comes from the solution's ADMData service for the environment and is cached per
 * solution and environment.
 */
package com.ellelin.dmp.core.adm2;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.context.ComponentContext;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.SolutionClient;
import com.ellelin.dmp.core.adm2.exception.ADMException;
import com.ellelin.dmp.core.adm2.model.event.ComponentEvent;
import com.ellelin.dmp.core.adm2.model.event.ComponentEventPayload;
import com.ellelin.dmp.core.adm2.model.event.CustomEventPayload;
import com.ellelin.dmp.core.adm2.model.event.DMPEventInfo;
import com.ellelin.dmp.core.component.eval.event.EvalEndEvent;
import com.ellelin.dmp.core.component.eval.event.EvalEvent;
import com.ellelin.dmp.core.component.eval.event.EvalStartEvent;
import com.ellelin.dmp.core.event.EventName;
import com.ellelin.dmp.manager.model.ServiceInstance;
import com.ellelin.dmp.security.log.ForgeFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances share only the static fields; the bucket location cache belongs to each instance, so
 * every caller of getInstance shares one cache.
 */
public class ADMEventLogger {
	
    static final Logger LOG = LoggerFactory.getLogger(ADMEventLogger.class);
    /**
     * The current thread id is appended to these prefixes, so each thread gets its own store
     * attribute, e.g. "ADMComponentEventStore42" for thread 42.
     */
    private static final String ADM_COMPONENT_EVENT_STORE_KEY = "ADMComponentEventStore";
    private static final String ADM_CUSTOM_EVENT_STORE_KEY = "ADMCustomEventStore";
    private static final String S3N_SCHEME = "s3n://";
    private static final String BUCKET_NAME = "bucketName";
    private static final String RESOURCE_FOLDER = "resourceFolder";
    private static final String RESOURCE_KEY = "resource";
    /**
     * Matched case-insensitively against ServiceInstance.getServiceId() in locateADMDataService.
     */
    private static final String ADM_DATA_SECTION = "ADMData";

    /**
     * Class initialisation runs once, on the first getInstance call, so all callers get the same
     * instance without explicit locking.
     */
    private static class SingletonHolder {
        static final ADMEventLogger INSTANCE = new ADMEventLogger();
    }

    public static ADMEventLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    ADMEventLogger() {
    }

    /**
     * Names routed to the component store; any other name goes to the custom store. EVAL_ERROR
     * payloads are stored here but commit only pulls start and end, so they are discarded when the
     * stores are cleared.
     */
    private static List<String> EVAL_EVENTS = new ArrayList<String>() {
		private static final long serialVersionUID = 151643880266556462L;

			{
        add(EventName.EVAL_START.getName());
        add(EventName.EVAL_END.getName());
        add(EventName.EVAL_ERROR.getName());
    }};

    static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * For eval names, data must be an EvalEvent (converted first) or a ComponentEvent (stored as
     * is); anything else throws IllegalArgumentException, and null data fails on getClass with a
     * NullPointerException. For custom events the payload type is set on every call, so the last
     * dataType logged for a name wins.
     */
    public void logEvent(String eventType, String executionType, String dataType, Object data) {
        LOG.debug("Logging event for {} ", eventType);
        if (EVAL_EVENTS.contains(eventType)) {
            ComponentEventPayload eventList = getComponentEventList(eventType);

            if (data instanceof EvalEvent) {
                ComponentEvent componentEvent = convertToComponentEvent((EvalEvent) data, executionType, dataType);
                eventList.addData(componentEvent);
            } else if (data instanceof ComponentEvent) {
                eventList.addData(data);
            } else {
                throw new IllegalArgumentException("Unexpected data type " + data.getClass().getName());
            }
        } else {
            CustomEventPayload eventList = getCustomEventList(eventType);
            eventList.addData(data);
            eventList.setType(dataType);
        }
    }

    /**
     * Returns null when neither a start nor an end event was logged on this thread since the last
     * commit.
     */
    public String commit() {
        LOG.debug("Commiting events");

        String jsonString = null;
        ComponentEvent componentEvent = createComponentEventFromEventStore();

        if (componentEvent != null) {
            reformatComponentEventInputOutput(componentEvent);
            jsonString = componentEvent.toString();
            LOG.debug("Final component event: " + jsonString);

        }

        // Runs whether or not an event was built, so the next invocation on this thread starts
        // with empty stores.
        clearEventStores();

        return jsonString;
    }

    /**
     * Synchronized on the singleton; creates the payload lazily, so repeated calls with the same
     * type return the same payload object.
     */
    public synchronized ComponentEventPayload getComponentEventList(String eventType) {
        Map<String, ComponentEventPayload> eventStore = getComponentEventStore();

        ComponentEventPayload eventList = eventStore.get(eventType);

        if (eventList == null) {
            eventList = new ComponentEventPayload(eventType, null);
            eventStore.put(eventType, eventList);
        }

        return eventList;
    }

    public synchronized CustomEventPayload getCustomEventList(String eventType) {
        Map<String, CustomEventPayload> eventStore = getCustomEventStore();

        CustomEventPayload eventList = eventStore.get(eventType);

        if (eventList == null) {
            eventList = new CustomEventPayload(eventType, null);
            eventStore.put(eventType, eventList);
        }

        return eventList;
    }

    /**
     * Unchecked cast of the context attribute; the insertion-ordered map keeps the events in the
     * order they were first logged.
     */
    private synchronized Map<String, ComponentEventPayload> getComponentEventStore() {
        DMPContext context = getDMPContext();

        String cacheKey = ADM_COMPONENT_EVENT_STORE_KEY + Thread.currentThread().getId();
        Map<String, ComponentEventPayload> eventStore = (Map<String, ComponentEventPayload>) context.getAttribute(cacheKey);

        if (eventStore == null) {
            LOG.debug("Creating new event store, with cache key = " + cacheKey);
            eventStore = new LinkedHashMap<String, ComponentEventPayload>();
            context.setAttribute(cacheKey, eventStore);
        }

        return eventStore;
    }

    private synchronized Map<String, CustomEventPayload> getCustomEventStore() {
        DMPContext context = getDMPContext();

        String cacheKey = ADM_CUSTOM_EVENT_STORE_KEY + Thread.currentThread().getId();
        Map<String, CustomEventPayload> eventStore = (Map<String, CustomEventPayload>) context.getAttribute(cacheKey);

        if (eventStore == null) {
            LOG.debug("Creating new *custom* event store, with cache key = " + cacheKey);
            eventStore = new LinkedHashMap<String, CustomEventPayload>();
            context.setAttribute(cacheKey, eventStore);
        }

        return eventStore;
    }

    private void clearEventStores() {
        clearComponentEventStore();
        clearCustomEventStore();
    }

    /**
     * The attribute is set to null rather than removed; the next getComponentEventStore call sees
     * null and creates a fresh map.
     */
    private void clearComponentEventStore() {
        DMPContext context = getDMPContext();

        String cacheKey = ADM_COMPONENT_EVENT_STORE_KEY + Thread.currentThread().getId();
        Object eventStore = context.getAttribute(cacheKey);

        if (eventStore != null) {
            context.setAttribute(cacheKey, null);
        }
    }

    private void clearCustomEventStore() {
        DMPContext context = getDMPContext();

        String cacheKey = ADM_CUSTOM_EVENT_STORE_KEY + Thread.currentThread().getId();
        Object eventStore = context.getAttribute(cacheKey);

        if (eventStore != null) {
            context.setAttribute(cacheKey, null);
        }
    }

    /* createComponentEventFromEventStore - builds one component event per invocation
    1. pull the EvalStartEvent and merge it to the EvalEndEvent obj's value
    2. attach the custom events
    3. attach the S3 bucket location
     */
    private ComponentEvent createComponentEventFromEventStore() {
        ComponentEvent endEvent;
        // Both entries are removed from the store here, so neither is left behind when merging;
        // only the custom store is read in place afterwards.
        ComponentEvent startEvent = removeEvalStartEvent();
        endEvent = removeEvalEndEvent();
        endEvent = merge(startEvent, endEvent);
        if (endEvent != null) {
            // Attached before commit clears the stores, so custom events logged on this thread
            // since the last commit are included.
            endEvent.setCustomEvents(getCustomEventStore());
            // A failed lookup is only logged: the event is still returned, just without a bucket
            // location.
            try {
                final String env = DMPContext.getDmpEnvironment();
                endEvent.setBucketLocation(getBucketLocation(env));
            } catch (Exception e) {
                LOG.error("Error while determining the bucket location", e);
            }
        }
        return endEvent;
    }

    /**
     * When only one event exists, it is returned unchanged. When both exist, the end event keeps
     * its own end timestamp and output, and takes the start's start timestamp, input class name
     * and inputs. Example: a start at T1 and an end at T2 give a merged event running from T1 to
     * T2.
     */
    private ComponentEvent merge(ComponentEvent startEvent, ComponentEvent endEvent) {
        if (endEvent == null) {
            return startEvent;
        } else if (startEvent == null) {
            return endEvent;
        } else {
            if (endEvent.getDmp() != null && startEvent.getDmp() != null) {
                endEvent.getDmp().setStartTimestamp(startEvent.getDmp().getStartTimestamp());
                endEvent.getDmp().setInputClassName(startEvent.getDmp().getInputClassName());
            }
            endEvent.setInputs(startEvent.getInputs());
            return endEvent;
        }
    }

    private void reformatComponentEventInputOutput(ComponentEvent componentEvent) {
        if (componentEvent.getInput() != null && componentEvent.getInput() instanceof String) {

        }

        if (componentEvent.getOutput() != null && componentEvent.getOutput() instanceof String) {

        }
    }


    /**
     * Removes the start entry from this thread's component store and returns its ComponentEvent,
     * or null.
     */
    private ComponentEvent removeEvalStartEvent() {
        return removeComponentEvent(EventName.EVAL_START.getName());
    }

    private ComponentEvent removeEvalEndEvent() {
        return removeComponentEvent(EventName.EVAL_END.getName());
    }

    /* removeComponentEvent - helper removal method for removing raw event evaluations (Start & End)
    */
    private ComponentEvent removeComponentEvent(String eventType) {
        // A payload whose data is not a ComponentEvent is still removed, but null is returned for
        // it.
        Map<String, ComponentEventPayload> eventStore = getComponentEventStore();
        ComponentEventPayload eventPayload = eventStore.remove(eventType);

        if (eventPayload != null) {
            Object data = eventPayload.getData();
            if (data instanceof ComponentEvent) {
                return (ComponentEvent) data;
            }
        }

        return null;
    }

    /* convertToComponentEvent - builds a component event with its DMP event info from an eval event
    */
    private ComponentEvent convertToComponentEvent(EvalEvent event, String executionType, String dataType) {
        ComponentEvent componentEvent = new ComponentEvent();
        ExecutionContext execContext = event.getExecutionContext();

        DMPEventInfo dmpEventInfo = new DMPEventInfo();
        componentEvent.setDmp(dmpEventInfo);

        // Start events fill in the input and end events the output; any other EvalEvent subclass
        // sets neither.
        if (event instanceof EvalStartEvent) {
            componentEvent.setInput(execContext.getPayload(), dataType);
            dmpEventInfo.setInputClassName(dataType);
        } else if (event instanceof EvalEndEvent) {
            componentEvent.setOutput(execContext.getPayload(), dataType);
            dmpEventInfo.setOutputClassName(dataType);
        }

        String env = execContext.getComponentContext().getDmpEnvironment();
        // A null environment is stored as an empty string.
        dmpEventInfo.setEnv(env != null ? env : "");
        dmpEventInfo.setTenantId(execContext.getComponentContext().getSolutionContext().getTenantContext().getTenantId());
        dmpEventInfo.setOrganizationId(execContext.getComponentContext().getSolutionContext().getTenantContext().getOrganizationId());
        dmpEventInfo.setSolutionId(execContext.getComponentContext().getSolutionContext().getSolutionId());
        dmpEventInfo.setComponentId(execContext.getComponentContext().getComponentId());
        dmpEventInfo.setComponentInstanceId(execContext.getComponentContext().getComponentInstanceId());
        dmpEventInfo.setComponentPrototypeId(execContext.getComponentContext().getComponentPrototypeId());
        dmpEventInfo.setInvocationId(execContext.getComponentRequestId());
        dmpEventInfo.setSolutionRequestId(execContext.getSolutionRequestId());
        dmpEventInfo.setUserId(execContext.getUserId());

        // Both timestamps take this event's request time; merge later replaces the end event's
        // start timestamp with the start event's.
        dmpEventInfo.setStartTimestamp(event.getRequestTime());
        dmpEventInfo.setEndTimestamp(event.getRequestTime());
        dmpEventInfo.setComponentEvalEventId(event.getEventId());
        dmpEventInfo.setServiceTypeCd(execContext.getComponentContext().getServiceType());
        dmpEventInfo.setServerId(execContext.getComponentContext().getSolutionContext().getMachineId());

        // Start and end names are both reported as "Invocation"; any other name is kept unchanged.
        final String eventType = !(event.getEventName().equals(EventName.EVAL_START.getName()) || 
                event.getEventName().equals(EventName.EVAL_END.getName())) ? event.getEventName() : "Invocation";
        dmpEventInfo.setComponentEvalEventType(eventType);
        dmpEventInfo.setExecutionType(executionType);
        
        // Version and display names are filled in only when a component execution context is
        // present; otherwise they stay unset.
        if (execContext.getComponentExecutionContext() != null) {
        	dmpEventInfo.setVersionId(execContext.getComponentExecutionContext().getVersion());
            dmpEventInfo.setSolutionName(execContext.getComponentExecutionContext().getSolutionName());
            dmpEventInfo.setComponentName(execContext.getComponentExecutionContext().getComponentName());
            dmpEventInfo.setComponentPrototypeName(execContext.getComponentExecutionContext().getComponentPrototypeName());
        }
        
        dmpEventInfo.setOperationName(execContext.getComponentContext().getSoapOperationName());
        dmpEventInfo.setRequestUrl(execContext.getComponentContext().getRequestURI());
        dmpEventInfo.setNamespaceId(execContext.getComponentContext().getNamespaceId());

        return componentEvent;
    }

    private DMPContext getDMPContext() {
        DMPContext dmpContext = DMPContext.getContext();
        // Calls getComponentContext() on every store access just to log its hash code, so a
        // context without a component context fails here.
        LOG.debug("ComponentContext.hashcode: {}", dmpContext.getComponentContext().hashCode());
        return dmpContext;
    }

    /**
     * Never evicted; keys look like "<solutionUUID>.<env>", e.g. "abc.prod".
     */
    private Map<String, String> s3BucketLocationCache = new HashMap<>();

    protected String getBucketLocation(@Nonnull final String env) throws ADMException {
        String bucketLocation;
        ComponentContext componentContext = DMPContext.getContext().getComponentContext();

        final String solutionID = componentContext.getSolutionUUID();
        final String cacheKey = solutionID + "." + env;

        bucketLocation = s3BucketLocationCache.get(cacheKey);
        LOG.debug("DEBUG: Found this S3 bucket location '{}' for solution '{}' & env '{}' ", bucketLocation, solutionID, env);

        if (bucketLocation != null) {
            return bucketLocation;
        } else {
            final ServiceInstance serviceInstance;
            try {
                serviceInstance = locateADMDataService(componentContext, solutionID, env);

                final StringBuilder result = new StringBuilder(S3N_SCHEME);
                final Map<String, Object> resourceOptions = (Map<String, Object>) serviceInstance.getOptions().get(RESOURCE_KEY);
                // Without a resource options map nothing is cached, and control falls through to
                // the "could not be determined" exception.
                if (resourceOptions != null) {
                    result.append(resourceOptions.get(BUCKET_NAME))
                            .append("/");
                    result.append(resourceOptions.get(RESOURCE_FOLDER));

                    bucketLocation = result.toString();
                    LOG.debug("Bucket Location " + ForgeFilter.clean(bucketLocation));
                    s3BucketLocationCache.put(cacheKey, bucketLocation);

                    return bucketLocation;
                }
            } catch (DMPException e) {
                throw new ADMException("locateADMDataService threw an exception", e);
            }
        }

        throw new ADMException("S3 Bucket Location could not be determined");
    }

    /**
     * Makes a new SolutionClient on each call and searches the solution's services in iteration
     * order, returning the first one whose env and service id both match, ignoring case. A null
     * env never matches, so it always ends in the IllegalStateException.
     */
    protected ServiceInstance locateADMDataService(ComponentContext componentContext, String solutionID, String env) throws DMPException {
        ServiceInstance serviceInstance;
        SolutionClient solutionClient = new SolutionClient();
        final Collection<ServiceInstance> services = solutionClient.getSolutionServices(solutionID);
        Iterator<ServiceInstance> serviceInstancesIterator = services.iterator();

        while (serviceInstancesIterator.hasNext()) {
            serviceInstance = serviceInstancesIterator.next();

            LOG.debug("target ENV = {} & ServiceInstance.env = {} & ServiceInstance.Id = {} ", env, serviceInstance.getEnv(), serviceInstance.getServiceId());
            if (env != null && env.equalsIgnoreCase(serviceInstance.getEnv()) && (ADM_DATA_SECTION).equalsIgnoreCase(serviceInstance.getServiceId())) {
                LOG.debug("found serviceInstance = " + serviceInstance);
                return serviceInstance;
            }
        }

        LOG.error("Unable to find ADMData service for solution '{}' & env '{}' ", ForgeFilter.clean(solutionID), ForgeFilter.clean(env));

        throw new IllegalStateException("Unable to find ADMData service for solution " + ForgeFilter.clean(solutionID) + "  & env " + ForgeFilter.clean(env));
    }
}
