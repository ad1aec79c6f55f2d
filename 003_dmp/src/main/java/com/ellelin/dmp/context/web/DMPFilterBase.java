/*
 * Shared base for DMP filters that keeps the FilterConfig and CLIENT_ID captured in init. It gives
 * subclasses helpers to build request paths, stream a file to the response and look up the
 * component endpoint index cached in the servlet context. Further helpers test the current user
 * against CLIENT_ID or super-admin status and start metric timers from the DMPContext registry.
 * Timers are capped in number, so new timer names stop being registered once the limit is reached.
 * Subclasses must call super.init before using getFilterConfig or isRestrictedUser.
 */
package com.ellelin.dmp.context.web;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPUserPrincipal;
import com.ellelin.dmp.context.SecurityContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.Normalizer;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DMPFilterBase implements Filter {
    private static final Logger _logger = LoggerFactory.getLogger(DMPFilterBase.class);
    /**
     * Read when each instance is constructed, so DMPContext must already supply a registry before
     * any subclass is created.
     */
    private final MetricRegistry metricRegistry = DMPContext.getContext().getMetricRegistry();

    //env key that defines the timers max count limit
    protected String DMP_METRIC_TIMERS_MAX_COUNT_KEY = "DMP_METRIC_TIMERS_MAX_COUNT";

    //1000 - defines default value for  timers in case $DMP_METRIC_TIMERS_MAX_COUNT not set/wrong
    private static final int DEFAULT_METRIC_TIMERS_LIMIT = 1000;

    private FilterConfig filterConfig;
    /**
     * Set from the CLIENT_ID environment value in init; when that value is unset this stays null
     * and isRestrictedUser never matches on it.
     */
    private String CLIENT_ID;

    //defines timers max count limit
    private Integer metricTimersLimit = null;

    public static Logger getLogger() {
        return _logger;
    }

    public final static String getRequestPath(HttpServletRequest req) {
        // Result is the servlet path plus the NFKC-normalized path info, and the servlet path
        // itself is not normalized. Example: servlet path "/api" with path info "/ﬁle" gives
        // "/api/file", because NFKC folds the ligature.
        String requestPath = req.getServletPath();
        if (req.getPathInfo() != null) {
            requestPath += Normalizer.normalize(req.getPathInfo(), Normalizer.Form.NFKC);
        }
        return requestPath;
    }

    /**
     * Send a static file to the HTTP response
     *
     * @param file file to send
     * @param res  response
     * @throws IOException exception
     */
    protected void sendFile(File file, HttpServletResponse res) throws IOException {
        file = file.getCanonicalFile();  // normalize path to strip .. and //
        // Missing files and directories get a 404 and no body is streamed.
        if (!file.exists() || file.isDirectory()) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, Messages.getString("DMPFilterBase.ERROR_NOT_FOUND")); //$NON-NLS-1$
        } else {
            FileInputStream input = null;
            FileChannel channel = null;
            ServletOutputStream out = null;
            try {
                input = new FileInputStream(file);
                channel = input.getChannel();
                // Copies in 8 KB chunks: buffer and byteBuffer share one array, so each channel
                // read fills buffer directly, and clear() resets the position for the next read.
                byte[] buffer = new byte[8192];
                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                out = res.getOutputStream();
                // Status is set before any bytes are written, since writing can commit the
                // response.
                res.setStatus(HttpServletResponse.SC_OK);
                int length = 0;
                while ((length = channel.read(byteBuffer)) != -1) {
                    out.write(buffer, 0, length);
                    byteBuffer.clear();
                }
            } finally {
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(channel);
                // The response output stream is closed too, so nothing more can be written to the
                // response after this call.
                IOUtils.closeQuietly(out);
            }
        }
    }

    /**
     * Get JSON object mapper
     *
     * @return ObjectMapper
     */
    protected ObjectMapper getObjectMapper() {
        return DMPContext.getObjectMapper();
    }

    @Override
    public synchronized void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
        this.CLIENT_ID = DMPContext.getEnv("CLIENT_ID");
    }

    @Override
    public void destroy() {
    }

    /**
     * Get the component endpoint index
     *
     * @return component endpoint index
     */
    protected ComponentEndpointIndex getComponentEndpointIndex() {
        ServletContext servletContext = getFilterConfig().getServletContext();
        // Cached as a servlet context attribute, so every filter in the webapp shares one index,
        // which is built lazily on first use.
        ComponentEndpointIndex componentEndpointIndex = (ComponentEndpointIndex)servletContext.getAttribute(ComponentEndpointIndex.DMP_COMPONENT_ENDPOINT_INDEX);
        if (componentEndpointIndex == null) {
            componentEndpointIndex = new ComponentEndpointIndex();
            // If the environment value is absent or fails to parse, an empty index is cached and
            // later calls do not try to load it again.
            String componentEndpointIndexData = DMPContext.getEnv(ComponentEndpointIndex.DMP_COMPONENT_ENDPOINT_INDEX);
            if (componentEndpointIndexData != null) {
                try {
                    componentEndpointIndex = getObjectMapper().readValue(componentEndpointIndexData, ComponentEndpointIndex.class);
                } catch (Exception e) {
                    _logger.error("Unable to load component endpoint index from $DMP_COMPONENT_ENDPOINT_INDEX", e);
                }
            }
            synchronized (servletContext) {
                servletContext.setAttribute(ComponentEndpointIndex.DMP_COMPONENT_ENDPOINT_INDEX, componentEndpointIndex);
            }
        }
        return componentEndpointIndex;
    }

    protected FilterConfig getFilterConfig() {
        return this.filterConfig;
    }

    protected boolean isRestrictedUser() {
        // True when the principal's user id equals CLIENT_ID or the principal is a super admin;
        // false when there is no principal.
        DMPUserPrincipal userPrincipal = DMPContext.getContext().getSecurityContext().getUserPrincipal();
        if (userPrincipal != null) {
            if (CLIENT_ID != null && CLIENT_ID.equals(userPrincipal.getUserId())) {
                return true;
            } else if (SecurityContext.isSuperAdminUser(userPrincipal)) {
                return true;
            }
        } else {
            _logger.debug("User principal is null");
        }
        _logger.debug("User is not admin or component");
        return false;
    }

    /**
     * Returns null when the name is new and the registry already holds the limit, so callers must
     * null-check before stopping. Example: with a limit of 1000 and 1000 timers registered, a new
     * name gets null and a known name gets a context.
     */
    protected Timer.Context getTimer(String name) {
        Timer.Context result = null;
        if (isTimerExists(name) || isNotExceedTimersLimit()) {
            result = metricRegistry.timer(name).time();
        }
        return result;
    }

    private boolean isTimerExists(String name) {
        return metricRegistry.getTimers().get(name) != null;
    }

    private boolean isNotExceedTimersLimit() {
        // Counts every timer in the shared registry, including timers registered outside these
        // filters.
        return metricRegistry.getTimers().size() < getTimersLimit();
    }

    private int getTimersLimit() {
        // Computed once and cached. A non-numeric value keeps the default of 1000, and an unset
        // key does too, because Integer.parseInt(null) throws NumberFormatException.
        if (metricTimersLimit == null) {
            metricTimersLimit = DEFAULT_METRIC_TIMERS_LIMIT;
            try {
                metricTimersLimit = Integer.parseInt(DMPContext.getEnv(DMP_METRIC_TIMERS_MAX_COUNT_KEY));
            } catch (NumberFormatException e) {
                _logger.debug("Unable to parse {}", DMP_METRIC_TIMERS_MAX_COUNT_KEY);
            }
        }
        return metricTimersLimit;
    }
}
