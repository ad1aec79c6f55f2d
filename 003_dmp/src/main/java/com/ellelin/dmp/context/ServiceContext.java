package com.ellelin.dmp.context;

public class ServiceContext extends ContextBase {

    public static final String MDC_SERVICE_NAME = "serviceName";

    private String serviceName;

    public ServiceContext() {
    }

    /**
     * Copy constructor
     *
     * @param source
     */
    public ServiceContext(ServiceContext source) {
        super(source);
        // Copies through the getter, so an unset source copies the host-DNS default and the copy
        // then reports isSet as true.
        setServiceName(source.getServiceName());
    }

    @Override
    public boolean isSet() {
        // True only for an explicit name, even though the getter always returns a default.
        return serviceName != null;
    }

    @Override
    public void setLoggingContext() {
        setLoggingContext(MDC_SERVICE_NAME, getServiceName());
    }

    /**
     * @return the serviceName that is defaulted to HostDNS in the ServerContext
     */
    public String getServiceName() {
        if (serviceName == null) {
            return DMPContext.getContext().getServerContext().getHostDNS();
        }
        return serviceName;
    }

    /**
     * @param serviceName the serviceName to set
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

}
