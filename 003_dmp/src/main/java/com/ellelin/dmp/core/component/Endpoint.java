/*
 * Concrete Contribution for endpoints whose Service methods do no work: no descriptor, configure,
 * start and stop return at once, eval answers null and validate answers false for any argument.
 */
package com.ellelin.dmp.core.component;

import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.component.util.UnableToEvaluateException;

/**
 * Endpoint
 * 
 * Base class for endpoints
 * 
 *
 */


public class Endpoint extends Contribution
{


	public Endpoint()
	{
	}
	
	public ComponentDescriptor getComponentDescriptor()
	{
		return null;
	}

	public void configure()
	{
	}

	public void start() throws ComponentStartException {
	}

	public void stop() throws ComponentStopException {
	}

	public Object eval(Object subject,ExecutionContext executionContext) throws UnableToEvaluateException
	{
		return null;
	}
	
	public boolean validate(Object arg) throws UnableToEvaluateException
	{
	    return false;
	}



	
	
}
