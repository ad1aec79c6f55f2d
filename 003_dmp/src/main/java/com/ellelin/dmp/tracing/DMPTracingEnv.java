/*
 * Tracing environment keys with string defaults; DMPTracing looks each up by enum name and falls
 * back to its default.
 */
package com.ellelin.dmp.tracing;

public enum DMPTracingEnv {

	DMP_ZIPKIN_IS_ENABLED("true"),

	DMP_ZIPKIN_SAMPLING_PERCENT("1"),

	DMP_ZIPKIN_URL("http://zipkin.zipkin.svc/api/v2/spans");

	private String defaultValue;

	private DMPTracingEnv(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
