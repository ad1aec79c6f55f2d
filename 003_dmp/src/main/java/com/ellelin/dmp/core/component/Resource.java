/*
 * Holds no state and has only a public no-argument constructor.
 */
package com.ellelin.dmp.core.component;

public class Resource
{

    public Resource()
    {
    	
    }
    
}
