/*
 * Fetches per-solution data from the DMP Manager REST service: ADM log settings and the list of
 * service instances. Each call formats a path with the solution id and appends it to a base URL
 * read once from the DMP_MANAGER_URL environment value. It then issues a GET through a new
 * DMPClient and maps the JSON reply.
 */
package com.ellelin.dmp.core;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.manager.model.ServiceInstance;
import com.ellelin.dmp.manager.model.adm.SolutionAdmLogSettings;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolutionClient {
  private static final String QUERY_ADM_LOG_SETTINGS = "/rest/dmp/runtime/solutions/%s/admLog";
  private static final String QUERY_SOLUTION_SERVICES = "/rest/dmp/runtime/solutions/%s/services";
  /**
   * Resolved when the class is initialized, so later changes to the environment value are not
   * seen.
   */
  private static final String DMP_MANAGER_URL = DMPContext
                                                         .getEnv("DMP_MANAGER_URL");
  private static final Logger LOG = LoggerFactory
                                                 .getLogger(SolutionClient.class);
  private static ObjectMapper objectMapper = new ObjectMapper();

  /**
   * Solution "s1" queries /rest/dmp/runtime/solutions/s1/admLog. A blank reply yields a default
   * settings object rather than null, while a reply that fails to parse throws out of this method.
   * Parsing uses this class's own mapper with default settings.
   */
  public SolutionAdmLogSettings getSolutionAdmLogSettings(String solutionId)
                                                                            throws Exception
  {
    LOG.debug(
              "Calling DMP Manager to get the latest ADM log settings for solution {}",
              solutionId);
    String path = getPath(QUERY_ADM_LOG_SETTINGS, solutionId);

    DMPClient client = new DMPClient();
    String result = client.get(DMP_MANAGER_URL + path);
    LOG.debug("Returned from DMP Manager: " + result);

    SolutionAdmLogSettings settings = null;

    if (StringUtils.isNotBlank(result))
      settings = objectMapper.readValue(result, SolutionAdmLogSettings.class);
    else
      settings = new SolutionAdmLogSettings();

    return settings;
  }
  
  /**
   * Unlike the settings call, a parse failure here is logged and returned as an empty list, the
   * same result as a blank reply. Parsing uses DMPContext's shared mapper.
   */
  public Collection<ServiceInstance> getSolutionServices(String solutionId) throws DMPException {
    LOG.debug("Calling DMP Manager to get the list of Services for solution {}", solutionId);
    String path = getPath(QUERY_SOLUTION_SERVICES, solutionId);

    DMPClient client = new DMPClient();
    String result = client.get(DMP_MANAGER_URL + path);
    LOG.info("DEBUG: Returned from DMP Manager: " + result);
    if(StringUtils.isNotBlank(result)) {
        try {
            return DMPContext.getObjectMapper().readValue(result, new TypeReference<Collection<ServiceInstance>>() {});
          } catch (IOException e) { // Response is not the one expected
            String errorMessage = com.ellelin.dmp.context.Messages.getString("DMPClient.ERROR_UNABLE_TO_PARSE_RESPONSE") + result; //$NON-NLS-1$
            LOG.warn( errorMessage );
            return Collections.emptyList();
          } 
    }else {
      return Collections.emptyList();
    }
  }

  /**
   * Protected so subclasses can change how paths are built; a null id is formatted as the text
   * "null".
   */
  protected String getPath(String path, Object... args) {
    String p = String.format(path, args);
    return p;
  }
}
