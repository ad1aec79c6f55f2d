/*
 * Registers, unregisters and updates component instances at /rest/componentInstance over REST.
 * Registration and unregistration wrap any failure, rejected HTTP statuses included, in
 * RegistrationException, while savePayload only logs failures and returns normally.
 */
package com.ellelin.dmp.core.adm.dao.rest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.core.RestResponse;
import com.ellelin.dmp.core.adm.dao.ComponentInstanceDAO;
import com.ellelin.dmp.core.adm.dao.RegistrationException;
import com.ellelin.dmp.core.adm.dao.RegistrationInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestComponentInstanceDAO extends RestBaseEventDAO implements ComponentInstanceDAO {
	private static final String PATH = "/rest/componentInstance";
	private static final Logger _logger = LoggerFactory.getLogger(RestComponentInstanceDAO.class);


	public RestComponentInstanceDAO(String serverURI) {
		super(serverURI);
	}

	@Override
	public void registerComponentInstance( RegistrationInfo registrationInfo ) throws RegistrationException {
		try {
			// Posts the RegistrationInfo as JSON with the client token; the reply body is not
			// inspected, only its status is logged at debug level.
			RestResponse response = postNew(RestComponentInstanceDAO.PATH, registrationInfo );
			if (_logger.isDebugEnabled()) {
				int statusCode = response.getStatusCode();
				_logger.debug("resgisterComponentInstance() finished with status code of '{}'", statusCode);
			}

		}
		catch (Exception e) {
			_logger.error(e.getMessage(), e);
			throw new RegistrationException(e);
		}		
	}

	@Override
	public void unresgisterComponentInstance( String id ) throws RegistrationException {		
		try {
			// For id abc the DELETE goes to .../rest/componentInstance/abc.
			RestResponse response = delete( RestComponentInstanceDAO.PATH + "/" + id );
			if (_logger.isDebugEnabled()) {
				int statusCode = response.getStatusCode();
				_logger.debug("unregisterComponentInstance() finished with status code of '{}'", statusCode);
			}

		}
		catch (Exception e) {
			_logger.error(e.getMessage(), e);
			throw new RegistrationException(e);
		}
	}

	@Override
	public void savePayload(String id, String jsonString) {
		try {
			// Parsing into a JsonNode first makes invalid JSON fail before any request; the tree
			// is then written back out as the PUT body, so the server gets re-serialized JSON
			// rather than the original text.
			RestResponse response = put( RestComponentInstanceDAO.PATH + "/" + id, new ObjectMapper().readTree(jsonString) );
			if (_logger.isDebugEnabled()) {
				int statusCode = response.getStatusCode();
				_logger.debug("savePayload() finished with status code of '{}'", statusCode);
			}

		}
		catch (Exception e) {
			// Logged with stack trace and not rethrown; the method returns normally either way.
			_logger.error(e.getMessage(), e);
		}
	}
	
}
