/*
 * Appender that posts each event as JSON to the DMP manager's history endpoint for the current
 * component, synchronously on the calling thread, and hands the payload to fallbackAppend when the
 * post fails.
 */
package com.ellelin.dmp.context.event;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.DMPClient;

import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RESTEventAppender extends BaseLifecycleEventAppender {
    private static final Logger _logger = LoggerFactory.getLogger(RESTEventAppender.class);
    private static String dmpManagerUrl;
    private static DMPClient client = new DMPClient();

    static {
        // The target URL is built once at class load from DMP_MANAGER_URL and the component UUID;
        // it stays null when that variable is missing.
        client = new DMPClient();
        dmpManagerUrl = getDMPManagerURL("rest/dmp/runtime/components/%s/history", DMPContext.getContext().getComponentContext().getComponentUUID());
    }

    public RESTEventAppender() {
        super();
    }

    @Override
    public void append(DMPLogEvent event) {
        // pack event into JSON and send it to manager in SYNC mode
        String payload = null;
        try {
            payload = getJSONPayload(event);
            client.post(dmpManagerUrl, payload, ContentType.APPLICATION_JSON);
        } catch (Exception e) {
            _logger.error("Unexpected error during call to DMP Manager", e);
            // The fallback needs the built payload, so a failure inside getJSONPayload is only
            // logged.
            if (payload != null)
                // send failed event into shared system log
                fallbackAppend(payload, event.getSeverity());
        }

    }

    private static String getDMPManagerURL(String url, Object... params) {

        String managerUrl = DMPContext.getEnv("DMP_MANAGER_URL");

        if (managerUrl == null) {
            _logger.error(com.ellelin.dmp.context.Messages.getString("ERROR_DMP_MANAGER_ENV_MISSING"));
        } else {
            // A slash is added when missing, so the base and the path join as
            // base/rest/dmp/runtime/components/<uuid>/history.
            if (!managerUrl.endsWith("/")) {
                managerUrl += "/";
            }

            managerUrl += String.format(url, params);
        }
        return managerUrl;
    }
}
