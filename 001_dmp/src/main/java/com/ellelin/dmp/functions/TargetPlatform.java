/*
 * Lists target platforms; Spark, the only constant, is the default.
 */
package com.ellelin.dmp.functions;

public enum TargetPlatform {
	Spark;
	
	public static TargetPlatform getDefaultTargetPlatform(){
		return Spark;
	}
}
