/*
 * Contract with a single call that registers a user and may throw RegistrationException.
 */
package com.ellelin.dmp.core.adm.dao;

import com.ellelin.dmp.core.adm.model.User;

public interface UserDAO {
	void registerUser( User user ) throws RegistrationException;
}
