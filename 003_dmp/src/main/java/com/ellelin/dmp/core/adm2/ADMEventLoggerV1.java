/*
 * Collects evaluation events for one component invocation in a map stored as an attribute of the
 * current DMPContext, then turns them into a single JSON-ready ComponentEventV1. Callers log
 * events through logEvent, which files each one under its event type. EvalEvent instances are
 * converted into ComponentEventV1 records, and anything else is stored as given. commit takes the
 * first start record and the first end record and merges them, attaches the bucket location and
 * the remaining lists as custom events, parses string input and output as JSON objects, and then
 * detaches the store from the context. The single shared instance comes from getInstance.
 */
package com.ellelin.dmp.core.adm2;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.context.ComponentContext;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.adm2.exception.ADMException;
import com.ellelin.dmp.core.adm2.model.event.ComponentEventV1;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ADMEventLoggerV1 {

    static final Logger LOG = LoggerFactory.getLogger(ADMEventLoggerV1.class);

    /**
     * Context attribute name under which the event store map is kept; getEventStore creates the
     * map on demand and clearEventStore sets the attribute to null.
     */
    public static final String ADM_EVENT_STORE_KEY = "ADMEventStore";

    private static final String S3N_SCHEME = "s3n://";
    private static final String BUCKET_NAME = "bucketName";
    private static final String RESOURCE_FOLDER = "resourceFolder";
    private static final String RESOURCE_KEY = "resource";

    /**
     * Shared Jackson mapper that reformatComponentEventInputOutput uses to parse JSON text into
     * maps.
     */
    static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Maps a solution UUID to the bucket location built for it, so the service lookup runs once
     * per solution; it belongs to the one singleton instance.
     */
    private Map<String, String> s3BucketLocationCache = new HashMap<String, String>();

    /**
     * Holder idiom: the JVM creates INSTANCE once, when this class is first loaded by getInstance,
     * so loading ADMEventLoggerV1 itself builds nothing.
     */
    private static class SingletonHolder {
        static final ADMEventLoggerV1 INSTANCE = new ADMEventLoggerV1();
    }

    public static ADMEventLoggerV1 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Package-private, so code outside this package must go through getInstance.
     */
    ADMEventLoggerV1() {
        // DO NOTHING. needed to ensure nobody else creates instances of this class
    }

    /**
     * eventType selects the list in the store, and executionType is copied only onto converted
     * EvalEvents. Events of the same type are appended in call order, so logging two start events
     * keeps both in the list, but commit uses only the first.
     */
    public void logEvent(String eventType, String executionType, Object data) {

        LOG.debug("Logging event for {} ", eventType);

        // get the event store holding the list of all the events
        List<Object> eventList = getEventList(eventType);

        if (data instanceof EvalEvent) {

            ComponentEventV1 componentEvent = convertToComponentEvent((EvalEvent)data, executionType);

            eventList.add(componentEvent);

        } else {

            // add the data -- e.g. the results -- to the list within the event store
            eventList.add(data);

        }
    }

    /**
     * Returns the merged component event as a string, or null when neither a start nor an end
     * event was logged; the store is detached in both cases. If the bucket location cannot be
     * found, an IllegalStateException propagates and clearEventStore is not reached, leaving the
     * store's other lists in the context.
     */
    public String commit() {

        LOG.debug("Commiting events");

        String jsonString = null;

        ComponentEventV1 componentEvent;

        // get the component event from the event store
        componentEvent = createComponentEventFromEventStore();

        if (componentEvent != null) {

            // Runs after the merge, so the input copied over from the start event is parsed too.
            reformatComponentEventInputOutput(componentEvent);

            jsonString = componentEvent.toString();

            LOG.debug("Final component event: " + jsonString);
        }

        // clear the component event if there is one from the context
        clearEventStore();

        return jsonString;
    }

    /**
     * Returns the live list for eventType, creating and registering an empty one on first use, so
     * callers can append to it directly. Synchronized on the singleton, so two callers asking for
     * a new type do not each register a separate list.
     */
    public synchronized List<Object> getEventList(String eventType) {

        // get the event store holding the list of all the events
        Map<String, List<Object>> eventStore = getEventStore();

        // get the list of events at this event type
        List<Object> eventList = eventStore.get(eventType);

        // if the event type list is null, create and add one
        if (null == eventList) {
            eventList = new ArrayList<Object>();

            eventStore.put(eventType, eventList);
        }

        return eventList;
    }

    private synchronized Map<String, List<Object>> getEventStore() {

        DMPContext context = getDMPContext();

        // Unchecked cast: within this class the attribute is set only to a LinkedHashMap of lists,
        // or to null by clearEventStore.
        @SuppressWarnings("unchecked")
        Map<String, List<Object>> eventStore = (Map<String, List<Object>>) context.getAttribute(ADM_EVENT_STORE_KEY);

        if (null == eventStore) {
            LOG.debug("Creating new event store");

            // LinkedHashMap keeps event types in the order they were first logged, and that order
            // is carried into the map passed to setCustomEvents.
            eventStore = new LinkedHashMap<>();

            context.setAttribute(ADM_EVENT_STORE_KEY, eventStore);
        }

        return eventStore;
    }

    private void clearEventStore() {

        DMPContext context = getDMPContext();

        Object eventStore = context.getAttribute(ADM_EVENT_STORE_KEY);

        if (null != eventStore) {
            // Only the attribute is reset. The map itself is not emptied, so a committed event
            // that still references it as its custom events keeps the contents.
            context.setAttribute(ADM_EVENT_STORE_KEY, null);
        }
    }

    /**
     * The start and end lists are removed before setCustomEvents is called, so the custom events
     * hold only the other event types. Returns null when neither list held a ComponentEventV1.
     */
    private ComponentEventV1 createComponentEventFromEventStore() {

        // get the start event from the event store
        ComponentEventV1 evalStartEvent = removeEvalStartEvent();

        // get the end event from the eventstore
        ComponentEventV1 evalEndEvent = removeEvalEndEvent();

        // join the two events together if there is an end event
        evalEndEvent = merge(evalStartEvent, evalEndEvent);

        if (evalEndEvent != null) {
            try {
                String bucketLocation = getBucketLocation();
                evalEndEvent.setBucketLocation(bucketLocation);
                // Passes the live store map, not a copy; the clearEventStore call that follows
                // only unlinks it from the context.
                evalEndEvent.setCustomEvents(getEventStore());
            } catch (ADMException e) {
                LOG.error("Error while determining the bucket location", e);
                // Wrapped as an unchecked exception so commit needs no throws clause; it
                // propagates out of commit.
                throw new IllegalStateException(e);
            }
        }

        return evalEndEvent;
    }

    /**
     * The end event is the result and is changed in place. Example: a start logged at request time
     * 100 and an end logged at 250 each carry both timestamps equal to their own time; after the
     * merge the end event has start 100 and end 250, plus the start event's input, even when that
     * input is null.
     */
    private ComponentEventV1 merge(ComponentEventV1 startEvent, ComponentEventV1 endEvent) {
        // if no end event has been recieved then just use the start event
        if (endEvent == null) {
            return startEvent;
        }

        // if no start event has been recieved. then just use the end event
        if (startEvent == null)  {
            return endEvent;
        }

        // merge in the start timestamp and the input class name from the start event since they
        // were recorded before and may not match end
        if ((endEvent.getDmp() != null) && (startEvent.getDmp() != null)) {

            endEvent.getDmp().setStartTimestamp(startEvent.getDmp().getStartTimestamp());
            endEvent.getDmp().setInputClassName(startEvent.getDmp().getInputClassName());
        }

        // merge in the input saved from the event
        endEvent.setInput(startEvent.getInput());

        return endEvent;
    }

    /**
     * Only String payloads are parsed. Text that is not a JSON object, such as plain text or a
     * JSON array, fails to map, and the original string is kept with a warning. Example: the
     * string {"a":1} becomes a Map with key a and value 1.
     */
    private void reformatComponentEventInputOutput(ComponentEventV1 componentEvent) {

        // check if the input payload is also in json format
        // example
        // "input": "{\r\n  \"leg_id\": 1  \r\n}",
        if (componentEvent.getInput() != null && componentEvent.getInput() instanceof String) {
            try {
                componentEvent.setInput(objectMapper.readValue(String.valueOf(componentEvent.getInput()), Map.class));
            } catch (Exception e) {
                LOG.warn("Error occured whie reformating ComponentEvent's input", e);
            }
        }

        //Repeat the process for output
        if (componentEvent.getOutput()!=null && componentEvent.getOutput() instanceof String) {
            try {
                componentEvent.setOutput(objectMapper.readValue(String.valueOf(componentEvent.getOutput()), Map.class));
            } catch (Exception e) {
                LOG.warn("Error occured whie reformating ComponentEvent's output", e);
            }
        }
    }


    private ComponentEventV1 removeEvalStartEvent() {

        return removeComponentEvent(EventName.EVAL_START.getName());
    }

    private ComponentEventV1 removeEvalEndEvent() {

        return removeComponentEvent(EventName.EVAL_END.getName());
    }

    /**
     * Removes the whole list for eventType from the store and returns its first element if that
     * element is a ComponentEventV1. Any later entries of that type are dropped, and an empty
     * list, a missing list or a first element of another type all give null.
     */
    private ComponentEventV1 removeComponentEvent(String eventType) {

        // get the event store holding the list of all the events
        Map<String, List<Object>> eventStore = getEventStore();

        List<Object> objectList = eventStore.remove(eventType);

        if ((objectList != null) && (objectList.size() > 0)) {

            Object o = objectList.get(0);
            if (o instanceof ComponentEventV1) {

                ComponentEventV1 componentEvent = (ComponentEventV1)o;

                return componentEvent;
            }
        }

        return null;

    }

    /**
     * Start events carry the payload as input and end events carry it as output; any other
     * EvalEvent subtype gets neither. Both timestamps are set to the request time, and merge later
     * widens the range. The getters chain through the component, solution and tenant contexts, so
     * a null link anywhere along them throws NullPointerException.
     */
    private ComponentEventV1 convertToComponentEvent(EvalEvent event, String executionType) {
        ComponentEventV1 componentEvent = new ComponentEventV1();
        ExecutionContext execContext = event.getExecutionContext();
        DMPEventInfo dmpEventInfo = new DMPEventInfo();
        componentEvent.setDmp(dmpEventInfo);

        if (event instanceof EvalStartEvent) {
            componentEvent.setInput(execContext.getPayload());
            // check if can be null
            dmpEventInfo.setInputClassName(execContext.getPayloadClassName());
        } else if (event instanceof EvalEndEvent) {
            componentEvent.setOutput(execContext.getPayload());
            // check if can be null
            dmpEventInfo.setOutputClassName(execContext.getPayloadClassName());
        }

        String env = execContext.getComponentContext().getDmpEnvironment();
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
        dmpEventInfo.setStartTimestamp(event.getRequestTime());
        dmpEventInfo.setEndTimestamp(event.getRequestTime());
        dmpEventInfo.setComponentEvalEventId(event.getEventId());
        dmpEventInfo.setServiceTypeCd(execContext.getComponentContext().getServiceType());
        dmpEventInfo.setServerId(execContext.getComponentContext().getSolutionContext().getMachineId());

        // Start and end events are both labelled "Invocation", and any other event name is kept as
        // the type. Example: an event named as EVAL_END gets "Invocation", while one named
        // "custom" keeps "custom".
        String eventType = !(event.getEventName().equals(EventName.EVAL_START.getName()) ||
                                     event.getEventName().equals(EventName.EVAL_END.getName())) ? event.getEventName() : "Invocation";

        dmpEventInfo.setComponentEvalEventType(eventType);
        dmpEventInfo.setExecutionType(executionType);

        // The version and name fields are optional and stay unset when there is no component
        // execution context.
        if (execContext.getComponentExecutionContext() != null) {
            dmpEventInfo.setVersionId(execContext.getComponentExecutionContext().getVersion());
            dmpEventInfo.setSolutionName(execContext.getComponentExecutionContext().getSolutionName());
            dmpEventInfo.setComponentName(execContext.getComponentExecutionContext().getComponentName());
            dmpEventInfo.setComponentPrototypeName(execContext.getComponentExecutionContext().getComponentPrototypeName());
        }

        dmpEventInfo.setOperationName(execContext.getComponentContext().getSoapOperationName());
        dmpEventInfo.setRequestUrl(execContext.getComponentContext().getRequestURI());

        return componentEvent;
    }

    private DMPContext getDMPContext() {

        DMPContext dmpContext = DMPContext.getContext();
        // Logged at info level on every store access, which includes every logEvent and commit
        // call.
        LOG.info("ComponentContext.hashcode: {}", dmpContext.getComponentContext().hashCode());
        return dmpContext;
    }

    protected String getBucketLocation() throws ADMException {

        // TODO: find a way to set this config
        boolean local = true;

        // Returns "local" while this flag is true; the lookup below runs only when it is false.
        if (local) {
            return "local";
        }

        ComponentContext componentContext = DMPContext.getContext().getComponentContext();

        String solutionID = componentContext.getSolutionUUID();

        String bucketLocation = s3BucketLocationCache.get(solutionID);
        if (bucketLocation != null) {
        	return bucketLocation;
        }

        ServiceInstance serviceInstance;

        try {
            serviceInstance = locateADMDataService(componentContext, bucketLocation);

            StringBuilder result = new StringBuilder(S3N_SCHEME);

            Map<String, Object> resourceOptions = (Map<String, Object>) serviceInstance.getOptions().get(RESOURCE_KEY);


            if (resourceOptions != null) {

                result.append(resourceOptions.get(BUCKET_NAME)).append("/");
                result.append(resourceOptions.get(RESOURCE_FOLDER));

                // ensure that the bucket location is set in the context of the locateADMDataService call
                bucketLocation = result.toString();

                LOG.debug("Bucket Location " + ForgeFilter.clean(bucketLocation));
                
                s3BucketLocationCache.put(solutionID, bucketLocation);
                return bucketLocation;
            }

        } catch (DMPException e) {
            throw new ADMException("locateADMDataService threw an exception", e);
        }

        throw new ADMException("Bucket Location could not be determined");
    }

    /**
     * Returns the first listed service whose env matches the DMPContext environment, ignoring
     * case, and whose service id is ADMData. A null environment matches nothing. When no service
     * matches, it throws IllegalStateException, which the DMPException catch in getBucketLocation
     * does not convert.
     */
    protected ServiceInstance locateADMDataService(ComponentContext componentContext, String solutionID) throws DMPException {
        Collection<ServiceInstance> services = componentContext.listServices();

        String env = DMPContext.getDmpEnvironment();
        for (ServiceInstance serviceInstance : services) {
            if ((env != null) && (env.equalsIgnoreCase(serviceInstance.getEnv())) && ("ADMData".equalsIgnoreCase(serviceInstance.getServiceId()))) {
                return serviceInstance;
            }
        }

        LOG.error("Unable to find ADMData service for solution " + ForgeFilter.clean(solutionID));

        throw new IllegalStateException("Unable to find ADMData service for solution " + ForgeFilter.clean(solutionID));
    }

}
