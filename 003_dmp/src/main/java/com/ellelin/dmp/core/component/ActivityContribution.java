/*
 * Adds an activityBarOrder value to the Contribution base, with Service methods that do no work:
 * getComponentDescriptor and eval answer null, validate answers false for any input, and
 * configure, start and stop return at once.
 */
package com.ellelin.dmp.core.component;

import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.component.util.UnableToEvaluateException;

/**
 * ActivityContribution is a contribution with an activity bar order attribute.
 */
public class ActivityContribution extends Contribution {

    /**
     * A boxed Integer, so it stays null until something assigns it; it is public with no accessor
     * and is read and written directly.
     */
    public Integer activityBarOrder;
    
    /**
     * Creates a new ActivityContribution.
     */
    public ActivityContribution() {
    }

    public ComponentDescriptor getComponentDescriptor() {
	return null;
    }

    public void configure() {
    }

    public void start() throws ComponentStartException {
    }

    public void stop() throws ComponentStopException {
    }

    public boolean validate(Object object) throws UnableToEvaluateException
    {
	return false;
    }

    public Object eval(
	    Object subject, ExecutionContext executionContext) 
    	throws UnableToEvaluateException
    {
	    return null;
    }
}
