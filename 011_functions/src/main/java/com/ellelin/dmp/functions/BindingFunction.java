package com.ellelin.dmp.functions;

/**
 * Function that constitutes a Data Management Platform instance's Physical Binding Layer.
 * This is a marker interface.
 */
public interface BindingFunction extends DMPFunction {
}
