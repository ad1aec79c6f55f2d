package com.ellelin.dmp.functions;

/**
 * Function that constitutes a Data Management Platform instance's
 * Business Knowledge Model layer that calculate business values from
 * physical values.
 */
public interface BusinessKnowledgeModel extends DMPFunction {

}
