package com.ellelin.dmp.context;

import com.ellelin.dmp.functions.MeteringContext;

import java.io.Serializable;

/**
 * Extends Serializable, so implementations, including their attribute values, must be serializable
 * for serialization to succeed.
 */
public interface DMPRequestContext extends Serializable
{
    ComponentContext getComponentContext();

    SecurityContext getSecurityContext();

    WebContext getWebContext();

    ServiceContext getServiceContext();

    MeteringContext getMeteringContext();

    ZipkinContext getZipkinContext();

    Object getAttribute(String name);

    <T> T getAttribute(String name, Class<T> type);

    void setAttribute(String name, Object value);

    /**
     * Returns a copy of this context
     * which should be disposable,
     * but should contain all copied data from this context;
     * i.e. you can make changes in the copied context
     * that do not affect the original context,
     * or vice versa.
     */
    DMPRequestContext copy();

    DMPEnv getDMPEnv();
}
