/*
 * Contract that registers and unregisters component instances by id and stores a JSON payload
 * string per instance id.
 */
package com.ellelin.dmp.core.adm.dao;

public interface ComponentInstanceDAO {
	void registerComponentInstance( RegistrationInfo registrationInfo ) throws RegistrationException;
	void unresgisterComponentInstance( String id ) throws RegistrationException;
	void savePayload( String id, String jsonString );
}
