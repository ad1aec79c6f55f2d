/*
 * Declares readComponentDescriptor, whose body is empty.
 */
package com.ellelin.dmp.core.component;

public class ComponentBase {
	
	public void readComponentDescriptor () {
		
	}
	
}
