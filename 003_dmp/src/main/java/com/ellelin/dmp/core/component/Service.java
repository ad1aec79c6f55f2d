package com.ellelin.dmp.core.component;

import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.component.util.ComponentCouldNotBeConfiguredException;
import com.ellelin.dmp.core.component.util.UnableToEvaluateException;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Implemented by Contribution. eval may return null when there is no result value. evalAsync
 * declares no checked exception. evalAll and evalAsync need not be supported, and the Contribution
 * base throws UnsupportedOperationException from both unless a subclass overrides them. configure
 * prepares the service before it runs, and each lifecycle step reports failure through its own
 * checked exception.
 */
public interface Service
{
    /**
     * Gets the namespace for this definition.
     * 
     * @return the namespace of the this definition
     */
    public String getNamespace();
	
	/**
	 * Get this Service's kind
	 * @return the kind
	 */
	public String getKind();
	
	/**
	 * Get this Service's component descriptor
	 * @return the component descriptor
	 */
	public ComponentDescriptor getComponentDescriptor();
	
	/**
	 * Get the domain class for this service
	 * @return the domain class
	 */
	public Class<?> getDomainClass();
	
	/**
	 * Prepare this service to be run.
	 */
	public void configure() throws ComponentCouldNotBeConfiguredException;

    /**
     * Start the service.
     */
    public void start() throws ComponentStartException;
    
    /**
     * Stop the service.
     */
    public void stop() throws ComponentStopException;

    /**
     * Evaluate/process the given data.
     * 
     * @param subject
     *            The data to process or evaluate
     * @param executionContext
     * 			  An execution context of the snapshot/session
     * @return A result object based on this operation. Or null if there is no 
     * 		   returned value
     */
    public Object eval(Object subject, ExecutionContext executionContext) throws UnableToEvaluateException;

    /**
     * Evaluate/process the given data asynchronously.
     * 
     * @param subject
     *            The data to process or evaluate
     * @return Future object
     */
    public Future<Object> evalAsync(Object subject, ExecutionContext executionContext);

    /**
     * Validates the given argument.
     * 
     * @param arg
     *            the argument to the service.
     * @return true | false
     */
    public boolean validate(Object arg) throws UnableToEvaluateException;

    /**
     * Perform eval function upon a list of input objects
     * @param subject
     *            A transaction or a transaction list.
     * @param executionContext
     * 		  An execution context of the snapshot/session
     * @return 
     * 			Returned object after applying the eval function on the subject
     */
	public List<Object> evalAll(List<Object> subject, ExecutionContext executionContext)
			throws UnableToEvaluateException;
}
