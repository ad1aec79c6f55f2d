/*
 * Marks a DMPFunction as output data and declares no methods of its own.
 */
package com.ellelin.dmp.functions;

public interface OutputData extends DMPFunction {

}
