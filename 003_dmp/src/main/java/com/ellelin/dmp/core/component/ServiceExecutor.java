/*
 * Wraps a Service so that each lifecycle call and each evaluation is bracketed by events. Start
 * and stop fire a component start or shutdown event through ComponentEventService, then delegate
 * to the service. Each eval or evalAll call first uses StartEventCommand to build an
 * ExecutionContext and fire an eval start event, then calls the service, and then fires an end
 * event with the result, or an error event before rethrowing. Identifiers missing from DMPContext
 * are filled with the UNKNOWN_ constants. Input and output payloads are serialized to JSON only
 * when the solution's ADM log settings, cached for five seconds, ask for them.
 */
package com.ellelin.dmp.core.component;

import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.ComponentContext;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.PayloadConverter;
import com.ellelin.dmp.core.SolutionClient;
import com.ellelin.dmp.core.SolutionContextHolder;
import com.ellelin.dmp.core.component.eval.event.EvalErrorMessage;
import com.ellelin.dmp.core.component.eval.event.EvalEventService;
import com.ellelin.dmp.core.component.event.ComponentEventService;
import com.ellelin.dmp.core.component.util.UnableToEvaluateException;
import com.ellelin.dmp.manager.model.adm.SolutionAdmLogSettings;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceExecutor {
	/**
	 * Placeholders written into a ComponentContext for any identifier still null after it is read
	 * from DMPContext; the operation-name default is an empty string rather than "unknown".
	 */
	public static final String UNKNOWN_TENANT_ID = "unknown";
	public static final String UNKNOWN_ORGANIZATION_ID = "unknown";
	public static final String UNKNOWN_SOLUTION_ID = "unknown";
	public static final String UNKNOWN_INSTANCE_ID = "unknown";
	public static final String UNKNOWN_COMPONENT_ID = "unknown";
	public static final String UNKNOWN_COMPONENT_PROTOTYPE_ID = "unknown";
	public static final String UNKNOWN_SERVICE_TYPE = "unknown";
	public static final String UNKNOWN_OPERATION_NAME = "";
	
	public static String SAVE_EVENT_PAYLOAD_ENV = "SAVE_EVENT_PAYLOAD";
	
    final static Logger logger = LoggerFactory.getLogger(ServiceExecutor.class);
	/**
	 * Null when the one-argument constructor is used, in which case getComponentContext takes the
	 * type from the service's component descriptor.
	 */
	private String _serviceType; // of the component
	Service _service;
	/**
	 * Source of the ADM log settings; the three-argument constructor replaces this default client
	 * with the one passed in.
	 */
	SolutionClient _solutionClient = new SolutionClient();
        
	@Deprecated
	public ServiceExecutor(Service service){
		_service = service;
	}

	public ServiceExecutor(Service service, String serviceType){
		this(service);
		_serviceType = serviceType;
	}

	public ServiceExecutor(Service service, String serviceType, SolutionClient solutionClient){
		this(service, serviceType);
		_solutionClient = solutionClient;
	}
        
	/**
	 * The overloads that take a solution id are private, so public start and stop always report
	 * the unknown solution id.
	 */
	public void start() throws ComponentStartException {
		start(UNKNOWN_SOLUTION_ID);
	}

	private void start(String solutionId) throws ComponentStartException {
		ComponentEventService eventService = ComponentEventService.getInstance();
		// The start event is fired before the service starts, so it is reported even if
		// _service.start() then throws.
		eventService.fireComponentStartEvent(getComponentContext(solutionId));	
		_service.start();
	}

	public void stop() throws ComponentStopException {
		stop(UNKNOWN_SOLUTION_ID);
	}

	private void stop(String solutionId) throws ComponentStopException {
		ComponentEventService eventService = ComponentEventService.getInstance();
		eventService.fireComponentShutdownEvent(getComponentContext(solutionId));	
		_service.stop();
		// The eval event service is shut down only here, after the service itself has stopped.
		EvalEventService.getInstance().shutdown();
	}

	@Deprecated
	public Object eval(Object subject) throws UnableToEvaluateException {
		return eval(subject, UNKNOWN_SOLUTION_ID);
	}

	public Object eval(Object subject, String solutionId) throws UnableToEvaluateException {
		return eval(subject, solutionId, UNKNOWN_OPERATION_NAME);
	}

	public Object evalAll(List<Object> subject, String solutionId) throws UnableToEvaluateException {
		return evalAll(subject, solutionId, UNKNOWN_OPERATION_NAME);
	}

	/**
	 * Start-event failures never block evaluation: invoke logs and swallows them, so
	 * executionContext or eventService may be null, and the end and error helpers then skip their
	 * events. Both process helpers always throw, so the values they would return are never used.
	 */
	public Object eval(Object subject, String solutionId, String operationName) throws UnableToEvaluateException {
		
		StartEventCommand startEventCommand = new StartEventCommand(subject, solutionId, operationName).invoke();
		ExecutionContext executionContext = startEventCommand.getExecutionContext();
		EvalEventService eventService = startEventCommand.getEventService();
		Object result;
		try {
			result = _service.eval(subject, executionContext);
		} catch (UnableToEvaluateException uee) {
			return processUnableToEvaluateException(executionContext, eventService, uee);
		}catch (Exception e) {
		    return processOtherException(executionContext, eventService, e);
		}
		// The end event is fired only after a successful call; fireEndEvent catches its own
		// exceptions, so the result is returned even when event recording fails.
		fireEndEvent(executionContext, eventService, result);
		return result;
		
	}

	/**
	 * Same flow as eval, except the whole list goes to the service in one evalAll call and the
	 * list itself is the start-event subject.
	 */
	public Object evalAll(List<Object> subject, String solutionId, String operationName) throws UnableToEvaluateException {
		StartEventCommand startEventCommand = new StartEventCommand(subject, solutionId, operationName).invoke();
		ExecutionContext executionContext = startEventCommand.getExecutionContext();
		EvalEventService eventService = startEventCommand.getEventService();
		Object result;
		try {
			result = _service.evalAll(subject, executionContext);
		} catch (UnableToEvaluateException uee) {
			return processUnableToEvaluateException(executionContext, eventService, uee);
		}catch (Exception e) {
		    return processOtherException(executionContext, eventService, e);
		}
		fireEndEvent(executionContext, eventService, result);
		return result;
	}

    private void fireEndEvent(ExecutionContext executionContext,
            EvalEventService eventService, Object result) {
        try{
		    if(eventService != null && executionContext != null){
		    	// Looked up under the "output" key; a null result or a disabled setting gives a
		    	// null payload.
		    	Object payload = subjectToPayload("output", executionContext, result);
                // The end event is sent a context from clone(payload) rather than the start
                // context itself.
                ExecutionContext clonedContext = executionContext.clone(payload);
                clonedContext.setPayloadClassName(result==null ? null : result.getClass().getName());
		    	eventService.fireEvalEndEvent(clonedContext);
		    }
        }catch (Exception exc) {
			logger.error("Error in result payload event save/exception discarded", exc);	
		}
    }

    private Object processOtherException(ExecutionContext executionContext,
            EvalEventService eventService, Exception e) {
        if(eventService != null && executionContext != null){
        	// Error events carry no payload; the exception message is the only detail recorded.
        	ExecutionContext clonedContext = executionContext.clone(null);
			EvalErrorMessage msg = new EvalErrorMessage(EvalErrorMessage.ERROR_EVAL, e.getMessage());
			eventService.fireEvalErrorEvent(clonedContext, msg);
		}
		// Any exception other than UnableToEvaluateException reaches the caller as a
		// RuntimeException whose cause is the original exception.
		throw new RuntimeException(e);
        
    }

    private Object processUnableToEvaluateException(
            ExecutionContext executionContext, EvalEventService eventService,
            UnableToEvaluateException uee) throws UnableToEvaluateException {
        if(eventService != null && executionContext != null){
        	ExecutionContext clonedContext = executionContext.clone(null);
			EvalErrorMessage msg = new EvalErrorMessage(EvalErrorMessage.ERROR_EVAL, uee.getMessage());
			eventService.fireEvalErrorEvent(clonedContext, msg);	
		}
		// Rethrown unchanged, so callers still receive the original checked exception after the
		// error event.
		throw uee;
    }

	/**
	 * Builds a new ComponentContext on every call from DMPContext's current component and web
	 * contexts. The getters are chained without null checks, so DMPContext.getContext() must
	 * return a context that has both parts.
	 */
	ComponentContext getComponentContext(String solutionId) {
		ComponentContext componentContext;
		if (solutionId == null) {
			componentContext = new ComponentContext(SolutionContextHolder.newInstance(UNKNOWN_SOLUTION_ID));
		}
		else {
			componentContext = new ComponentContext(SolutionContextHolder.newInstance(solutionId));
		}
		componentContext.setComponentId(DMPContext.getContext().getComponentContext().getComponentUUID());
		componentContext.setComponentPrototypeId(DMPContext.getContext().getComponentContext().getComponentPrototypeUUID());
		componentContext.setComponentInstanceId(DMPContext.getContext().getComponentContext().getComponentInstanceUUID());
		componentContext.setRequestURI(DMPContext.getContext().getWebContext().getRequestURI());
		componentContext.setDmpEnvironment(DMPContext.getDmpEnvironment());

		logger.debug("tenant ID: {}",componentContext.getSolutionContext().getTenantContext().getTenantId());
		logger.debug("ogranization ID: {}",componentContext.getSolutionContext().getTenantContext().getOrganizationId());
		logger.debug("component ID: {}",componentContext.getComponentId());
		logger.debug("component instance ID: {}",componentContext.getComponentInstanceId());
		logger.debug("component prototype ID: {}",componentContext.getComponentPrototypeId());
		logger.debug("component request URI: {}",componentContext.getRequestURI());
		logger.debug("component in DMP environment: {}", componentContext.getDmpEnvironment());
		
		// An explicitly given service type wins; otherwise take it from the component descriptor.
		if(_serviceType == null){
			ComponentDescriptor componentDescriptor = _service.getComponentDescriptor();
			if(componentDescriptor != null){
				componentContext.setServiceType(componentDescriptor.getType());
			}
		}else{
			componentContext.setServiceType(_serviceType);
		}
		
		// Each identifier left null is replaced by its placeholder, so listeners and loggers
		// reading the context see a non-null value for every one of these fields.
		if(componentContext.getSolutionContext().getTenantContext().getTenantId() == null){
			componentContext.getSolutionContext().getTenantContext().setTenantId(UNKNOWN_TENANT_ID);
		}
		if(componentContext.getSolutionContext().getTenantContext().getOrganizationId() == null){
			componentContext.getSolutionContext().getTenantContext().setOrganizationId(UNKNOWN_ORGANIZATION_ID);
		}
		if(componentContext.getComponentId() == null){
			componentContext.setComponentId(UNKNOWN_COMPONENT_ID);
		}
		if(componentContext.getComponentInstanceId() == null){
			componentContext.setComponentInstanceId(UNKNOWN_INSTANCE_ID);
		}
		if(componentContext.getComponentPrototypeId() == null){
			componentContext.setComponentPrototypeId(UNKNOWN_COMPONENT_PROTOTYPE_ID);
		}
		if(componentContext.getServiceType() == null){
			componentContext.setServiceType(UNKNOWN_SERVICE_TYPE);
		}
		return componentContext;
	}
	
	/**
	 * eventId is the key read from the settings map ("input" or "output" in this class). If
	 * PayloadConverter fails, the exception message is converted to JSON instead, and if that also
	 * fails the raw message, possibly null, is stored, so a serialization failure never reaches
	 * the caller.
	 */
	private Object subjectToPayload(String eventId, ExecutionContext executionContext, Object data){
		if(data == null){
			return null;
		}
		if(!getSavePayloadOption(eventId, executionContext)){
			return null;
		}
		
		String payload = null;
		try{
			payload = PayloadConverter.objectToJsonString(data);
		}catch(Exception e){
			try{
				payload = PayloadConverter.objectToJsonString( e.getMessage() );
			}catch(Exception e2){
				payload = e.getMessage();
			}
		}
		logger.debug("payload as JSON string: {}",payload);
		return payload;
	}
	
	/**
	 * 5 * 1000 = 5000 ms: a cache miss at time t stores settings that expire at t + 5000.
	 */
	private static final long LOG_SETTING_CACHE_DURATION_MS = 5*1000;
	AdmLogSettingsCache _logSettingsCache = new AdmLogSettingsCache();
	
	/**
	 * Get the solution's ADM log setting for the given event, caching the solution's settings
	 * for LOG_SETTING_CACHE_DURATION_MS. Changes to the log settings therefore take effect
	 * only after the cached entry expires.
	 * 
	 * @param eventId
	 * @param executionContext
	 * @return whether the payload should be saved; false if it cannot be determined
	 */
	private Boolean getSavePayloadOption(String eventId, ExecutionContext executionContext){
		String env = null;
		String solutionId = null;
        try{
        	env = executionContext.getComponentContext().getDmpEnvironment();
        	solutionId = executionContext.getComponentContext().getSolutionContext().getSolutionId();
        	// Keyed by environment and solution id; a null map counts as a miss and triggers a
        	// remote lookup through _solutionClient.
        	Map<String, Boolean> logSettings = _logSettingsCache.getLogSettings(env, solutionId);
        	if (logSettings == null) {
        		logger.debug("LogSettingsCache miss");
				long start = System.currentTimeMillis();
				SolutionAdmLogSettings solutionLogSettings = _solutionClient.getSolutionAdmLogSettings(solutionId);
				logSettings = solutionLogSettings.getSettingsForDecisionService(
						env);
				long end = System.currentTimeMillis();
				logger.info("solutionClient.getSolutionAdmLogSettings took {} milliseconds",(end-start));
                long expiration = System.currentTimeMillis() + LOG_SETTING_CACHE_DURATION_MS;
				_logSettingsCache.setLogSettings(env, solutionId,expiration, logSettings);
			} else {
        		logger.debug("LogSettingsCache hit");
        	}
        	// An event id missing from the map counts as false, as does any exception during the
        	// lookup. For example, with settings {input=true} the input payload is saved and the
        	// output payload is not.
        	Boolean setting = logSettings.get(eventId);
        	logger.debug("log setting for {} is {}",eventId, setting);
        	return (setting == null ? false : setting);
        } catch (Exception e) {
        	logger.warn("Unable to determine ADM log settings for solution {} for environment {}",
        			new Object[]{solutionId, env, e});
        }
		return false;
	}


	/**
	 * Holds what the start phase of one evaluation produced; invoke must be called before the
	 * getters, which return null until then.
	 */
	private class StartEventCommand {
		private Object subject;
		private String solutionId;
		private String operationName;
		private ExecutionContext executionContext;
		private EvalEventService eventService;
		
		public StartEventCommand(Object subject, String solutionId,
				String operationName) {
			super();
			this.subject = subject;
			this.solutionId = solutionId;
			this.operationName = operationName;
		}

		public ExecutionContext getExecutionContext() {
			return executionContext;
		}

		public EvalEventService getEventService() {
			return eventService;
		}

		/**
		 * Resets both fields, then fills them in order: event service, component context with the
		 * operation name, execution context, input payload, and finally the start event. Any
		 * exception stops the chain at that step and is only logged. The caller may then get an
		 * event service with a null context, or both set while the start event was never fired.
		 */
		public StartEventCommand invoke() {
			executionContext = null;
			eventService = null;
			try{
				eventService = EvalEventService.getInstance();
				// A null instance is turned into an exception so the catch block logs it;
				// eventService then stays null and no events are fired for this evaluation.
				if(eventService == null){
					throw new IllegalArgumentException(Messages.getString("ServiceExecutor.ERROR_CANNOT_INITIATE_EvalEventService"));
				}
				ComponentContext componentContext = getComponentContext(solutionId);
				componentContext.setSoapOperationName( operationName );

				// Created with a null payload first, because subjectToPayload reads the
				// environment and the solution id from this context.
				executionContext = new ExecutionContext(componentContext, null);
				Object payload = subjectToPayload("input",executionContext, subject);
				executionContext.setPayload(payload);
				// The class name comes from the subject, so it is recorded even when payload
				// saving is off.
				executionContext.setPayloadClassName( subject == null ? null : subject.getClass().getName() );
				eventService.fireEvalStartEvent(executionContext);
			}catch(Exception exc){
				logger.error("Error in initial payload event save/exception discarded", exc);
			}
			return this;
		}
	}

}
