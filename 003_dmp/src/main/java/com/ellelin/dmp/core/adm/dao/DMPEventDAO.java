/*
 * Contract that saves core DMP events, lists them, and looks one up by its event id.
 */
package com.ellelin.dmp.core.adm.dao;

import com.ellelin.dmp.core.event.DMPEvent;

import java.util.List;

public interface DMPEventDAO {
	int save( DMPEvent event );
	List<DMPEvent> list();
	DMPEvent findById( final String eventId );
}
