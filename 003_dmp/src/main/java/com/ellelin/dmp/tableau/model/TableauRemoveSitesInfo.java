/*
 * Carries a set of strings marking sites to delete, stored as given by the constructor or setter
 * and returned by the getter.
 */
package com.ellelin.dmp.tableau.model;

import java.util.HashSet;

public class TableauRemoveSitesInfo {

	/**
	 * Stays null when the no-argument constructor is used and the setter is never called.
	 */
	private HashSet<String> deleteSites;

	public TableauRemoveSitesInfo() {
	}

	public TableauRemoveSitesInfo(HashSet<String> deleteSites) {
		this.deleteSites = deleteSites;
	}

	public HashSet<String> getDeleteSites() {
		return deleteSites;
	}

	public void setDeleteSites(HashSet<String> deleteSites) {
		this.deleteSites = deleteSites;
	}

}
