/*
 * Stores and lists component events over REST at /rest/componentevent. save reports rejected HTTP
 * statuses as its return value instead of throwing, while list turns any failure into a
 * RuntimeException.
 */
package com.ellelin.dmp.core.adm.dao.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.core.RestResponse;
import com.ellelin.dmp.core.adm.dao.ComponentEventDAO;
import com.ellelin.dmp.core.component.event.ComponentEvent;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestComponentEventDAO extends RestBaseEventDAO implements ComponentEventDAO {
	private static final String PATH = "/rest/componentevent";
	private static final ObjectMapper objectMapper = new ObjectMapper();
	private static final Logger _logger = LoggerFactory.getLogger(RestComponentEventDAO.class);
	/**
	 * The anonymous subclass keeps the generic element type, so Jackson builds ComponentEvent
	 * objects rather than maps.
	 */
	private static final TypeReference<List<ComponentEvent>> typeReference = new TypeReference<List<ComponentEvent>>() {
	};

	public RestComponentEventDAO(String serverURI) {
		super(serverURI);
	}

	@Override
	public int save(ComponentEvent event) {

		// Overwritten on every path that returns: success sets the reply code and RestException
		// sets its code.
		int statusCode = 500;

		try {
			RestResponse response = postNew(RestComponentEventDAO.PATH, event);
			statusCode = response.getStatusCode();

			if (_logger.isDebugEnabled()) {
				_logger.debug("save() finished with status code of '{}'", statusCode);
			}

		}
		catch (RestException e) {
			_logger.error(e.getMessage());
			statusCode = e.getStatusCode();
		}
		catch (Exception e) {
			_logger.error(e.getMessage());
			throw new RuntimeException(e);
		}

		return statusCode;
	}

	@Override
	public List<ComponentEvent> list() {
		try {
			RestResponse response = get( RestComponentEventDAO.PATH );
			if (_logger.isDebugEnabled()) {
				int statusCode = response.getStatusCode();
				_logger.debug("list() finished with status code of '{}'", statusCode);
			}

			// A reply without a body yields an empty list instead of null; parse errors are caught
			// below and rethrown as RuntimeException.
			if (response.getEntity() != null) {
				List<ComponentEvent> events = objectMapper.readValue(response.getEntity(), typeReference);
				return events;

			}

		}
		catch (Exception e) {
			_logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}

		return Collections.<ComponentEvent> emptyList();

	}

}
