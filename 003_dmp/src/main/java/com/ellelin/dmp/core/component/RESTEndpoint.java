/*
 * Endpoint adding start and stop overloads that take a Component and do nothing.
 */
package com.ellelin.dmp.core.component;

public class RESTEndpoint extends Endpoint
{
	public RESTEndpoint()
	{
	}

    public void start(Component c) {
		
	}

	public void stop(Component c) {
		
	}

}
