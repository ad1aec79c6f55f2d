package com.ellelin.dmp.core.component;

import com.ellelin.dmp.core.component.util.UnableToEvaluateException;

/**
 * Lifecycle contract of start, stop and a one-argument eval without an ExecutionContext, each with
 * its own checked exception.
 */
public interface LifecycleAware 
{
    public void start() throws ComponentStartException;
    public void stop() throws ComponentStopException;
    public Object eval(Object subject) throws UnableToEvaluateException;
}
