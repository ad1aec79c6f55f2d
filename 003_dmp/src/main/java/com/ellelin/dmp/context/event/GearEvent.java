/*
 * Log event that captures the gear id and app DNS from the current server context when it is
 * constructed; it has no setters, so both values stay as first read.
 */
package com.ellelin.dmp.context.event;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.ServerContext;

public class GearEvent extends DMPLogEvent  {
    private String gearUUID;
    private String appDNS;

    public GearEvent(String type) {
        super(type);
        ServerContext context = DMPContext.getContext().getServerContext();
        gearUUID = context.getGearUUID();
        appDNS = context.getAppDNS();
    }

    /**
	 * @return the gearUUID
	 */
	public String getGearUUID() {
		return gearUUID;
	}

	/**
	 * @return the appDNS
	 */
	public String getAppDNS() {
		return appDNS;
	}


}
