package com.ellelin.dmp.functions;

/**
 * Defines DMPFunction security interface.
 * Supplies the client access token available to a DMPFunction.
 */
public interface DMPFunctionSecurityContext {
    /**
     * Read through DMPFunctionContext.getSecurityContext, which gives null on a thread where none
     * was set.
     */
    String getClientAccessToken();
}
