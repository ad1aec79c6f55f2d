package com.ellelin.dmp.functions;

/**
 * Function that constitutes a Data Management Platform instance's
 * Physical Presentation Layer. This is a marker interface.
 */
public interface InputData extends DMPFunction {

}
