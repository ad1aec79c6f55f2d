package com.ellelin.dmp.context;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-level logging context filled from environment properties when constructed. It is always
 * reported as set.
 */
public class ServerContext extends ContextBase {

    private static final Logger _logger = LoggerFactory.getLogger(ServerContext.class);

    public static final String MDC_GEAR_DNS = "gearDNS";
    public static final String MDC_HOST_DNS = "hostDNS";

    private String hostDNS;
    private String appDNS;
    private String gearDNS;
    private String gearUUID;

    // use class instead of if (hostDNS == null) check to take advantage of
    // nested-class lazy-loading behaviour
    private static class HostDNSHolder {
        static String hostDNS;

        static {
            if (hostDNS == null) {
                try {
                    InetAddress iAddress = InetAddress.getLocalHost();
                    hostDNS = iAddress.getHostName();
                } catch (UnknownHostException e) {
                    _logger.warn("Unable to resolve local node's host name", e);
                    // Falls back to "unknown" so that this path never yields a null host name.
                    hostDNS = "unknown";
                }
            }
        }
    }

    public ServerContext(DMPEnv dmpEnv) {
        // May be null, in which case getHostDNS falls back to resolving the local host.
        hostDNS = dmpEnv.getPropertyNoDecrypt("HOSTNAME");
        appDNS = dmpEnv.getPropertyNoDecrypt("DMP_APP_DNS");
        gearDNS = dmpEnv.getPropertyNoDecrypt("DMP_GEAR_DNS");
        gearUUID = dmpEnv.getPropertyNoDecrypt("DMP_GEAR_UUID");
    }

    /**
     * @return the hostDNS
     */
    public String getHostDNS() {
        if (hostDNS == null) {
            // Caches the resolved name in this instance, so later calls skip the holder.
            hostDNS = HostDNSHolder.hostDNS;
        }
        return hostDNS;
    }

    /**
     * @return the appDNS
     */
    public String getAppDNS() {
        return appDNS;
    }

    /**
     * The DNS name of the gear that this application resides on.
     *
     * @return
     */
    public String getGearDNS() {
        return gearDNS;
    }

    /**
     * The unique identifier for the gear that this application resides on.
     *
     * @return
     */
    public String getGearUUID() {
        return gearUUID;
    }

    @Override
    public boolean isSet() {
        // always set since filled in for all servers when extracting env
        // properties
        return true;
    }

    @Override
    public void setLoggingContext() {
        setLoggingContext(MDC_GEAR_DNS, getGearDNS());
        setLoggingContext(MDC_HOST_DNS, getHostDNS());
    }

}
