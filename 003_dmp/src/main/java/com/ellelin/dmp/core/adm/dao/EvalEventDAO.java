/*
 * Contract for saving evaluation events, returning an int, and listing the stored ones.
 */
package com.ellelin.dmp.core.adm.dao;

import com.ellelin.dmp.core.component.eval.event.EvalEvent;

import java.util.List;

public interface EvalEventDAO {
	int save( EvalEvent event );
	List<EvalEvent> list();
}
