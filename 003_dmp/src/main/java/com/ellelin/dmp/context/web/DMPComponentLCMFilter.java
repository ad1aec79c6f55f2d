/*
 * Servlet filter that sorts each request by its path into a DMP request type and wraps the request
 * or response in buffering intercepters when that type needs it. It runs a pre-process step that
 * may answer the request itself: it refuses restricted types, pulls configuration state, or serves
 * container operations. Otherwise it passes the request down the chain and post-processes the
 * buffered response. That step merges and indexes component.json, calls the registered
 * ComponentLifecycleHandlers for each lifecycle phase, or serves files under DMP-INF. The static
 * path-to-type map is filled in init, so exact lifecycle paths are only recognised after init has
 * run. State crosses requests through DMPContext environment values such as DMP_REVISION, the
 * endpoint index and the state-loaded flag.
 */
package com.ellelin.dmp.context.web;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.ellelin.dmp.component.descriptor.ComponentDeploymentDescriptor;
import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.component.descriptor.DescriptorElement;
import com.ellelin.dmp.component.descriptor.EndpointDescriptor;
import com.ellelin.dmp.component.descriptor.FactoryDescriptor;
import com.ellelin.dmp.component.descriptor.UserInterfaceDescriptor;
import com.ellelin.dmp.context.ComponentContext;
import com.ellelin.dmp.context.ContainerRequestHandler;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPEnv;
import com.ellelin.dmp.context.DefaultContainerRequestContextResolver;
import com.ellelin.dmp.context.health.DMPHealthCheckRegistry;
import com.ellelin.dmp.context.lifecycle.ComponentCommitRequest;
import com.ellelin.dmp.context.lifecycle.ComponentLifecycleException;
import com.ellelin.dmp.context.lifecycle.ComponentLifecycleHandler;
import com.ellelin.dmp.context.lifecycle.ComponentPostCommitRequest;
import com.ellelin.dmp.context.lifecycle.ComponentPostCommitResponse;
import com.ellelin.dmp.context.lifecycle.ComponentPostPullRequest;
import com.ellelin.dmp.context.lifecycle.ComponentPostPullResponse;
import com.ellelin.dmp.context.lifecycle.ComponentPreCommitRequest;
import com.ellelin.dmp.context.lifecycle.ComponentPrePullRequest;
import com.ellelin.dmp.context.lifecycle.ComponentPullRequest;
import com.ellelin.dmp.context.lifecycle.ComponentPullResponse;
import com.ellelin.dmp.context.lifecycle.ComponentSyncRequest;
import com.ellelin.dmp.context.lifecycle.ComponentSyncResponse;
import com.ellelin.dmp.core.DMPClient;
import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.manager.model.ComponentContainerServiceRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DMPComponentLCMFilter is responsible for supporting DMP Component Life Cycle
 * Management (LCM). It intercepts DMP LCM requests (e.g. component.json,
 * pre_commit, commit, etc.) and handles them or passes them to registered
 * ComponentLifecycleHandlers.
 *
 */
public class DMPComponentLCMFilter extends DMPFilterBase {

    private static final Logger _logger = LoggerFactory.getLogger(DMPComponentLCMFilter.class);
    @SuppressWarnings("unused")
    private static final DMPHealthCheckRegistry healthCheckRegistry = DMPContext.getContext().getHealthCheckRegistry();
    /**
     * Metrics come from the shared DMPContext registry; MetricRegistry.name joins its parts with
     * dots, so this timer is registered as "DMPComponentLCMFilter.doFilter".
     */
    private final MetricRegistry metricRegistry = DMPContext.getContext().getMetricRegistry();
    /**
     * Times the whole of doFilter: classification, pre-processing, the rest of the chain and
     * post-processing.
     */
    private final Timer totalTimer = metricRegistry
            .timer(MetricRegistry.name(DMPComponentLCMFilter.class.getSimpleName(), "doFilter"));
    /**
     * Incremented once per request before any work, so it also counts requests that pre-processing
     * answers or rejects.
     */
    private final Counter totalRequests = metricRegistry
            .counter(MetricRegistry.name(DMPComponentLCMFilter.class.getSimpleName(), "count"));
    /**
     * Times only preProcess, including any configuration pull or container handler call it makes.
     */
    private final Timer preProcessTimer = metricRegistry
            .timer(MetricRegistry.name(DMPComponentLCMFilter.class.getSimpleName(), "preProcess"));
    /**
     * Times only postProcess, which covers the handler calls and the writing of the buffered
     * response.
     */
    private final Timer postProcessTimer = metricRegistry
            .timer(MetricRegistry.name(DMPComponentLCMFilter.class.getSimpleName(), "postProcess"));

    /**
     * Lifecycle paths are matched exactly, as whole strings, against the path computed in
     * doFilter; init maps each of them to its request type.
     */
    private static final String PRE_COMMIT_URL = "/rest/dmp/pre_commit";
    private static final String COMMIT_URL = "/rest/dmp/commit";
    private static final String POST_COMMIT_URL = "/rest/dmp/post_commit";
    private static final String PRE_PULL_URL = "/rest/dmp/pre_pull";
    private static final String PULL_URL = "/rest/dmp/pull";
    private static final String POST_PULL_URL = "/rest/dmp/post_pull";
    /**
     * component.json is not in RESTRICTED_REQUEST_TYPES, so any caller may read the merged
     * descriptor.
     */
    private static final String COMPONENT_JSON_URL = "/rest/dmp/component.json";
    /**
     * Unlike the lifecycle paths, this is a prefix: any path starting with "/public" is classed as
     * PUBLIC.
     */
    private static final String PUBLIC_URL = "/public";

    private static final String SYNC_URL = "/rest/dmp/sync";

    /**
     * Component configuration state is loaded once per component start.  This flag is set based on an environment variable.
     */
    private static final String COMPONENT_STATE_LOADED_NAME = "COMPONENT_STATE_LOADED";

    /**
     * Environment variable read through DMPContext.getEnv; the value "true", in any case, stops
     * the Togglz console contribution from being added to component.json.
     */
    private static final String DMP_DISABLE_TOGGLZ_CONSOLE = "DMP_DISABLE_TOGGLZ_CONSOLE";

    /**
     * Types that only a restricted user may call; preProcess answers 403 for anyone else.
     * COMPONENT_JSON, PUBLIC, ENDPOINT and OTHER are absent, so they reach the application for any
     * caller.
     */
    private static final Set<DMPRequestType> RESTRICTED_REQUEST_TYPES = new HashSet<>(Arrays.asList(DMPRequestType.PRE_COMMIT,
            DMPRequestType.COMMIT,
            DMPRequestType.POST_COMMIT,
            DMPRequestType.PRE_PULL,
            DMPRequestType.PULL,
            DMPRequestType.POST_PULL,
            DMPRequestType.SYNC,
            DMPRequestType.CONTAINER));

    /**
     * Request types whose request is wrapped in HttpServletRequestIntercepter before preProcess.
     * The casts in preProcess and postProcess depend on this set including every type they cast
     * for, so a type added to those switches must be added here too.
     */
    private static final Set<DMPRequestType> INTERCEPT_REQUESTS =
    		new HashSet<>(Arrays.asList(DMPRequestType.PRE_COMMIT, DMPRequestType.COMMIT, DMPRequestType.POST_COMMIT, DMPRequestType.PRE_PULL, DMPRequestType.PULL, DMPRequestType.POST_PULL, DMPRequestType.SYNC, DMPRequestType.CONTAINER));
    /**
     * Response types that are buffered so postProcess can inspect the status and rewrite the body.
     * CONTAINER is absent, so container responses go straight to the client and postProcess leaves
     * them alone.
     */
    private static final Set<DMPRequestType> INTERCEPT_RESPONSES =
    		new HashSet<>(Arrays.asList(DMPRequestType.COMPONENT_JSON, DMPRequestType.PUBLIC, DMPRequestType.PRE_COMMIT, DMPRequestType.COMMIT, DMPRequestType.POST_COMMIT, DMPRequestType.PRE_PULL, DMPRequestType.PULL, DMPRequestType.POST_PULL, DMPRequestType.SYNC));
    /**
     * Shared by every filter instance and filled in init; until then it is empty, and each path
     * falls through to the prefix, container and endpoint-index checks in getRequestType.
     */
    private static Map<String, DMPRequestType> REQUEST_TYPES = new HashMap<>();

    /**
     * Redeclares getComponentLifecycleHandlers in this package, so the filter can call the
     * protected method that ComponentContext declares in another package.
     */
    private class ComponentContextProxy extends ComponentContext {
        public ComponentContextProxy() {
            // Built against DMPEnv.getInstance(null) rather than the component context held by
            // DMPContext.
            super(DMPEnv.getInstance(null));
        }

        @Override
        protected Collection<ComponentLifecycleHandler> getComponentLifecycleHandlers() {
            return super.getComponentLifecycleHandlers();
        }
    }

    /**
     * One proxy per filter instance; every post-process step gets its handler list through it.
     */
    private final ComponentContextProxy COMPONENT_CONTEXT_PROXY = new ComponentContextProxy();

    /**
     * Run pre-processing step for requests of the specified type.
     *
     * @param req HttpServletRequest
     * @param requestType DMP request type
     * @param res HttpServletResponse
     * @return true if request has been processed, and normal servlet request processing should be skipped
     * @throws IOException if an I/O exception occurs in the filter
     */
    protected boolean preProcess(HttpServletRequest req, DMPRequestType requestType, HttpServletResponse res) throws IOException {
        // Checked before any type-specific step. Returning true makes doFilter skip the chain and
        // postProcess, so the 403 is the whole response.
        if (RESTRICTED_REQUEST_TYPES.contains(requestType) && !isRestrictedUser()) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return true;
        }

        // Only PULL, SYNC and CONTAINER have a pre-step; every other type returns false and
        // continues down the chain.
        switch (requestType) {
            case PULL:
                // The cast holds because PULL and CONTAINER are in INTERCEPT_REQUESTS, so doFilter
                // has already wrapped the request.
                return preProcessPull((HttpServletRequestIntercepter) req, res);
            case SYNC:
                return preProcessSync(req, res);
            case CONTAINER:
                return preProcessContainer((HttpServletRequestIntercepter) req, res);
            default:
                return false;
        }
    }

    /**
     * Execute preprocess step for the request type DMPRequestType.PULL.
     * Pulls configuration state from repository.
     */
    private boolean preProcessPull(HttpServletRequestIntercepter req, HttpServletResponse res) throws IOException {
        // Only a POST can trigger a pull; other methods go on to the application untouched.
        if ("POST".equalsIgnoreCase(req.getMethod())) {
            ComponentPullRequest pullRequest = null;
            try {
                // Reads the body from the intercepter's buffer, and postProcessPull reads the same
                // bytes again later.
                pullRequest = DMPContext.getObjectMapper().readValue(req.getRequestBytes(), ComponentPullRequest.class);
                // A pull that carries no configuration changes skips the repository pull but still
                // reaches the application and postProcess.
                if (!pullRequest.isConfigurationChanges()) {
                    return false;
                }
            } catch (Exception e) {
                _logger.error("Unable to parse pull request", e);
                // A body that cannot be parsed gets 400 with the parser message, and returning
                // true keeps it away from the application.
                res.setStatus(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                return true;
            }
            return checkAndPullConfig(res);
        }
        return false;
    }

    /**
     * Execute preprocess step for the request type DMPRequestType.SYNC.
     * Pulls configuration state from repository.
     */
    private boolean preProcessSync(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // For a POST, sync always pulls state and does not check for configuration changes as pull
        // does. It returns true only when checkAndPullConfig has already sent an error.
        boolean skip = false;
        if ("POST".equalsIgnoreCase(req.getMethod())) {
            skip = checkAndPullConfig(res);
            if (!skip) {
                // The environment is re-initialised only after a pull that did not fail, so it is
                // built from the state just pulled.
                DMPContext.getDMPEnv().init();
            }
        }
        return skip;
    }

    /**
     * Handles container requests on "/" for a component with an instance id. It returns true only
     * when a ContainerRequestHandler produced a response or failed.
     */
    private boolean preProcessContainer(HttpServletRequestIntercepter req, HttpServletResponse res) throws IOException {
        DMPEnv dmpEnv = DMPContext.getDMPEnv();
        // Without an instance id the request continues down the chain; getRequestType only picks
        // CONTAINER when the id is set, so this guard mostly covers direct calls.
        if (dmpEnv.getInstanceId() == null) {
            return false;
        }
        ComponentContainerServiceRequest containerRequest = null;

        // With default processing on, each deployment-descriptor variable from a POST body is
        // copied into the environment with setProperty(key, value, false).
        if (DefaultContainerRequestContextResolver.isDefaultProcessing() && "POST".equalsIgnoreCase(req.getMethod())) {
            try {
                containerRequest = getObjectMapper().readValue(req.getRequestBytes(), ComponentContainerServiceRequest.class);
                Map<String, String> envVars = containerRequest.getDeploymentDescriptor().getVariables();
                for (Map.Entry<String, String> entry : envVars.entrySet()) {
                    dmpEnv.setProperty(entry.getKey(), entry.getValue(), false);
                }
            } catch (Exception e) {
                // A failure here is only logged; the handler below still runs, and parses the body
                // itself if containerRequest is still null.
                _logger.warn("Unable to process container environment update", e);
            }
        }

        // The handler is optional; without one every container request falls through to the
        // application.
        ContainerRequestHandler handler = ComponentContext.getContainerRequestHandler();
        boolean skipProcessing = false;
        if (handler != null) {
            try {
                if ("POST".equalsIgnoreCase(req.getMethod())) {
                    // Reuses the body parsed above when there was one, so a POST is parsed once.
                    if (containerRequest == null) {
                        containerRequest = getObjectMapper().readValue(req.getRequestBytes(), ComponentContainerServiceRequest.class);
                    }

                    ComponentDeploymentDescriptor result = handler.createOrUpdateContainer(dmpEnv.getInstanceId(), containerRequest);
                    // A null result means the handler declined, and the request continues to the
                    // application.
                    if (result != null) {
                        res.setStatus(HttpServletResponse.SC_OK);
                        getObjectMapper().writeValue(res.getOutputStream(), result);
                        skipProcessing = true;
                    }
                } else if ("GET".equalsIgnoreCase(req.getMethod())) {
                    ComponentDeploymentDescriptor result = handler.getContainer(dmpEnv.getInstanceId());
                    if (result != null) {
                        res.setStatus(HttpServletResponse.SC_OK);
                        getObjectMapper().writeValue(res.getOutputStream(), result);
                        skipProcessing = true;
                    }
                } else if ("DELETE".equalsIgnoreCase(req.getMethod())) {
                    boolean deleted = handler.deleteContainer(dmpEnv.getInstanceId());
                    if (deleted) {
                        // A successful delete answers 204 with no body; a false result lets the
                        // application handle the DELETE.
                        res.setStatus(HttpServletResponse.SC_NO_CONTENT);
                        skipProcessing = true;
                    }
                }
            } catch (DMPException e) {
                // A DMPException from any handler call becomes 500 with the exception text, and
                // the application is skipped.
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
                skipProcessing = true;
            }
        }

        return skipProcessing;
    }

    /**
     * Returns true only after it has already sent a 500; when auto LCM is off it does nothing and
     * returns false.
     */
    private boolean checkAndPullConfig(HttpServletResponse res) throws IOException {
        if (DMPContext.getDMPEnv().isEnableAutoLCM()) {
            try {
                // pullConfigDir returns false when the repository holds no state yet for this
                // instance, and then the local configuration is pushed as the starting state.
                boolean stateLoaded = DMPContext.getContext().getComponentContext().pullConfigDir();
                if (!stateLoaded) {
                    _logger.info("Configuration state does not yet exist for this component instance, pushing initial state to the repository");
                    DMPContext.getContext().getComponentContext().pushConfigDir();
                }
            } catch (DMPException e) {
                String msg = "Unable to pull component configuration state: " + e.getMessage();
                _logger.error(msg, e);
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg);
                return true;
            }
        }
        return false;
    }

    /**
     * Run post processing step for the specified request type.
     *
     * @param req HttpServletRequest
     * @param requestPath request path
     * @param requestType DMP request type
     * @param res HttpServletResponse
     * @throws IOException if an I/O exception occurs in the filter
     */
    protected void postProcess(HttpServletRequest req, String requestPath, DMPRequestType requestType, HttpServletResponse res) throws IOException {
        // Only buffered responses are post-processed; OTHER, ENDPOINT and CONTAINER responses were
        // written directly by the chain.
        if (res instanceof HttpServletResponseIntercepter) {
            HttpServletResponseIntercepter interceptedResponse = (HttpServletResponseIntercepter) res;
            // From here res is the underlying response, so file sends and errors for PUBLIC bypass
            // the buffer.
            res = interceptedResponse.getResponse();
            int status = interceptedResponse.getStatus();
            if (_logger.isDebugEnabled()) {
                _logger.debug("Intercepted response status "+status+" for URL " + requestPath);
            }
            // Each type-specific method calls finishResponse itself and returns. PUBLIC with a
            // non-404 status, and the types without their own method, fall to the finishResponse
            // call below, which writes the application's buffered output.
            switch (requestType) {
                case PULL:
                    postProcessPull((HttpServletRequestIntercepter) req, interceptedResponse);
                    return;
                case SYNC:
                    postProcessSync((HttpServletRequestIntercepter) req, interceptedResponse);
                    return;
                case COMPONENT_JSON:
                    postProcessComponentJSON(interceptedResponse);
                    return;
                case PRE_COMMIT:
                    postProcessPreCommit((HttpServletRequestIntercepter) req, interceptedResponse);
                    return;
                case COMMIT:
                    postProcessCommit((HttpServletRequestIntercepter) req, interceptedResponse);
                    return;
                case POST_COMMIT:
                    postProcessPostCommit((HttpServletRequestIntercepter) req, interceptedResponse);
                    return;
                case PRE_PULL:
                    postProcessPrePull((HttpServletRequestIntercepter) req, interceptedResponse);
                    return;
                case POST_PULL:
                    postProcessPostPull((HttpServletRequestIntercepter) req, interceptedResponse);
                    return;
                case PUBLIC:
                    // Files under DMP-INF are served only when the application itself answered 404
                    // for the public path.
                    if (status == HttpServletResponse.SC_NOT_FOUND) {
                    	File publicBase = new File(DMPContext.getDataDirectory(), "/DMP-INF");
                    	// The full request path, "/public" included, is joined under DMP-INF after
                    	// removing ".." sequences. For example, /public/img/a.png maps to
                    	// <dataDir>/DMP-INF/public/img/a.png.
                    	File publicFile = new File(DMPContext.getDataDirectory(), "/DMP-INF"+requestPath.replace("..", ""));
                    	// A target that resolves outside DMP-INF gets a plain 404 instead of the
                    	// file.
                    	if (isWithinDirectory(publicBase, publicFile)) {
                    		sendFile(publicFile, res);
                    	} else {
                    		res.sendError(HttpServletResponse.SC_NOT_FOUND);
                    	}
                    	return;
                    }
                    break;
                default:
            }

            interceptedResponse.finishResponse();
        }
    }

    /**
     * Compares canonical paths, which resolve "." segments and symlinks. Adding the separator
     * stops a sibling from matching: with base /d/DMP-INF, the file /d/DMP-INF2/x does not start
     * with "/d/DMP-INF/" and is rejected.
     */
    private static boolean isWithinDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * A 404, 403 or 405 from the application is taken to mean it does not implement the lifecycle
     * endpoint, so the filter supplies the default behaviour. Any other status, 500 included,
     * counts as implemented.
     */
    private boolean isEndpointImplemented(HttpServletResponseIntercepter response) {
        int status = response.getStatus();
        switch (status) {
        case HttpServletResponse.SC_NOT_FOUND:
        case HttpServletResponse.SC_FORBIDDEN:
        case HttpServletResponse.SC_METHOD_NOT_ALLOWED:
            return false;
        default:
            return true;
        }
    }

    /**
     * Builds the served component.json. The body comes from the application, else from
     * DMP-INF/component.json, else from the DMP Manager. It is then parsed after variable
     * substitution, stamped with environment ids and lock state, merged with each handler's
     * descriptor, indexed for endpoints, and written back as 200.
     */
    private void postProcessComponentJSON(HttpServletResponseIntercepter interceptedResponse) throws IOException {
        int status = interceptedResponse.getStatus();
        HttpServletResponse res = interceptedResponse.getResponse();
        byte[] data = interceptedResponse.getResponseData();

        // The status and body are taken before any fallback, so a fallback replaces only the body.
        if (!isEndpointImplemented(interceptedResponse)) {
            File componentJSONFile = new File(DMPContext.getDataDirectory(), "/DMP-INF/component.json");
            if (_logger.isDebugEnabled()) {
                _logger.debug("Component did not return component.json, trying to serve "+componentJSONFile.getAbsolutePath()+"; file exists="+componentJSONFile.exists());
            }
            // A local file takes precedence over asking the DMP Manager, and a directory at that
            // path is ignored.
            if (componentJSONFile.exists() && !componentJSONFile.isDirectory()) {
                try (FileInputStream in = new FileInputStream(componentJSONFile)) {
                    data = IOUtils.toByteArray(in);
                }
            } else {
                try {
                    // A manager failure is only logged, so data stays null. It is also null when
                    // no prototype UUID is set, and both cases end in 404.
                    data = getComponentJSONFromDMPManager();
                } catch (DMPException e) {
                    _logger.error("Unable to get the archetype's component.json from the DMPManager", e);
                }
                if (data == null) {
                    res.sendError(HttpServletResponse.SC_NOT_FOUND, Messages.getString("DMPFilterBase.ERROR_NOT_FOUND"));
                    return;
                }
            }
        }

        ComponentDescriptor componentDescriptor = null;
        // A 500 from the application is passed through unchanged. The status was captured before
        // the fallback, so a fallback body is never skipped by this check.
        if (status == HttpServletResponse.SC_INTERNAL_SERVER_ERROR) {
            interceptedResponse.finishResponse();
            return;
        } else {
            try {
                // Substitutes environment variables into the raw text before parsing, so
                // placeholders anywhere in the JSON are resolved by DMPEnv.
                String json = DMPContext.getDMPEnv().substituteVariables(new String(data, StandardCharsets.UTF_8));
                componentDescriptor = ComponentDescriptor.fromJSON(json);
            } catch (Exception e) {
                _logger.error("Unable to parse component.json",e);
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
                return;
            }
        }

        addComponentEnvVars(componentDescriptor);
        addTogglzConsoleContribution(componentDescriptor);

        // Each handler's descriptor is run through JSON so the same variable substitution applies,
        // then merged under that handler's inbound root. The first ComponentLifecycleException
        // stops the merge and answers 412.
        Collection<ComponentLifecycleHandler> handlers = COMPONENT_CONTEXT_PROXY.getComponentLifecycleHandlers();
        if (handlers.size() > 0) {
            try {
                for (ComponentLifecycleHandler handler : handlers) {
                    _logger.debug("Invoking ComponentLifecycleHandler.getComponentDescriptor() at {}", handler.getInboundRoot());
                    ComponentDescriptor subComponentDescriptor = handler.getComponentDescriptor();
                    if (subComponentDescriptor != null) {
                        String json = DMPContext.getDMPEnv().substituteVariables(subComponentDescriptor.toJSON());
                        subComponentDescriptor = ComponentDescriptor.fromJSON(json);
                        componentDescriptor.mergeSubComponentDescriptor(subComponentDescriptor, handler.getInboundRoot());
                    }
                }
            } catch (ComponentLifecycleException e) {
                _logger.error("Handler returned error for component.json request", e);
                res.sendError(HttpServletResponse.SC_PRECONDITION_FAILED, e.getMessage());
                return;
            }
        }

        try {
            // Registers endpoint contributions so getRequestType can later class matching paths as
            // ENDPOINT. Failures here are logged and component.json is still returned.
            List<DescriptorElement> endpoints = componentDescriptor.findContributions("endpoint", null, null);
            ComponentEndpointIndex componentEndpointIndex = getComponentEndpointIndex();
            boolean indexChanged = false;
            for (DescriptorElement de : endpoints) {
                if (de instanceof EndpointDescriptor) {
                    // index() is written before the ||, so it runs for every endpoint even after
                    // an earlier one has already changed the index.
                    indexChanged = componentEndpointIndex.index((EndpointDescriptor) de) || indexChanged;
                }
            }
            // The index is written only when at least one endpoint changed it, which avoids
            // rewriting it on every component.json request.
            if (indexChanged) {
                saveComponentEndpointIndex(componentEndpointIndex);
            }
        } catch (Exception e) {
            _logger.warn("Unable to process component.json",e);
        }

        String componentJSON = componentDescriptor.toJSON();
        if (_logger.isDebugEnabled()) {
            // Logs at most the first 100 characters followed by "...", so large descriptors do not
            // flood the debug log.
            _logger.debug("Returning component.json: {}", componentJSON.length() <= 100 ? componentJSON : (componentJSON.substring(0, 100)+"..."));
        }
        // Forces 200 even when the application answered 404 and a fallback body was used.
        interceptedResponse.setStatus(HttpServletResponse.SC_OK);
        interceptedResponse.finishResponse(componentJSON.getBytes("UTF-8"));
    }

    /**
     * Looks for the Togglz console servlet on the context class loader without initialising it.
     * When the class is present, it appends an html user-interface contribution with the relative
     * URL togglz/index.
     */
    private void addTogglzConsoleContribution(ComponentDescriptor componentDescriptor) {
        if ("true".equalsIgnoreCase(DMPContext.getEnv(DMP_DISABLE_TOGGLZ_CONSOLE))) return;
        try {
            Class.forName("org.togglz.console.TogglzConsoleServlet", false, Thread.currentThread().getContextClassLoader());
            UserInterfaceDescriptor descriptor = new UserInterfaceDescriptor();
            descriptor.setType("html");
            descriptor.setUrl("togglz/index");
            descriptor.setName("Togglz admin console");
            descriptor.setDescription("Togglz admin console for managing feature enablement");
            componentDescriptor.getContributions().add(descriptor);
            _logger.debug("Added Togglz admin console contribution to component.json");
            _logger.debug(componentDescriptor.toJSON());
        } catch (Throwable e) {
            _logger.debug("Togglz admin console is not configured");
        }
    }

    /**
     * Each environment id overrides the descriptor's value only when it is set, so a null leaves
     * the value from component.json as it was.
     */
    private void addComponentEnvVars(ComponentDescriptor componentDescriptor) {
        String prototypeUUID = DMPContext.getEnv("DMP_COMPONENT_PROTOTYPE_UUID");
        if (prototypeUUID != null) {
            componentDescriptor.setPrototypeUUID(prototypeUUID);
        }

        String componentUUID = DMPContext.getEnv("DMP_COMPONENT_UUID");
        if (componentUUID != null) {
            componentDescriptor.setComponentUUID(componentUUID);
        }

        String componentInstanceUUID = DMPContext.getEnv("DMP_COMPONENT_INSTANCE_UUID");
        if (componentInstanceUUID != null) {
            componentDescriptor.setInstanceUUID(componentInstanceUUID);
        }

        // The lock flag is always taken from the component context and overwrites whatever
        // component.json declared.
        boolean isConfigurationLocked = DMPContext.getContext().getComponentContext().isConfigurationLocked();
        componentDescriptor.setLockConfiguration(isConfigurationLocked);

        // When locked, every factory contribution found for the current DMP environment is set
        // inactive.
        if (componentDescriptor.isLockConfiguration()) {
            List<DescriptorElement> componentFactories = componentDescriptor.findContributions("factory", null, DMPContext.getDmpEnvironment());
            for (DescriptorElement el : componentFactories) {
                FactoryDescriptor factory = (FactoryDescriptor) el;
                factory.setActive(false);
            }
        }
    }

    /**
     * Get the archetype's component.json from the DMPManager
     */
    private byte[] getComponentJSONFromDMPManager() throws DMPException {
        // Returns null when DMP_COMPONENT_PROTOTYPE_UUID is unset, and the caller then answers
        // 404.
        String prototypeUUID = DMPContext.getEnv("DMP_COMPONENT_PROTOTYPE_UUID");
        byte[] result = null;
        if (prototypeUUID != null) {
            _logger.debug("Trying to obtain component.json for the archetype {} from the DMP Manager", prototypeUUID);
            DMPClient dmpClient = new DMPClient();
            // The prototype UUID fills the %s in the catalog path, which getDMPManagerURL turns
            // into a full manager URL.
            String dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/catalog/%s/component.json", prototypeUUID);
            String resultStr = dmpClient.get(dmpManagerUrl);
            result = resultStr.getBytes(StandardCharsets.UTF_8);
        }
        return result;
    }

    /**
     * Stores the index in two places: as JSON in the DMP_COMPONENT_ENDPOINT_INDEX environment
     * value, and as a servlet context attribute. Writes to the attribute are synchronised on the
     * servlet context, and any failure is only logged.
     */
    private void saveComponentEndpointIndex(ComponentEndpointIndex componentEndpointIndex) {
        try {
            DMPContext.setEnv(ComponentEndpointIndex.DMP_COMPONENT_ENDPOINT_INDEX, getObjectMapper().writeValueAsString(componentEndpointIndex));
            ServletContext servletContext = getFilterConfig().getServletContext();
            synchronized (servletContext) {
                servletContext.setAttribute(ComponentEndpointIndex.DMP_COMPONENT_ENDPOINT_INDEX, componentEndpointIndex);
            }
        } catch (Exception e) {
            _logger.error("Unable to save component endpoint index from $DMP_COMPONENT_ENDPOINT_INDEX",e);
        }
    }

    /**
     * Sorts the path in a fixed order: exact lifecycle path first, then the "/public" prefix, then
     * "/" as CONTAINER when an instance id exists, then the endpoint index. Anything left over is
     * OTHER.
     */
    private DMPRequestType getRequestType(HttpServletRequest req, String requestPath) {
        DMPRequestType requestType = REQUEST_TYPES.get(requestPath);

        if (requestType == null) {
            requestType = DMPRequestType.OTHER;
            if (requestPath.startsWith(PUBLIC_URL)) {
                requestType = DMPRequestType.PUBLIC;
            } else if ("/".equals(requestPath) && DMPContext.getDMPEnv().getInstanceId() != null) {
                requestType = DMPRequestType.CONTAINER;
            } else {
                ComponentEndpointIndex endpointIndex = getComponentEndpointIndex();
                String contextPath = req.getContextPath();
                // The path is looked up as given first, then with the request's context path in
                // front. For example, with context "/app" and only "/app/orders" indexed,
                // "/orders" is still classed as ENDPOINT.
                EndpointDescriptor endpointDescriptor = endpointIndex.get(requestPath);
                if (endpointDescriptor == null && contextPath != null && !"".equals(contextPath)) {
                    endpointDescriptor = endpointIndex.get(contextPath+requestPath);
                }
                if (endpointDescriptor != null) {
                    // Stores the matched descriptor in the component context as a side effect, so
                    // later code handling this request can read it.
                    DMPContext.getContext().getComponentContext().setEndpointDescriptor(endpointDescriptor);
                    requestType = DMPRequestType.ENDPOINT;
                }
            }
        }
        return requestType;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        _logger.debug("DMPComponentLCMFilter.doFilter() has started");

        HttpServletRequest httpRequest = (HttpServletRequest) req;
        HttpServletResponse httpResponse = (HttpServletResponse) res;

        totalRequests.inc();

        // The path used for both classification and post-processing comes from the web context's
        // getContextPath(); getRequestPath of the request is used only when that is null.
        String contextPath = DMPContext.getContext().getWebContext().getContextPath();
        if (contextPath == null) {
            contextPath = getRequestPath(httpRequest);
        }

        // The try-with-resources stops the total timer on every exit, including an early return
        // after preProcess and exceptions from the chain.
        try (final Timer.Context totalTime = totalTimer.time()) {
            DMPRequestType requestType = getRequestType(httpRequest, contextPath);
            _logger.debug("HTTP request type is {} ",requestType);

            if (INTERCEPT_REQUESTS.contains(requestType)) {
                // Wrapping must happen before preProcess, whose PULL and CONTAINER branches cast
                // to the intercepter.
                httpRequest = new HttpServletRequestIntercepter(httpRequest);
                // getRequestBytes is called here only for debug logging, and preProcess and
                // postProcess call it again for the same request.
                if (_logger.isDebugEnabled()) _logger.debug("Intercepting request to {}, payload: {}", requestType, new String(((HttpServletRequestIntercepter) httpRequest).getRequestBytes(), StandardCharsets.UTF_8));
            }

            boolean skipRequest = false;
            try (final Timer.Context timeInPreProcess = preProcessTimer.time()) {
                skipRequest = preProcess(httpRequest, requestType, httpResponse);
            }

            // When preProcess returns true it has already written the response, so neither the
            // chain nor postProcess runs.
            if (skipRequest) {
                _logger.debug("Skipping request {} after preprocessing",requestType);
                return;
            }

            // The response is wrapped only after preProcess, so any errors sent during
            // pre-processing reach the client directly.
            if (INTERCEPT_RESPONSES.contains(requestType)) {
                _logger.debug("Intercepting response to {}",requestType);
                httpResponse = new HttpServletResponseIntercepter(httpResponse);
            }

            // The application handles the request here. A wrapped response holds its output until
            // postProcess calls finishResponse.
            chain.doFilter(httpRequest, httpResponse);

            try (final Timer.Context timeInPostProcess = postProcessTimer.time()) {
                // Receives the same path used for classification, which the PUBLIC case turns into
                // a file under DMP-INF.
                postProcess(httpRequest, contextPath, requestType, httpResponse);
            }
        }
    }

    @Override
    public synchronized void init(FilterConfig config) throws ServletException {
        _logger.debug("DMPComponentLCMFilter.init() has started");
        super.init(config);
        REQUEST_TYPES.put(PRE_COMMIT_URL, DMPRequestType.PRE_COMMIT);
        REQUEST_TYPES.put(COMMIT_URL, DMPRequestType.COMMIT);
        REQUEST_TYPES.put(POST_COMMIT_URL, DMPRequestType.POST_COMMIT);
        REQUEST_TYPES.put(COMPONENT_JSON_URL, DMPRequestType.COMPONENT_JSON);
        REQUEST_TYPES.put(PRE_PULL_URL, DMPRequestType.PRE_PULL);
        REQUEST_TYPES.put(PULL_URL, DMPRequestType.PULL);
        REQUEST_TYPES.put(POST_PULL_URL, DMPRequestType.POST_PULL);
        REQUEST_TYPES.put(SYNC_URL, DMPRequestType.SYNC);

        // A failure to load configuration state is only logged, so the filter still starts and
        // serves requests.
        try {
            checkToLoadComponentConfigurationState();
        } catch (DMPException e) {
            String msg = "Unable to load component configuration state in DMPComponentLCMFilter initialization: " + e.getMessage();
            _logger.error(msg,e);
        }
    }

    /**
     * State is loaded only when the component instance UUID is known.
     */
    private void checkToLoadComponentConfigurationState() throws DMPException {
        if (DMPContext.getContext().getComponentContext().getComponentInstanceUUID() != null) {
            _logger.debug("Loading component configuration state");
            loadComponentConfigurationState();
        }
    }

    @Override
    public void destroy() {
      // Shuts down the shared DMPContext, so it ends the context for all of its users, not only
      // this filter.
      DMPContext.getContext().shutdown();
    }

    /**
     * Pre-commit keeps the application's status when it implements the endpoint, else defaults to
     * 200. Each handler's preCommit is then called, and a ComponentLifecycleException stops the
     * loop and sets 412.
     */
    private void postProcessPreCommit(HttpServletRequestIntercepter req, HttpServletResponseIntercepter res) throws IOException {
        if (!isEndpointImplemented(res)) {
            res.setStatus(HttpServletResponse.SC_OK);
        }

        Collection<ComponentLifecycleHandler> handlers = COMPONENT_CONTEXT_PROXY.getComponentLifecycleHandlers();
        if (handlers.size() > 0) {
            try {
                ComponentPreCommitRequest preCommitRequest = null;
                try {
                    preCommitRequest = DMPContext.getObjectMapper().readValue(req.getRequestBytes(), ComponentPreCommitRequest.class);
                } catch (Exception e) {
                    _logger.error("Unable to parse pre_commit request", e);
                    res.setStatus(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                }

                for (ComponentLifecycleHandler handler : handlers) {
                    _logger.debug("Invoking ComponentLifecycleHandler.preCommit() at {}", handler.getInboundRoot());
                    handler.preCommit(preCommitRequest);
                }
            } catch (ComponentLifecycleException e) {
                _logger.error("Handler returned error for pre_commit request", e);
                res.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED, e.getMessage());
            }
        }

        // Writes the buffered application body to the client with the final status.
        res.finishResponse();
    }

    /**
     * Commit calls each handler's commit and, with auto LCM on, pushes the configuration directory
     * to the repository afterwards.
     */
    private void postProcessCommit(HttpServletRequestIntercepter req, HttpServletResponseIntercepter res) throws IOException {
        if (!isEndpointImplemented(res)) {
            res.setStatus(HttpServletResponse.SC_OK);
        }

        Collection<ComponentLifecycleHandler> handlers = COMPONENT_CONTEXT_PROXY.getComponentLifecycleHandlers();
        if (handlers.size() > 0) {
            try {
                ComponentCommitRequest commitRequest = null;
                try {
                    commitRequest = DMPContext.getObjectMapper().readValue(req.getRequestBytes(), ComponentCommitRequest.class);
                } catch (Exception e) {
                    _logger.error("Unable to parse commit request", e);
                    res.setStatus(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                }

                for (ComponentLifecycleHandler handler : handlers) {
                    _logger.debug("Invoking ComponentLifecycleHandler.commit() at {}", handler.getInboundRoot());
                    handler.commit(commitRequest);
                }
            } catch (ComponentLifecycleException e) {
                _logger.error("Handler returned error for commit request", e);
                res.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED, e.getMessage());
            }
        }

        if (DMPContext.getDMPEnv().isEnableAutoLCM()) {
            try {
                // The push follows the handlers, so the changes they made during commit are
                // included in the pushed state.
                DMPContext.getContext().getComponentContext().pushConfigDir();
            } catch (DMPException e) {
                String msg = "Unable to commit the configuration state: " + e.getMessage();
                _logger.error(msg,e);
                // A failed push sends 500 through the intercepter, and finishResponse is still
                // called below.
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg);
            }
        }

        res.finishResponse();
    }

    /**
     * Post-commit calls the handlers only when the body parsed. Any handler asking for a restart
     * turns the status into 205 Reset Content, and later handlers still run.
     */
    private void postProcessPostCommit(HttpServletRequestIntercepter req, HttpServletResponseIntercepter res) throws IOException {
        if (!isEndpointImplemented(res)) {
            res.setStatus(HttpServletResponse.SC_OK);
        }

        Collection<ComponentLifecycleHandler> handlers = COMPONENT_CONTEXT_PROXY.getComponentLifecycleHandlers();
        if (handlers.size() > 0) {
            try {
                ComponentPostCommitRequest postCommitRequest = null;
                try {
                    postCommitRequest = DMPContext.getObjectMapper().readValue(req.getRequestBytes(), ComponentPostCommitRequest.class);
                } catch (Exception e) {
                    _logger.error("Unable to parse post_commit request", e);
                    res.setStatus(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                }

                if (postCommitRequest != null) {
                    for (ComponentLifecycleHandler handler : handlers) {
                        _logger.debug("Invoking ComponentLifecycleHandler.postCommit() at {}", handler.getInboundRoot());
                        ComponentPostCommitResponse handlerResponse = handler.postCommit(postCommitRequest);
                        if (handlerResponse != null && handlerResponse.isRestart()) {
                            res.setStatus(HttpServletResponse.SC_RESET_CONTENT);
                        }
                    }
                }
            } catch (ComponentLifecycleException e) {
                _logger.error("Handler returned error for post_commit request", e);
                res.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED, e.getMessage());
            }
        }

        res.finishResponse();
    }

    /**
     * Pre-pull calls each handler's prePull only when the body parsed; a handler error sets 412.
     */
    private void postProcessPrePull(HttpServletRequestIntercepter req, HttpServletResponseIntercepter res) throws IOException {
        if (!isEndpointImplemented(res)) {
            res.setStatus(HttpServletResponse.SC_OK);
        }

        Collection<ComponentLifecycleHandler> handlers = COMPONENT_CONTEXT_PROXY.getComponentLifecycleHandlers();
        if (handlers.size() > 0) {
            try {
                ComponentPrePullRequest prePullRequest = null;
                try {
                    prePullRequest = DMPContext.getObjectMapper().readValue(req.getRequestBytes(), ComponentPrePullRequest.class);
                } catch (Exception e) {
                    _logger.error("Unable to parse pre_pull request", e);
                    res.setStatus(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                }

                if (prePullRequest != null) {
                    for (ComponentLifecycleHandler handler : handlers) {
                        _logger.debug("Invoking ComponentLifecycleHandler.prePull() at {}", handler.getInboundRoot());
                        handler.prePull(prePullRequest);
                    }
                }
            } catch (ComponentLifecycleException e) {
                _logger.error("Handler returned error for prepull request", e);
                res.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED, e.getMessage());
            }
        }

        res.finishResponse();
    }

    /**
     * Pull stores the raw request body as DMP_REVISION, then calls each handler's pull when the
     * body parses.
     */
    private void postProcessPull(HttpServletRequestIntercepter req, HttpServletResponseIntercepter res) throws IOException {
        if (!isEndpointImplemented(res)) {
            res.setStatus(HttpServletResponse.SC_OK);
        }

        Collection<ComponentLifecycleHandler> handlers = COMPONENT_CONTEXT_PROXY.getComponentLifecycleHandlers();

        String requestBody = new String(req.getRequestBytes(), StandardCharsets.UTF_8);
        // Saved before parsing and before checking for handlers, so DMP_REVISION is updated even
        // when no handler is registered or the body is not valid JSON.
        DMPContext.setEnv("DMP_REVISION", requestBody, false);
        _logger.debug("Saving DMP_REVISION, value: {}", requestBody);

        if (handlers.size() > 0) {
            try {
                ComponentPullRequest pullRequest = null;
                try {
                    pullRequest = DMPContext.getObjectMapper().readValue(req.getRequestBytes(), ComponentPullRequest.class);
                } catch (Exception e) {
                    _logger.error("Unable to parse pull request", e);
                    res.setStatus(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                }

                if (pullRequest != null) {
                    for (ComponentLifecycleHandler handler : handlers) {
                        _logger.debug("Invoking ComponentLifecycleHandler.pull() at {}", handler.getInboundRoot());
                        ComponentPullResponse handlerResponse = handler.pull(pullRequest);
                        // A handler asking for a restart sets 205 Reset Content; the loop goes on
                        // so every handler is still called.
                        if (handlerResponse != null && !handlerResponse.isRestart()) continue;
                            res.setStatus(HttpServletResponse.SC_RESET_CONTENT);
                    }
                }
            } catch (ComponentLifecycleException e) {
                _logger.error("Handler returned error for pull request", e);
                res.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED, e.getMessage());
            }
        }

        res.finishResponse();
    }

    private void postProcessPostPull(HttpServletRequestIntercepter req, HttpServletResponseIntercepter res) throws IOException {
        if (!isEndpointImplemented(res)) {
            res.setStatus(HttpServletResponse.SC_OK);
        }

        Collection<ComponentLifecycleHandler> handlers = COMPONENT_CONTEXT_PROXY.getComponentLifecycleHandlers();
        if (handlers.size() > 0) {
            try {
                ComponentPostPullRequest postPullRequest = null;
                try {
                    postPullRequest = DMPContext.getObjectMapper().readValue(req.getRequestBytes(), ComponentPostPullRequest.class);
                } catch (Exception e) {
                    _logger.error("Unable to parse post_pull request", e);
                    res.setStatus(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                }

                if (postPullRequest != null) {
                    for (ComponentLifecycleHandler handler : handlers) {
                        _logger.debug("Invoking ComponentLifecycleHandler.postPull() at {}", handler.getInboundRoot());
                        ComponentPostPullResponse handlerResponse = handler.postPull(postPullRequest);
                        if (handlerResponse != null && handlerResponse.isRestart()) {
                            res.setStatus(HttpServletResponse.SC_RESET_CONTENT);
                        }
                    }
                }
            } catch (ComponentLifecycleException e) {
                _logger.error("Handler returned error for post_pull request", e);
                res.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED, e.getMessage());
            }
        }

        res.finishResponse();
    }

    /**
     * Sync parses the request and records its embedded pull request as DMP_REVISION. It then calls
     * each handler's sync, and a restart request sets 205.
     */
    private void postProcessSync(HttpServletRequestIntercepter req, HttpServletResponseIntercepter res) throws IOException {
        if (!isEndpointImplemented(res)) {
            res.setStatus(HttpServletResponse.SC_OK);
        }

        String requestBody = new String(req.getRequestBytes(), StandardCharsets.UTF_8);

        ComponentSyncRequest syncRequest = null;
        try {
            // A blank body becomes an empty ComponentSyncRequest, so handlers still run for an
            // empty POST.
            if (!StringUtils.isBlank(requestBody)) {
                syncRequest = DMPContext.getObjectMapper().readValue(requestBody, ComponentSyncRequest.class);
                if (syncRequest.getPullRequest() != null) {
                    // Stores the re-serialised embedded pull request, not the whole sync body, in
                    // the same DMP_REVISION value that pull writes.
                    String pullRequestStr = DMPContext.getObjectMapper().writeValueAsString(syncRequest.getPullRequest());
                    DMPContext.setEnv("DMP_REVISION", pullRequestStr, false);
                    _logger.debug("Saving DMP_REVISION, value: {}", pullRequestStr);
                }
            } else {
                syncRequest = new ComponentSyncRequest();
            }
        } catch (Exception e) {
            _logger.error("Unable to parse sync request", e);
            res.setStatus(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        }

        Collection<ComponentLifecycleHandler> handlers = COMPONENT_CONTEXT_PROXY.getComponentLifecycleHandlers();
        // A parse failure leaves syncRequest null, and the handlers are skipped.
        if (handlers.size() > 0 && syncRequest != null) {
            try {
              for (ComponentLifecycleHandler handler : handlers) {
                  _logger.debug("Invoking ComponentLifecycleHandler.sync() at {}", handler.getInboundRoot());
                  ComponentSyncResponse handlerResponse = handler.sync(syncRequest);
                  if (handlerResponse != null && !handlerResponse.isRestart()) continue;
                      res.setStatus(HttpServletResponse.SC_RESET_CONTENT);
              }
            } catch (ComponentLifecycleException e) {
              _logger.error("Handler returned error for sync request", e);
              res.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED, e.getMessage());
            }
        }

        res.finishResponse();
    }

    /**
     * Boolean.valueOf gives true only for "true" in any case; an unset value or anything else
     * reads as false.
     */
    private boolean isComponentStateLoaded() {
        return Boolean.valueOf(DMPContext.getEnv(COMPONENT_STATE_LOADED_NAME));
    }

    /**
     * Pulls state at most once while the flag is set. The flag is written only after pullConfigDir
     * returns, so a failed pull leaves it unset and the next init tries again. The flag is set
     * even when the repository held no state yet.
     */
    private void loadComponentConfigurationState() throws DMPException {
        if (!isComponentStateLoaded() && DMPContext.getDMPEnv().isEnableAutoLCM()) {
            DMPContext.getContext().getComponentContext().pullConfigDir();
            DMPContext.setEnv(COMPONENT_STATE_LOADED_NAME, Boolean.TRUE.toString(), false);
        }
    }
}
