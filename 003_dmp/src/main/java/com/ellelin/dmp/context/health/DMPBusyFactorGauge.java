/*
 * Reports a busy flag of 1 or 0 that falls back to 0 once the expire period has passed since the
 * last setActive call. setActive stores 1 and a deadline of now plus the period, and getValue
 * clears the stored value once the clock is past that deadline.
 */
package com.ellelin.dmp.context.health;

import com.codahale.metrics.Gauge;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * DMPBusyFactorGauge
 */
public class DMPBusyFactorGauge implements Gauge<Integer> {
	public static final int ACTIVE     = 1;
    public static final int NOT_ACTIVE = 0;
    
    private static final long DEFAULT_EXPIRE_PERIOD_MS = 30 * 1000; // thirty seconds
    
    private AtomicInteger busyFactor = new AtomicInteger(0);
    private long activeExpireTS;
    private long expirePeriodMS;
    
    
    public DMPBusyFactorGauge() {
        this(DEFAULT_EXPIRE_PERIOD_MS);
    }
    
    public DMPBusyFactorGauge(long expirePeriodMS) {
        this.expirePeriodMS = expirePeriodMS;
    }
    
    /**
     * Sets the busyFactor to active and start the timer for when this reading will expire
     * @return the gauge
     */
    public DMPBusyFactorGauge setActive() {
        busyFactor.set(ACTIVE);
        // With the default 30000 ms, a call to setActive at time t keeps readings at 1 until
        // t+30000.
        activeExpireTS = System.currentTimeMillis() + expirePeriodMS;
    
        return this;
    }
    
    @Override
    public Integer getValue() {
        // The reset is stored, not just returned, so later reads stay 0 until setActive is called
        // again.
        return busyFactor.updateAndGet( (val) -> { 
            if( System.currentTimeMillis() > activeExpireTS ) {
                val = NOT_ACTIVE;
            }
            
            return val;
        });
    }
    
}
