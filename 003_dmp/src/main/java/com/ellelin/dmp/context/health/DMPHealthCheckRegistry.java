package com.ellelin.dmp.context.health;

import com.codahale.metrics.health.HealthCheck;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ellelin.dmp.context.DMPContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The health check registry keeps a collection of health checks that will be run either manually by an outside invocation
 * or periodically by the internal watchdog
 *
 */
public class DMPHealthCheckRegistry {
    private static final Logger LOG = LoggerFactory.getLogger( DMPHealthCheckRegistry.class );
    
	private ConcurrentMap<String, DMPHealthCheck> checks = new ConcurrentHashMap<String, DMPHealthCheck>();
	/**
	 * The skip-list map keeps ordinals ascending, so lower groups always run first. The default -1
	 * group runs before any non-negative group.
	 */
	private ConcurrentMap<Integer, List<DMPHealthCheck>> ordinalGroups = new ConcurrentSkipListMap<Integer, List<DMPHealthCheck>>();
	private Thread watchDogThread;
	/**
	 * The pod name variable wins over HOSTNAME, and the value is empty if neither is set.
	 */
	private final String hostName = DMPContext.getEnv( "KUBERENTES_POD_NAME", DMPContext.getEnv( "HOSTNAME", "" ) );
	private volatile boolean isHealthCheckRunning;
	private String scanId;
	
	public Map<String, DMPHealthCheck> getChecks() {
        return checks;
    }
    
	/**
	 * Register a health check with the registry
	 * @param title The name associated to the health check
	 * @param check The health check instance
	 */
    public void registerHealthCheck( String title, DMPHealthCheck check) {
        assert title != null;
        assert check != null;
        
    	// On a duplicate title the first check stays, and the new one joins no ordinal group.
    	if( checks.putIfAbsent( title, check ) == null ) {
    		addHealthCheckToOrdinalGroup( check );
    	}
    }
    
    /**
     * Unregister a health check from the registry
     * @param title The name associated to the health check
     */
    public void unregisterHealthCheck( String title ) {
        assert title != null;
        
        if( checks.containsKey( title ) ) {
        	// Must run before the removal from checks, since it looks the check up by title.
        	removeHealthCheckFromOrdinalGroup( checks.get( title ) );
            checks.remove( title );
        }
    }
    
    /**
     * Clears all health checks from the registry.
     */
    public void clearAllHealthChecks() {
        ordinalGroups.clear();
    	checks.clear();
    }
    
    /**
     * Used to add the given health check to the group of its ordinal value.
     * @param healthCheck the health check to add
     */
    private void addHealthCheckToOrdinalGroup( DMPHealthCheck healthCheck ) {
        int ordinal = healthCheck.getOrdinalValue();
        
        // putIfAbsent then get, so concurrent registrations with the same ordinal share one list.
        ordinalGroups.putIfAbsent(ordinal, new CopyOnWriteArrayList<DMPHealthCheck>());
        ordinalGroups.get(ordinal).add(healthCheck);
    }
    
    /**
     * Removes the health check from a given ordinal grouping
     * @param healthCheck the health check to remove
     */
    private void removeHealthCheckFromOrdinalGroup( DMPHealthCheck healthCheck ) {
        int ordinal = healthCheck.getOrdinalValue();
        
        if( ordinalGroups.containsKey(ordinal) ) {
            List<DMPHealthCheck> healthCheckList = ordinalGroups.get(ordinal);
            healthCheckList.remove(healthCheck);
            
            if( healthCheckList.isEmpty() ) {
                // Empty groups are dropped so runs do not iterate them.
                ordinalGroups.remove(ordinal);
            }
        }
    }

	/**
	 * Starts the watchdog thread with the default 5 minute interval
	 */
	public void startWatchdog() {
		startWatchdog(TimeUnit.MINUTES.toMillis(5));
	}
	
	/**
	 * Starts the watchdog thead
	 * @param timeInterval The amount of time between health checks
	 */
	public void startWatchdog( long timeInterval ) {
		// Only one watchdog at a time. A second start just logs a warning until stopWatchdog
		// clears the field.
		if( watchDogThread == null) {
		    
		    LOG.info("Starting the watchdog");
            
			watchDogThread = new Thread( new DMPWatchdogRunnable(this, timeInterval), "DMP healthcheck watchDogThread" );
			watchDogThread.start();
		} else {
            LOG.warn("attempt to restart running HealthCheck watchdog");
        }
	}
	
	/**
	 * Stops the watchdog thread
	 */
	public void stopWatchdog() {
		if( watchDogThread != null ) {
			// The interrupt ends the watchdog's sleep. join waits at most 2 seconds, and then the
			// field is cleared even if the thread still runs.
			watchDogThread.interrupt();

			try {
				watchDogThread.join(2000);
			} catch (InterruptedException ignored) {}

			watchDogThread = null;
		}
	}
	
	/**
	 * Manually runs the health checks that are registered but those that are registered with health checks will 
	 * determine whether or they will report their status
	 */
    public void runAllHealthChecks() {
        runAllHealthChecks( false );
    }
	
	/**
	 * Manually runs the health checks that are registered but those that are registered with health checks will 
	 * determine whether or they will report their status
	 * @param onDemand If true, this will force the health check to run no matter the status of the interval associated to 
	 * the specific health check
	 */
	public void runAllHealthChecks(boolean onDemand) {
        LOG.info("Calling run all health checks by thread:" + Thread.currentThread().getName());
	    
	    
        // each run gets a new scan id
        scanId = "scan-" + Long.toString(System.nanoTime(), Character.MAX_RADIX).toLowerCase();
        
        isHealthCheckRunning = true;
        
        try {
        
        	for( Map.Entry<Integer, List<DMPHealthCheck>> entry : ordinalGroups.entrySet() ){
        		List<DMPHealthCheck> healthCheckList = entry.getValue();
        	
        		LOG.info("Ordinal value: " + entry.getKey());
                
        		
        		//use (-1) to handle default values
        		if( entry.getKey() == -1 ){
        			for( DMPHealthCheck healthCheck : healthCheckList ){
        				HealthCheck.Result r = healthCheck.run( scanId, onDemand );
        				if( r != null && LOG.isDebugEnabled()){
                            
        					LOG.debug("Checking {} not ok, {}", healthCheck.getDescription(), healthCheck.getHealthCheckReport() );
        				}
        			}
        		} 
        		// the checks of any other ordinal group run in parallel
        		else {
                    runHealthChecksParallelUsingOrdinal( scanId, healthCheckList, onDemand );
        		}
        	}
        } finally {
        	// The flag is cleared even if a group throws.
        	isHealthCheckRunning = false;
        }
	}

    /**
     * Runs the given health checks in parallel and waits for all of them to finish.
     * @param healthCheckList the health checks of one ordinal group
     */
    private void runHealthChecksParallelUsingOrdinal( String scanId, List<DMPHealthCheck> healthCheckList, boolean onDemand ) {
    	ExecutorService executor = null;
    	try {
 			// A new pool per group, so each check of the group gets its own thread.
 			executor = Executors.newCachedThreadPool();
 			@SuppressWarnings("unchecked")
 			Future<HealthCheck.Result>[] futures = new Future[healthCheckList.size()];
 			DMPHealthCheck[] healthChecks = new DMPHealthCheck[futures.length];
 			for (int i=0; i < healthCheckList.size(); i++) {
 				DMPHealthCheck healthCheck = healthCheckList.get(i);
 				futures[i] = executor.submit(() -> healthCheck.run( scanId, onDemand ));
 				healthChecks[i] = healthCheck;
 			}

 			for (int i=0; i<futures.length; i++) {
 				try {
					// Waits in submission order. A failed or interrupted wait is only logged, and
					// the remaining checks are still awaited.
					HealthCheck.Result r = futures[i].get();
					if( r != null && LOG.isDebugEnabled()){
						DMPHealthCheck healthCheck = healthChecks[i];
						LOG.debug("Checking {} not ok, {}", healthCheck.getClass().getName(), healthCheck.getHealthCheckReport());
					}
 				} catch (InterruptedException | ExecutionException e) {
 					LOG.error(e.getMessage());
 				}
 			}
    	} finally {
    		if (executor != null) shutDownExecutorService(executor);
    	}
    }

	private void shutDownExecutorService(ExecutorService executor) {
		// Disables new tasks from being submitted
		try {
		    // Allows up to 300 seconds for tasks still running before forcing them to stop.
		    executor.shutdown(); 
		    // Wait a while for existing tasks to terminate
		     if (!executor.awaitTermination(300, TimeUnit.SECONDS)) {
			     // Cancel currently executing tasks
			     executor.shutdownNow();
		    }
		} catch (InterruptedException ie) {
			// (Re-)Cancel if current thread also interrupted
			executor.shutdownNow();
		}
	}

	public Map<String, HealthCheckReport> getReports() {
		return getReports(true);
	}
		
	public Map<String, HealthCheckReport> getReports(boolean includeDetails){
		// A fresh map per call, keyed by registration title.
		Map<String, HealthCheckReport> reports = new HashMap<String, HealthCheckReport>();
		for (Map.Entry<String, DMPHealthCheck> entry : checks.entrySet()) {
			reports.put(entry.getKey(), entry.getValue().getHealthCheckReport(includeDetails));
		}
		return reports;
	}
	
	public String getStatus() {
        return isOk() ? "OK" : "ERROR"; //$NON-NLS-1$ //$NON-NLS-2$;
	}

	@JsonIgnore
	public boolean isOk() {
		for (Map.Entry<String, DMPHealthCheck> entry : checks.entrySet()) {
			HealthCheckReport report = entry.getValue().getHealthCheckReport();
			// only the current status counts, not earlier failures
			if ((report.getCurrentReport() != null) && !report.getCurrentReport().isHealthy()) {
			    LOG.warn(entry.getValue().toString());
				return false;
			}
		}
		return true;
	}

	public String getHostName() {
		return hostName;
	}

	public boolean isHealthCheckRunning() {
		return isHealthCheckRunning;
	}

	public String getScanId() {
		return scanId;
	}
}
