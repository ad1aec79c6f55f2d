/*
 * All four listener callbacks store the event as the latest one and pass it to a static,
 * synchronized log method, so writes from every instance are serialized. Each event goes to its
 * own pretty-printed file: a head object of identifiers, and a body with the payload and, for
 * error events, the error message. Failures while building or writing are logged as warnings and
 * never reach the caller.
 */
package com.ellelin.dmp.core.component.eval.event;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.ExecutionContext;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link EvalEventListener} that writes each {@link EvalEvent} it receives to a JSON file
 * in the data directory's logs folder.
 */
public class EvalEventJsonFileLogger implements EvalEventListener {
	
    /**
     * Computed once at class load from DMPContext, so the data directory must already be known
     * when this class is first used.
     */
    private static final String LOG_DIR = DMPContext.getDataDirectory() + "/logs/";
    
    private static Logger _logger = LoggerFactory.getLogger(EvalEventJsonFileLogger.class);
	
	/**
	 * Latest event received; it is set without synchronization, so under concurrent calls getEvent
	 * returns whichever assignment happened last.
	 */
	EvalEvent _event;
	
    static {
        File logDir = new File(LOG_DIR);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
    }

	@Override
	public void onEvalEvent(EvalEvent event) {
		_event = event;
		log(event);
	}

	@Override
	public void onEvalStartEvent(EvalStartEvent event) {
		_event = event;
		log(event);
	}

	@Override
	public void onEvalErrorEvent(EvalErrorEvent event) {
		_event = event;
		log(event);
	}

	@Override
	public void onEvalEndEvent(EvalEndEvent event) {
		_event = event;
		log(event);
	}

	@Override
	public EvalEvent getEvent() {
		return _event;
	}

	@Override
	public void shutdown() {
	}
	

	/**
	 * Holds the class lock, so file writes from every instance run one at a time; exceptions are
	 * logged as warnings and swallowed.
	 */
	private static synchronized void log(EvalEvent event) {
		try{
			writeFile(event, formatJSONObject(event));
		}catch(Exception e){
			_logger.warn(e.getMessage(),e);
		}
	}

	/**
	 * The event must carry an execution context with component, solution and tenant contexts, and
	 * a request time; otherwise the exception is caught in log and no file is written. The payload
	 * key is left out when the payload is null.
	 */
	private static JSONObject formatJSONObject(EvalEvent event) throws Exception{
		ExecutionContext execContext = event.getExecutionContext();
    	JSONObject root = new JSONObject();
    	JSONObject head = new JSONObject();
    	JSONObject body = new JSONObject();
    	root.put("head", head);
    	root.put("body", body);
		
		head.put("eventName", event.getEventName());
		head.put("eventId", event.getEventId());
		head.put("userID", execContext.getUserId());
		head.put("env", execContext.getComponentContext().getDmpEnvironment());
		head.put("requestTime", event.getRequestTime().toString());
		head.put("machineName", execContext.getComponentContext().getSolutionContext().getMachineId());
		head.put("componentID", execContext.getComponentContext().getComponentId());
		head.put("solutionID", execContext.getComponentContext().getSolutionContext().getSolutionId());
		head.put("tenantID", execContext.getComponentContext().getSolutionContext().getTenantContext().getTenantId());
		head.put("organizationID", execContext.getComponentContext().getSolutionContext().getTenantContext().getOrganizationId());
		if(execContext.getPayload() != null){
			body.put("payload", execContext.getPayload());
		}
		if(event instanceof EvalErrorEvent){
			EvalErrorMessage error = ((EvalErrorEvent)event).getError();
			body.put("error",error.getMessage());
		}
		return root;
	}
	
	/**
	 * PrintWriter creates or truncates the file; closeQuietly runs even when printing fails, and
	 * out is still null if opening the file failed.
	 */
	private static void writeFile(EvalEvent event, JSONObject jsonObject) throws Exception{
    	PrintWriter out = null;
    	try{
    		File logFile = new File(getLogFileName(event));
        	out = new PrintWriter(logFile.getCanonicalPath());
        	out.println(jsonObject.toString(2));
        }finally{
        	IOUtils.closeQuietly(out);
        }
	}

	/**
	 * The name is LOG_DIR, the component id, a space, the request time in yyyyMMdd HHmmssSSSSSS
	 * form (milliseconds padded to six digits), then .json. For component c1 that gives LOG_DIR +
	 * "c1 <date> <time>.json". Two events with the same component and request time map to one
	 * file, and the later write replaces the earlier one.
	 */
	private static String getLogFileName(EvalEvent event) {
    	StringBuffer logFile = new StringBuffer(LOG_DIR);
    	SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd HHmmssSSSSSS");
    	String timestampString = dateformat.format(event.getRequestTime());
    	logFile.append(event.getExecutionContext().getComponentContext().getComponentId());
    	logFile.append(" ").append(timestampString).append(".json");
		return logFile.toString();
	}

}
