package com.ellelin.dmp.context.event;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellelin.dmp.context.DMPContext;

/**
 * Event holding a component's input and output messages, stamped with the solution UUID of the
 * current component context.
 */
public class DMPPayLoadEvent extends DMPLogEvent {

	/**
	 * input message
	 */
	private String inputPayLoad;

	/**
	 * output message
	 */
	private String outputPayLoad;

	/**
	 * Evaluated for every new instance, including ones created during JSON deserialization, so a
	 * component context must exist then. setSolutionUUID can override it.
	 */
	private String solutionUUID = DMPContext.getContext().getComponentContext().getSolutionUUID();

	/**
	 * The annotation lets a JSON mapper pass the type into the constructor.
	 */
	public DMPPayLoadEvent(@JsonProperty("type") String type) {
		super(type);
	}

	/**
	 * @return the inputPayLoad
	 */
	public String getInputPayLoad() {
		return inputPayLoad;
	}

	/**
	 * @param inputPayLoad
	 *            the inputPayLoad to set
	 */
	public void setInputPayLoad(@JsonProperty("inputPayLoad") String inputPayLoad) {
		this.inputPayLoad = inputPayLoad;
	}

	/**
	 * @return the outputPayLoad
	 */
	public String getOutputPayLoad() {
		return outputPayLoad;
	}

	/**
	 * @param outputPayLoad
	 *            the outputPayLoad to set
	 */
	public void setOutputPayLoad(@JsonProperty("outputPayLoad") String outputPayLoad) {
		this.outputPayLoad = outputPayLoad;
	}

	/**
	 * @return the solutionUUID
	 */
	public String getSolutionUUID() {
		return solutionUUID;
	}

	/**
	 * @param solutionUUID
	 *            the solutionUUID to set
	 */
	public void setSolutionUUID(String solutionUUID) {
		this.solutionUUID = solutionUUID;
	}

	@Override
	public String toString() {
		return "DMPPayLoadEvent [inputPayLoad=" + inputPayLoad + ", outputPayLoad=" + outputPayLoad + ", solutionUUID="
				+ solutionUUID + "]";
	}
}
