/*
 * Carries what a function needs when it is built: its descriptor, the decision service id, an
 * optional environment name, read-only init parameters, an optional class loader and a per-thread
 * security context. In this base class, looking up other functions or descriptors by id always
 * throws FunctionNotFoundException. The string-id overloads parse the id into a FunctionUid before
 * delegating to the FunctionUid versions, so a subclass only needs to override those.
 */
package com.ellelin.dmp.functions;

import com.ellelin.dmp.functions.descriptor.FunctionDescriptor;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * Provides the minimum information needed to build a DMP Function
 */
public abstract class DMPFunctionContext {
    private String decisionServiceId;
    private String env;

    private Map<String, Object> initParameters;
    private FunctionDescriptor functionDescriptor;
    
    /**
     * Inheritable, so a thread started after setSecurityContext gets the parent's value when it is
     * created. Otherwise each thread sees only what it set itself, and null before that.
     */
    private final ThreadLocal<DMPFunctionSecurityContext> securityContext = new InheritableThreadLocal<>();
    
    private ClassLoader functionClassLoader = null;


    public DMPFunctionContext(FunctionDescriptor functionDescriptor, String decisionServiceId,
                              Map<String, Object> initParameters) {
        // Passes a null env, so setEnv can still fill it in once later.
        this(functionDescriptor, decisionServiceId, null, initParameters);
    }

    public DMPFunctionContext(FunctionDescriptor functionDescriptor, String decisionServiceId,
                              String env,
                              Map<String, Object> initParameters) {
        this.functionDescriptor = functionDescriptor;
        this.decisionServiceId = decisionServiceId;
        this.env = env;

        // A read-only view, so callers of getInitParameters cannot modify it. Later changes to the
        // passed map still show through, and a null map throws NullPointerException here.
        this.initParameters = Collections.unmodifiableMap(initParameters);
    }

    public String getFunctionId() {
        if (functionDescriptor != null) {
            return functionDescriptor.getId();
        }

        return null;
    }

    public String getDecisionServiceId() {
        return this.decisionServiceId;
    }

    public Map<String, Object> getInitParameters() {
        return initParameters;
    }
    
    public abstract URL getResource(String resourceName);

    public FunctionDescriptor getFunctionDescriptor() {
        return functionDescriptor;
    }

    public String getEnv() {
        return env;
    }
    
    public void setEnv(String env) {
    	// Env is write-once. A context built with a non-null env, or one already set, rejects
    	// every further call, even one with the same value. Setting null leaves it open.
    	if (this.env == null) {
    		this.env = env;
    	} else {
    		throw new IllegalStateException("Changing env setting after context initialization is not allowed");
    	}
    }
    
    public DMPFunctionSecurityContext getSecurityContext() {
    	return securityContext.get();
    }
    
    public void setSecurityContext(DMPFunctionSecurityContext securityContext) {
    	this.securityContext.set(securityContext);
    }
    
    public FunctionDescriptor getFunctionDescriptor(FunctionUid id) {
    	// Always fails unless a subclass overrides this method.
    	throw new FunctionNotFoundException("Function descriptor not found in context[class=" + getClass().getName() + "]");
    }
    
    @Deprecated
    public FunctionDescriptor getFunctionDescriptor(String id) {
    	// The id must look like "namespace/functionId". A null id, or one with no slash, throws
    	// IllegalArgumentException before any lookup.
    	return getFunctionDescriptor(new FunctionUid(id));
    }
    
    public DMPFunction findFunction(FunctionUid id) {
    	throw new FunctionNotFoundException("Function not found in context[class=" + getClass().getName() + "]");
    }

    @Deprecated
    public DMPFunction findFunction(String id) {
        return findFunction(new FunctionUid(id));
    }

    public ClassLoader getFunctionClassLoader() {
        return functionClassLoader;
    }

    public void setFunctionClassLoader(ClassLoader functionClassLoader) {
        this.functionClassLoader = functionClassLoader;
    }
}
