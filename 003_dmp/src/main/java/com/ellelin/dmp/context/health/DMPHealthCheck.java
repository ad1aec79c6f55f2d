package com.ellelin.dmp.context.health;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.codahale.metrics.health.HealthCheck;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.ellelin.dmp.context.DMPContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for checks that limit how often they run. run only calls check once minCheckInterval has
 * passed since the last report, or when forced. Each subclass keeps a timer and failure and total
 * counters in the shared metric registry.
 */
public abstract class DMPHealthCheck extends HealthCheck {
    private static final Logger LOG = LoggerFactory.getLogger( DMPHealthCheck.class );
    
	private HealthReport currentReport;
	private List<HealthReport> failures = new CopyOnWriteArrayList<>();
    private Map<String, Object> details;
    private String description; // only meant to be used as a description of what the health check does, not the output of the scan
    private final Counter failureCount;
    private final Counter totalCount;
    private final Timer responses;
    private long lastReportTS;
    private long minCheckInterval;
    private Integer ordinal;
    
    /**
     * Create a health check that is on the default 5 minute interval with a default ordinal value of -1 
     */
    public DMPHealthCheck() {
        this(TimeUnit.MINUTES.toMillis(5));
    }

    /**
     * Create a health check with a given period interval and a default ordinal value of -1
     * @param period The time period at which the health check will run
     */
    public DMPHealthCheck(long period) {
    	this(period, -1);
    }
    
    /**
     * Create a health check with an ordinal value, and that is on the default 5 minute interval
     * @param ordinal The ordinal (ex: 1) used to determine the order in which its run
     */
    public DMPHealthCheck(int ordinal) {
    	this(TimeUnit.MINUTES.toMillis(5), ordinal);
    }

    /** 
     * Create a health check with a given period interval, and an ordinal value
     * @param period The time period at which the health check will run
     * @param ordinal The ordinal (ex: 1) used to determine the order in which its run
     */
    public DMPHealthCheck(long period, int ordinal ) {
        this.minCheckInterval = period;
        this.ordinal = ordinal;
		MetricRegistry metrics = DMPContext.getContext().getMetricRegistry();
		// Names come from getClass(), so instances of the same subclass share one timer and one
		// pair of counters.
		responses = metrics.timer(MetricRegistry.name(getClass(), "responses")); //$NON-NLS-1$
		failureCount = metrics.counter(MetricRegistry.name(getClass(), "failureCount")); //$NON-NLS-1$ 
		totalCount = metrics.counter(MetricRegistry.name(getClass(), "totalCount")); //$NON-NLS-1$
    }
    
    public HealthCheckReport getHealthCheckReport(){
    	return getHealthCheckReport(true);
    }
    
    public HealthCheckReport getHealthCheckReport(boolean includeDetails){
    	HealthCheckReport result = new HealthCheckReport();
   		result.setFailureCount(failureCount.getCount());
    	result.setTotalCount(totalCount.getCount());
    	result.setCurrentReport(this.currentReport);
    	result.setDescription(this.description);
    	if (includeDetails) {
    		try {
				// If serialising the timer fails, the report's responses stay unset.
				result.setResponses(DMPContext.getObjectMapper().writeValueAsString(responses));
			} catch (JsonProcessingException e) {
				// ignored, responses are left unset
			}
    		result.setFailures(failures);
    	}
    	else {
    		// Without details the failures list is explicitly null and responses stay unset.
    		result.setFailures(null);
    	}
    	return result;
    }
    
    /**
     * Returns any details that can be output for this health check.
     * 
     * @deprecated Because key names will clash, use {@link #getDetails()} instead.
     * @return the first detail key, or null if there are no details
     */
    @Deprecated
    public String getDetail() {
    	String detail = null;
    	Map<String, Object> details = getDetails();
    	if ((details != null) && !details.isEmpty()) {
    		// Attempting to mimic old behaviour
    		detail = details.keySet().iterator().next();
    	}
		return detail;
	}

	/**
	 * Sets details for this health check.
	 * 
	 * @deprecated Because key names will clash, use {@link #setDetails(Map)} instead.
	 * @param detail the detail, used as both key and value
	 */
    @Deprecated
	public void setDetail(String detail) {
		Map<String, Object> details = getDetails();
		if (details == null) {
			details = new HashMap<String, Object>();
			setDetails(details);
		}
		// The string is both key and value. A map given earlier through setDetails is changed in
		// place.
		details.put(detail, detail);
	}

    /**
     * Returns the details to be output for this health check.
     * 
     * @return the details, or null if none were set
     */
	public Map<String, Object> getDetails() {
		return details;
	}

	/**
	 * Sets details for this health check.
	 * 
	 * @param details the details to output
	 */
	public void setDetails(Map<String, Object> details) {
		this.details = details;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String purpose) {
		this.description = purpose;
	}

    @Deprecated
	public HealthCheck.Result run() {
		return run( null, false );
	}
	
	public HealthCheck.Result run( String scanId, boolean onDemand ) {
	    // lastReportTS starts at 0, so the first run always executes.
	    boolean runCheck = System.currentTimeMillis() - lastReportTS >= minCheckInterval;
	    if( runCheck || onDemand) {
    		Timer.Context context = responses.time();
    		try {
    			LOG.info("Generated scan id {}", scanId);
    			reportStatus(check(), scanId);
    		} catch (Exception e) {
    			// A thrown exception becomes an unhealthy report instead of propagating. The timer
    			// is closed either way.
    			reportStatus(HealthCheck.Result.unhealthy(e), scanId);
    		} finally {
    			context.close();
    		}
	    }
	    // Results are recorded only through reportStatus, and this always returns null.
	    return( null );
	}

    @Deprecated
	public void reportStatus(HealthCheck.Result status) {
		reportStatus(status, null);
	}
    
    public void reportStatus(HealthCheck.Result status, String scanId) {
        // Any reportStatus call restarts the interval, including direct calls from outside run.
        lastReportTS = System.currentTimeMillis();
        
    	totalCount.inc();
    	HealthReport report = new HealthReport(status, getDetails(), scanId);
    	
    	String hostName = DMPContext.getContext().getHealthCheckRegistry().getHostName();
    	// Empty means neither environment variable was set. The report then carries no host name.
    	if(!hostName.equals("")) {
    		report.setHostName(hostName);
    	}
    	
    	currentReport = report;
    	if( !status.isHealthy() ) {
    		failureCount.inc();
    		// Newest failure goes first. The copy-on-write list lets readers iterate while checks
    		// add to it.
    		failures.add(0, report);
    	}
    }

    /**
     * Get the ordinal value used to determine which health check should run first when the health check registry runs each 
     * check.
     * @return The ordinal value of this health check. 
     */
    public int getOrdinalValue() {
    	return ordinal;
    }

}
