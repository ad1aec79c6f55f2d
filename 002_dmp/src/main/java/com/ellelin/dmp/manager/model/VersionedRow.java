package com.ellelin.dmp.manager.model;

/**
 * A stored row that carries a version, raised on each update so that concurrent updates can be detected.
 */
public interface VersionedRow {

	int getRowVersion();

	void incrementRowVersion();
}
