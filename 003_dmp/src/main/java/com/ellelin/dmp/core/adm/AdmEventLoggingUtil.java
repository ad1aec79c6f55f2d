/*
 * Asks DMP Manager whether ADM logging is enabled for one event id of the current solution and
 * component prototype. The caller gives the event id and optionally an environment, while the
 * solution and producer ids come from the DMPContext component context. A REST GET is then sent
 * through DMPClient, and the JSON reply is mapped to AdmLogSetting, whose enabled flag is
 * returned.
 */
package com.ellelin.dmp.core.adm;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.DMPClient;
import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.manager.model.adm.AdmLogSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Communication with the configuration endpoint in DMP Manager to check if eventId should be logged or not.
 */
public class AdmEventLoggingUtil {
    /**
     * Path template with one %s placeholder, passed together with the solution id to
     * getDMPManagerURL; the filter query is appended to its result.
     */
    private static String ADM_LOG_EVENT_ENABLED_PATH = "rest/dmp/runtime/solutions/%s/admLog/eventEnabled";
    /**
     * Query filled in the order env, producer, eventId; for example environment prod, producer p1
     * and event e1 give ?env=prod&producer=p1&eventId=e1.
     */
    private static String ADM_LOG_EVENT_FILTER = "?env=%s&producer=%s&eventId=%s";

    static final Logger LOG = LoggerFactory.getLogger(AdmEventLoggingUtil.class);

    /**
     * Uses the current DMP environment.
     * 
     * @param eventId
     *            get logging settings for this eventId
     * @return whether logging for the eventID is enabled
     */
    public static boolean isAdmLogEnabled(String eventId) throws DMPException {

        // Delegates with the context's current environment; if that is blank, the two-argument
        // overload substitutes design.
        return isAdmLogEnabled(eventId, DMPContext.getDmpEnvironment());
    }

    public static boolean isAdmLogEnabled(String eventId, String environment) throws DMPException {
        LOG.debug("isAdmLogEnabled started");
        if (eventId == null || eventId.trim().length() == 0) {
            LOG.error("Input eventID parameter is not valid (null or empty)");
            throw new DMPException(Messages.getString("AdmEventLoggingUtil.ERROR_EVENT_ID_PARAMETER_IS_REQUIRED")); //$NON-NLS-1$
        }

        // A blank environment is not an error here: it falls back to design, unlike the blank id
        // checks around it, which throw.
        if (environment == null || environment.trim().length() == 0) {
            environment = "design";
            LOG.warn("Input environment parameter is null or empty, set to default value '{}'", environment);
        }

        final String solutionId = DMPContext.getContext().getComponentContext().getSolutionUUID();
        if (solutionId == null || solutionId.trim().length() == 0) {
            LOG.error("Solution id is not available");
            throw new DMPException(Messages.getString("AdmEventLoggingUtil.ERROR_SOLUTION_ID_IS_NOT_AVAILABLE")); //$NON-NLS-1$
        }
        final String producer = DMPContext.getContext().getComponentContext().getComponentPrototypeUUID();
        if (producer == null || producer.trim().length() == 0) {
            LOG.error("Component prototype id is not available");
            throw new DMPException(Messages.getString("AdmEventLoggingUtil.ERROR_COMPONENT_PROTOTYPE_ID_IS_NOT_AVAILABLE")); //$NON-NLS-1$
        }
        final String filter = String.format(ADM_LOG_EVENT_FILTER, environment, producer, eventId);

        final String dmpManagerUrl = DMPContext.getContext().getDMPManagerURL(ADM_LOG_EVENT_ENABLED_PATH, solutionId) + filter;
        LOG.debug("Calling DMP Manager endpoint: {}", dmpManagerUrl);
        DMPClient client = new DMPClient();
        final String resultString = client.get(dmpManagerUrl);
        LOG.debug("DMP Manager returned value: {}", resultString);

        // Three outcomes: a parsed setting returns its flag, and a null mapping result returns
        // false. A blank reply or a parse failure throws DMPException, with the raw reply appended
        // to the message for parse failures.
        if (resultString != null && !"".equals(resultString.trim())) {
            try {
                AdmLogSetting admLogSetting = DMPContext.getObjectMapper().readValue(resultString, AdmLogSetting.class);
                if (admLogSetting != null) {
                    return admLogSetting.getEnabled();
                }
                LOG.warn("Unable to parse response from DMP Manager {}", resultString);
                return false;
            } catch (Exception ex) {
                LOG.error("Unable to parse response from DMP Manager", ex);
                throw new DMPException(Messages.getString("AdmEventLoggingUtil.ERROR_UNABLE_TO_PARSE_RESPONSE") + resultString, ex);
            }
        } else {
            LOG.error("DMP Manager returned empty response");
            throw new DMPException(Messages.getString("AdmEventLoggingUtil.ERROR_EMPTY_RESULT_FROM_DMP_MANAGER"));
        }

    }

}
