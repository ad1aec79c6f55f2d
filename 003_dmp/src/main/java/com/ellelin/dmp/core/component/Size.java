/*
 * Three size values, each annotated for Jackson JSON serialization.
 */
package com.ellelin.dmp.core.component;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum Size {
	
	@JsonProperty
	Large,
	
	@JsonProperty
	Medium,
	
	@JsonProperty
	Small;
}
