/*
 * Holds the per-request context by bundling the component, security, web, service, Zipkin and
 * metering sub-contexts with the shared environment. The public constructor starts every
 * sub-context empty. copy() runs the private copy constructor, which clones each sub-context
 * through its own copy constructor but reuses the same DMPEnv reference. setLoggingContext pushes
 * the server context and then every sub-context into the logging context.
 */
package com.ellelin.dmp.context;

import com.ellelin.dmp.functions.MeteringContext;
import com.ellelin.dmp.functions.MeteringContextImpl;

public class DMPRequestContextImpl extends ContextBase 
	implements DMPRequestContext {
    private static final long serialVersionUID = -1991296410186588795L;
    
	private SecurityContext securityContext;
	private ComponentContext componentContext;
	private WebContext webContext;
	private ServiceContext serviceContext;
	private ZipkinContext zipkinContext;
    private MeteringContext meteringContext;
    private DMPEnv dmpEnv;
	
	/**
	 * Only the component context receives the environment; the other sub-contexts start out empty.
	 */
	public DMPRequestContextImpl(DMPEnv dmpEnv) {
	    this.dmpEnv = dmpEnv;
	    componentContext = new ComponentContext(dmpEnv);
		securityContext = new SecurityContext();
		webContext = new WebContext();
		serviceContext = new ServiceContext();
		zipkinContext = ZipkinContext.newBuilder().build();
		meteringContext = new MeteringContextImpl();
	}
	
    /**
     * Each sub-context is rebuilt from the source's sub-context, so setting values on the copy's
     * sub-contexts leaves the source's own sub-context objects untouched.
     */
    private DMPRequestContextImpl(DMPRequestContextImpl source) {
        super(source);
        this.dmpEnv = source.getDMPEnv();
        this.componentContext = new ComponentContext(source.getComponentContext());
        this.securityContext = new SecurityContext(source.getSecurityContext());
        this.webContext = new WebContext(source.getWebContext());
        this.serviceContext = new ServiceContext(source.getServiceContext());
        this.zipkinContext = ZipkinContext.newBuilder(source.getZipkinContext()).build();
        // The cast below requires the source's metering context to be a MeteringContextImpl. With
        // assertions disabled, any other implementation fails at the cast with a
        // ClassCastException.
        assert source.getMeteringContext() instanceof MeteringContextImpl;
        this.meteringContext = new MeteringContextImpl((MeteringContextImpl)source.getMeteringContext());
    }
    
    @Override
    public DMPRequestContext copy() {
        return new DMPRequestContextImpl(this);
    }
	
	@Override
	public ComponentContext getComponentContext() {
		return componentContext;
	}

	@Override
	public SecurityContext getSecurityContext() {
		return securityContext;
	}
	
    @Override
    public WebContext getWebContext() {
        return webContext;
    }

	@Override
	public ServiceContext getServiceContext() {
		return serviceContext;
	}
	
	//access methods
    @Override
    public ZipkinContext getZipkinContext() {
        return zipkinContext;
    }
    
    @Override
    public MeteringContext getMeteringContext() {
    	return meteringContext;
    }

    @Override
    public DMPEnv getDMPEnv() {
        return dmpEnv;
    }

    /**
     * A request context always counts as set, whatever its sub-contexts hold.
     */
    @Override
    public boolean isSet() {
        return true;
    }
    
    @Override
    public void setLoggingContext() {
        DMPContext.getContext().getServerContext().setLoggingContext();
        getComponentContext().setLoggingContext();
        getSecurityContext().setLoggingContext();
        getWebContext().setLoggingContext();
        getServiceContext().setLoggingContext();
        getZipkinContext().setLoggingContext();
        getMeteringContext().setLoggingContext();
    }
}
