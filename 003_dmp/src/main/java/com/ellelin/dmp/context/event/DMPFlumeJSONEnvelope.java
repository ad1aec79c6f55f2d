package com.ellelin.dmp.context.event;

import java.util.List;

/**
 * Carries a batch of payload events plus the gear, server DNS and component identity they came
 * from. recordCount is set on its own, and nothing here keeps it equal to the list size.
 */
public class DMPFlumeJSONEnvelope {

	/**
	 * count
	 */
	private int recordCount;

	/**
	 * logged events
	 */
	private List<DMPPayLoadEvent> listOfEvents;

	/**
	 * Gear id running the component
	 */
	private String gearUUID;
	/**
	 * DNS of the server on which the component runs
	 */
	private String appDNS;
	/**
	 * Component UUID
	 */
	private String componentInstanceUUID;

	/**
	 * @return the recordCount
	 */
	public int getRecordCount() {
		return recordCount;
	}

	/**
	 * @param recordCount
	 *            the recordCount to set
	 */
	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	/**
	 * @return the listOfEvents
	 */
	public List<DMPPayLoadEvent> getListOfEvents() {
		return listOfEvents;
	}

	/**
	 * @param listOfEvents
	 *            the listOfEvents to set
	 */
	public void setListOfEvents(List<DMPPayLoadEvent> listOfEvents) {
		this.listOfEvents = listOfEvents;
	}

	/**
	 * @return the gearUUID
	 */
	public String getGearUUID() {
		return gearUUID;
	}

	/**
	 * @param gearUUID
	 *            the gearUUID to set
	 */
	public void setGearUUID(String gearUUID) {
		this.gearUUID = gearUUID;
	}

	/**
	 * @return the appDNS
	 */
	public String getAppDNS() {
		return appDNS;
	}

	/**
	 * @param appDNS
	 *            the appDNS to set
	 */
	public void setAppDNS(String appDNS) {
		this.appDNS = appDNS;
	}

	/**
	 * @return the componentInstanceUUID
	 */
	public String getComponentInstanceUUID() {
		return componentInstanceUUID;
	}

	/**
	 * @param componentInstanceUUID
	 *            the componentInstanceUUID to set
	 */
	public void setComponentInstanceUUID(String componentInstanceUUID) {
		this.componentInstanceUUID = componentInstanceUUID;
	}

}
