/*
 * Sink contract: it is configured from a non-null map, fed one entry per write call, reports its
 * write count, and is then shut down.
 */
package com.ellelin.dmp.core.adm2.dao.datastore;

import com.ellelin.dmp.core.adm2.exception.ADMException;

import java.util.Map;

import javax.annotation.Nonnull;

public interface DataWriter {
	public void init(@Nonnull Map<String, Object> config) throws ADMException, com.ellelin.dmp.core.adm2.exception.ADMException;

	public Map<String, Object> getConfig();

	public void write(Object entry) throws ADMException;

	public long getWriteCount();

	public void shutdown();
}
