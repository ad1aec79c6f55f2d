/*
 * REST access to core DMP events at /rest/coreevent: save posts one event, list fetches all of
 * them and findById fetches one by id. save returns the HTTP status, maps rejected statuses from
 * RestException to their code and times each call on its own metric; the read methods rethrow any
 * failure unchecked and parse reply bodies with a shared ObjectMapper.
 */
package com.ellelin.dmp.core.adm.dao.rest;

import com.codahale.metrics.Timer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.RestResponse;
import com.ellelin.dmp.core.adm.dao.DMPEventDAO;
import com.ellelin.dmp.core.event.DMPEvent;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestDMPEventDAO extends RestBaseEventDAO implements DMPEventDAO {

	private static final String PATH = "/rest/coreevent";
	private static final ObjectMapper objectMapper = new ObjectMapper();
	private static final Logger _logger = LoggerFactory.getLogger(RestDMPEventDAO.class);
	/**
	 * Measures only save calls and wraps around the shared request timer of the base class.
	 */
	private static final Timer requestTimer = DMPContext.getContext().getMetricRegistry().timer("adm-event-timer");
	private static final TypeReference<List<DMPEvent>> typeReference = new TypeReference<List<DMPEvent>>() {
	};

	public RestDMPEventDAO(String serverURI) {
		super(serverURI);
	}

	@Override
	public int save(DMPEvent event) {
		// Started before the request and closed in finally, so failed saves are timed too.
		final Timer.Context time = requestTimer.time();
		int statusCode = 500;

		try {
			RestResponse response = postNew(RestDMPEventDAO.PATH, event);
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
		finally {
			time.close();
		}

		return statusCode;
	}

	@Override
	public List<DMPEvent> list() {
		try {
			RestResponse response = get(RestDMPEventDAO.PATH);
			if (_logger.isDebugEnabled()) {
				int statusCode = response.getStatusCode();
				_logger.debug("list() finished with status code of '{}'", statusCode);
			}

			// A reply without a body yields an empty list.
			if (response.getEntity() != null) {
				List<DMPEvent> events = objectMapper.readValue(response.getEntity(), typeReference);
				return events;

			}

		}
		catch (Exception e) {
			_logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}

		return Collections.<DMPEvent> emptyList();
	}

	@Override
	public DMPEvent findById(String eventId) {
		try {
			// For id e1 the request goes to /rest/coreevent/e1.
			String path = RestDMPEventDAO.PATH + "/" + eventId;
			RestResponse response = get(path);
			if (_logger.isDebugEnabled()) {
				int statusCode = response.getStatusCode();
				_logger.debug("list() finished with status code of '{}'", statusCode);
			}

			// A reply without a body returns null; rejected statuses throw in get and leave as
			// RuntimeException, so they never produce null here.
			if (response.getEntity() == null) {
				return null;
			}

			DMPEvent event = objectMapper.readValue(response.getEntity(), DMPEvent.class);
			return event;

		}
		catch (Exception e) {
			_logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}
}
