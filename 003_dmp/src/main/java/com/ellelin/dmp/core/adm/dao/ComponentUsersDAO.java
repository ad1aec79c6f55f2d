/*
 * Contract that assigns a list of component users to a component id or deletes them; both calls
 * may throw RegistrationException.
 */
package com.ellelin.dmp.core.adm.dao;

import com.ellelin.dmp.manager.model.ComponentUser;

import java.util.List;

public interface ComponentUsersDAO {
	void setComponentUsers( String componentId, List<ComponentUser> componentUsers ) throws RegistrationException;
	void deleteComponentUsers( String componentId ) throws RegistrationException; 
}
