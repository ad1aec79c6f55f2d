/*
 * Holds per-request web details for a context: request URI, remote host and address, and context
 * path. It counts as set once a request URI is present, and it pushes the URI and remote address
 * into the logging context. The copy constructor duplicates all four fields after the base copy.
 */
package com.ellelin.dmp.context;

public class WebContext extends ContextBase {

    public static final String MDC_REQUEST_URI = "requestURI";
    public static final String MDC_REMOTE_ADDR = "remoteAddr";

    private String requestURI;
    private String remoteHost;
    private String remoteAddr;
    private String contextPath;

    public static final String X_DMP_USERNAME_HEADER = "X-DMP-Username";
    public static final String X_DMP_ORGANIZATIONID_HEADER = "X-DMP-OrganizationId";


    public WebContext() {
    }

    /**
     * Copy constructor
     *
     * @param source
     */
    public WebContext(WebContext source) {
        super(source);
        requestURI = source.getRequestURI();
        remoteHost = source.getRemoteHost();
        remoteAddr = source.getRemoteAddr();
        contextPath = source.getContextPath();
    }


    public String getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    /**
     * The user name does not come from this object's fields but from the security context of
     * DMPRequestContextHolder, so it reflects the current thread's request and is null when no
     * principal is present.
     */
    public String getRemoteUser() {
        // Uses the Principal in the security context of the current request.
        DMPUserPrincipal userPrincipal = DMPRequestContextHolder.getContext().getSecurityContext().getUserPrincipal();
        if (userPrincipal != null) {
            return userPrincipal.getName();
        } else
            return null;
    }

    @Override
    public boolean isSet() {
        // Only requestURI decides isSet, so a context with a remote address but no URI still
        // counts as unset.
        return requestURI != null;
    }

    @Override
    public void setLoggingContext() {
        setLoggingContext(MDC_REQUEST_URI, getRequestURI());
        setLoggingContext(MDC_REMOTE_ADDR, getRemoteAddr());
    }

    public String getContextPath(){
        return contextPath;
    }

    public void setContextPath(String contextPath){
        this.contextPath = contextPath;
    }
}
