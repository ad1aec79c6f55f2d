package com.ellelin.dmp.functions;

/**
 * Function that constitues a Data Management Platform instance's evaluation
 * of a business model.
 */
public interface PerformanceMetric extends DMPFunction {

}
