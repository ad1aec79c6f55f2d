/*
 * Contract for saving component events, returning an int, and listing the stored ones.
 */
package com.ellelin.dmp.core.adm.dao;

import com.ellelin.dmp.core.component.event.ComponentEvent;

import java.util.List;

public interface ComponentEventDAO {
	int save( ComponentEvent event );
	List<ComponentEvent> list();
}
