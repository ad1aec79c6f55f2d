/*
 * Runs all registered checks through the registry and then sleeps for the period, in a loop. An
 * interrupt during the sleep ends the loop and the thread.
 */
package com.ellelin.dmp.context.health;

/**
 * DMPWatchdogRunnable
 */
public class DMPWatchdogRunnable implements Runnable {
    private DMPHealthCheckRegistry registry;
    private long period;
    
    public DMPWatchdogRunnable( DMPHealthCheckRegistry registry, long period ) {
        this.registry = registry;
        this.period = period;
    }
    
    @Override
    public void run() {
        while(true) {
            // Checks whose own interval has not passed skip themselves, since onDemand is false.
            registry.runAllHealthChecks();
            
            try {
                Thread.sleep( period );
            } catch(InterruptedException ex) {
                break;
            }
        }
    }
}
