/*
 * Event type names whose string form equals the constant name, with a lookup that maps a free-form
 * name string back to a constant by prefix.
 */
package com.ellelin.dmp.core.event;

public enum EventName {
	DMP_START("DMP_START"),
	DMP_ERROR("DMP_ERROR"),
	DMP_CUSTOM_EVENT("DMP_CUSTOM_EVENT"),
	DMP_SHUTDOWN("DMP_SHUTDOWN"),
	COMPONENT_START("COMPONENT_START"),
	COMPONENT_ERROR("COMPONENT_ERROR"),
	COMPONENT_CUSTOM_EVENT("COMPONENT_CUSTOM_EVENT"),
	COMPONENT_SHUTDOWN("COMPONENT_SHUTDOWN"),
	EVAL_START("EVAL_START"),
	EVAL_ERROR("EVAL_ERROR"),
	EVAL_CUSTOM_EVENT("EVAL_CUSTOM_EVENT"),
	EVAL_END("EVAL_END"),
	UNKNOWN_EVENT("UNKNOWN_EVENT");
	
	
	private String name;

	EventName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Upper-cases the input, then returns the first constant whose name begins it. For example,
	 * "dmp_error: disk full" becomes "DMP_ERROR: DISK FULL" and maps to DMP_ERROR. A string with
	 * no matching prefix, including "UNKNOWN_EVENT" itself, falls through to UNKNOWN_EVENT. The
	 * input must be non-null.
	 */
	public static EventName create(String eventName) {
		String p = eventName.toUpperCase();
		if (p.startsWith(DMP_START.getName())) {
			return DMP_START;
		} else if (p.startsWith(DMP_ERROR.getName())) {
			return DMP_ERROR;  
		} else if (p.startsWith(DMP_SHUTDOWN.getName())) {
			return DMP_SHUTDOWN;
		} else if (p.startsWith(DMP_CUSTOM_EVENT.getName())) {
			return DMP_CUSTOM_EVENT;
		} else if (p.startsWith(COMPONENT_START.getName())) {
			return COMPONENT_START;
		} else if (p.startsWith(COMPONENT_ERROR.getName())) {
			return COMPONENT_ERROR;
		} else if (p.startsWith(COMPONENT_SHUTDOWN.getName())) {
			return COMPONENT_SHUTDOWN;
		} else if (p.startsWith(COMPONENT_CUSTOM_EVENT.getName())) {
			return COMPONENT_CUSTOM_EVENT;
		} else if (p.startsWith(EVAL_START.getName())) {
			return EVAL_START;
		} else if (p.startsWith(EVAL_ERROR.getName())) {
			return EVAL_ERROR;
		} else if (p.startsWith(EVAL_END.getName())) {
			return EVAL_END;
		} else if (p.startsWith(EVAL_CUSTOM_EVENT.getName())) {
			return EVAL_CUSTOM_EVENT;
		} else {
			return UNKNOWN_EVENT;  
		}
	}

}
