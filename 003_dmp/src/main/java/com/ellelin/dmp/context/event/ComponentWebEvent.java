/*
 * Component event that also copies the request URI, remote host and remote address from the
 * current thread's WebContext when constructed, each null if it was never set there.
 */
package com.ellelin.dmp.context.event;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.WebContext;

public class ComponentWebEvent extends ComponentEvent {

    private String requestURI;
    private String remoteHost;
    private String remoteAddr;


    public ComponentWebEvent(String type) {
        super(type);

        WebContext context = DMPContext.getContext().getWebContext();
        requestURI = context.getRequestURI();
        remoteHost = context.getRemoteHost();
        remoteAddr = context.getRemoteAddr();
    }

    public String getRequestURI() {
        return requestURI;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

}
