/*
 * Consumer contract: it is configured from a map, holds a replaceable DataWriter, reports its
 * message count, and is started and then shut down.
 */
package com.ellelin.dmp.core.adm2.dao.queue;

import com.ellelin.dmp.core.adm2.dao.datastore.DataWriter;

import java.util.Map;

public interface MessageConsumer {

	public void init(Map<String, Object> config);

	public DataWriter getWriter();

	public void setWriter(DataWriter writer);

	public long getMessageCount();

	public void start();

	public void shutdown();
}
