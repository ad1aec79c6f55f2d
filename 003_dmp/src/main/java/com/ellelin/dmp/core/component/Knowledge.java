package com.ellelin.dmp.core.component;

import java.util.HashMap;

/**
 * The Knowledge object holds additional string data keyed by name.
 */
public class Knowledge extends HashMap<String, String> {

	/**
	 * Fixed, so serialized Knowledge maps stay readable across builds that leave this class
	 * unchanged.
	 */
	private static final long serialVersionUID = 7548323969890053889L;

	/**
     * Create a new Knowledge instance
     */
    public Knowledge() {
    	// do nothing
    }
}
