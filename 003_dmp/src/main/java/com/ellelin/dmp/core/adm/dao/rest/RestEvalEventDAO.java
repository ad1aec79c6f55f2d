/*
 * Sends evaluation events to a REST service under the /rest/evalevent path and reads them back,
 * using the request helpers of RestBaseEventDAO. save posts one event and returns the HTTP status
 * code. list issues a GET and uses a shared Jackson mapper to turn the JSON body into EvalEvent
 * objects.
 */
package com.ellelin.dmp.core.adm.dao.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.core.RestResponse;
import com.ellelin.dmp.core.adm.dao.EvalEventDAO;
import com.ellelin.dmp.core.component.eval.event.EvalEvent;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestEvalEventDAO extends RestBaseEventDAO implements EvalEventDAO {

    private static final Logger _logger = LoggerFactory.getLogger(RestEvalEventDAO.class);
    private static final String PATH = "/rest/evalevent";
    private static final ObjectMapper objectMapper = new ObjectMapper();
    private static final Logger LOG = LoggerFactory.getLogger(RestEvalEventDAO.class);
    /**
     * The anonymous subclass keeps the full generic type List<EvalEvent> at runtime, so Jackson
     * builds EvalEvent elements rather than plain maps.
     */
    private static final TypeReference<List<EvalEvent>> typeReference = new TypeReference<List<EvalEvent>>() {
    };

    public RestEvalEventDAO(String serverURI) {
        super(serverURI);
    }

    /**
     * A RestException is not rethrown; its status code becomes the return value, so callers must
     * check the number. Any other failure is wrapped in a RuntimeException.
     */
    @Override
    public int save(EvalEvent event) {
        int statusCode = 500;
        try {
            RestResponse response = postNew(PATH, event);
            statusCode = response.getStatusCode();
            if (LOG.isDebugEnabled())
                LOG.debug("save() finished with status code of '{}'", statusCode);
        } catch (RestException e) {
            _logger.error(e.getMessage());
            statusCode = e.getStatusCode();
        } catch (Exception e) {
            _logger.error(e.getMessage());
            throw new RuntimeException(e);
        }
        return statusCode;
    }

    @Override
    public List<EvalEvent> list() {
        try {
            RestResponse response = get(PATH);
            if (LOG.isDebugEnabled()) {
                int statusCode = response.getStatusCode();
                LOG.debug("list() finished with status code of '{}'", statusCode);
            }

            // A response with no body yields an empty list rather than null. A body that fails to
            // parse lands in the catch below and is rethrown.
            if (response.getEntity() != null) {
                List<EvalEvent> events = objectMapper.readValue(response.getEntity(), typeReference);
                return events;
            }
        } catch (Exception e) {
            _logger.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
        return Collections.emptyList();
    }
}
