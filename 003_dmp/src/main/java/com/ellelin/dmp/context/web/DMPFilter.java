/*
 * Runs a fixed, ordered set of DMP servlet filters, plus optional extension filters, as one
 * container filter. On init it builds the standard filter definitions, some switched on or off by
 * environment values keyed by filter class names. It then loads each class reflectively, gives it
 * a DMPFilterConfig that merges its own parameters with this filter's init parameters, and
 * initializes it. Extensions listed in DMPFILTER_EXTENSIONS are appended after that. Each request
 * builds a fresh DMPFilterChain over the shared list, which calls the filters in registration
 * order and then hands off to the container's chain.
 */
package com.ellelin.dmp.context.web;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.web.gzip.GZIP2WayFilter;
import com.ellelin.dmp.context.web.wsdl.FilterWSDL;
import com.ellelin.dmp.security.web.CSRFFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a unified pipeline for all DMP filters
 */
public class DMPFilter extends DMPFilterBase {
	/**
	 * Used both as the environment key and as the init parameter name that hold a comma-separated
	 * list of extension filter class names.
	 */
	public static final String       DMPFILTER_EXTENSIONS = "DMPFILTER_EXTENSIONS";
	private static final Logger      _logger = LoggerFactory.getLogger(DMPFilter.class);
	/**
	 * Filled during init and read by every request afterwards; list order is the order in which
	 * the filters run.
	 */
	private List<Filter>             filters;

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		// A new chain is needed per request because DMPFilterChain advances its own position
		// counter, so one shared chain would make concurrent requests skip filters.
		DMPFilterChain dmpFilterChain = new DMPFilterChain(filters, filterChain);
		dmpFilterChain.doFilter(servletRequest, servletResponse);
	}
	
	@Override
	public synchronized void init(FilterConfig config) throws ServletException {
		_logger.info("Starting DMPFilter");
		super.init(config);
        ServletContext context = config.getServletContext();
		// initExtensions appends to the list that initStandardFilters creates, so this order is
		// required and extensions always run after the standard filters.
		initStandardFilters(context, config);
		initExtensions(context, config);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		for (Filter filter : filters) {
			try {
				// A failure in one filter's destroy is logged and does not stop the remaining
				// filters from being destroyed.
				filter.destroy();
			} catch (Exception e) {
				_logger.error("Unable to destroy DMP filter " + filter.getClass().getName());
			}
		}
	}
	
	// initialize standard DMP filters
	private void initStandardFilters(ServletContext servletContext, FilterConfig parentConfig) throws ServletException {
		List<FilterDefinition> filterDefs = new ArrayList<>();
		// The ready check and CSRF filters are added only when their environment value is exactly
		// "true" (case-sensitive), while the batch filter is added unless its value is exactly
		// "false".
		if("true".equals(DMPContext.getEnv(DMPReadyCheckFilter.class.getName()))) {
			filterDefs.add(DMPReadyCheckFilter());
        }
		filterDefs.add(GZIP2WayFilter());
		filterDefs.add(SOAPTokenFilter());
		filterDefs.add(DMPSecurityFilter(servletContext));
		if ("true".equals(DMPContext.getEnv(CSRFFilter.class.getName()))) {
			filterDefs.add(CSRFFilter());
		}
		filterDefs.add(DMPContextFilter());
		filterDefs.add(DMPComponentLCMFilter());
		filterDefs.add(WSDLFilter());
		if (!"false".equals(DMPContext.getEnv(DMPBatchFilter.class.getName()))) {
            filterDefs.add(DMPBatchFilter());
        }
		
		
		filters = new ArrayList<Filter>();
		for (FilterDefinition filterDef : filterDefs) {
			_logger.info("Registering filter " + filterDef.getName() + ": " + filterDef.getClassName());
			try {
				// Any failure to load, construct or initialize a standard filter aborts DMPFilter
				// init with a ServletException, whereas an extension failure is only logged.
				Filter filter = (Filter)Class.forName(filterDef.getClassName()).newInstance();
				DMPFilterConfig filterConfig = new DMPFilterConfig(
					filterDef.getName(), filterDef.getInitParameters(), parentConfig, servletContext);
				filter.init(filterConfig);
				filters.add(filter);
			} catch (Exception e) {
				_logger.error("Unable to register DMP filter " + filterDef.getClassName(), e);
				throw new ServletException("Unable to register DMP filter " + filterDef.getClassName(), e);
			}
		}
	}
	
	private void initExtensions(ServletContext servletContext, FilterConfig parentConfig) throws ServletException {
        // The value is looked up through DMPContext.getEnv, with this filter's own init parameter
        // of the same name passed as the second argument.
        String extensions = DMPContext.getEnv(DMPFILTER_EXTENSIONS, parentConfig.getInitParameter(DMPFILTER_EXTENSIONS));
		if (extensions != null) {
			// Names are trimmed only for class loading; the untrimmed entry is used in logs and as
			// the filter name. Example: "pkg.One, pkg.Two" loads pkg.One and pkg.Two, and the
			// second config is named " pkg.Two".
			for (String s : extensions.split(",")) {
				try {
                    _logger.info("Configuring DMPFilter extension " + s);
					Object extension = Class.forName(s.trim()).newInstance();
					// Classes that are not Filter instances are constructed but not registered; a
					// failure on one entry skips only that entry.
					if (extension instanceof Filter) {
						Filter filter = (Filter)extension;
						// Extensions get no parameters of their own, only those copied from this
						// filter's config.
						DMPFilterConfig filterConfig = new DMPFilterConfig(s, null, parentConfig, servletContext);
						filter.init(filterConfig);
						filters.add(filter);
					}
				} catch (Exception e) {
					_logger.error("Unable to instantiate DMPFilter extension " + s, e);
				}
			}
		}
	}
	
	private FilterDefinition DMPBatchFilter() {
		return new FilterDefinition("DMPBatchFilter", DMPBatchFilter.class.getName(), "/*");
	}
	
	private FilterDefinition DMPContextFilter() {
		return new FilterDefinition("DMPContextFilter", DMPContextFilter.class.getName(), "/*");
	}
	
	private FilterDefinition DMPComponentLCMFilter() {
		return new FilterDefinition("DMPComponentLCMFilter", DMPComponentLCMFilter.class.getName(), "/*");
	}
	
	private FilterDefinition DMPSecurityFilter(ServletContext context) {
        // The security filter class and its token validator class can each be replaced through
        // servlet context init parameters; otherwise the built-in names are used. The validator
        // name reaches the filter as its DMPTokenValidator init parameter.
        String filterClassName = context.getInitParameter("DMPSecurityFilter");
        if (filterClassName == null) {
        	filterClassName = "com.ellelin.dmp.core.security.filter.DMPSecurityFilter";
        }
        String tokenValidatorClassName = context.getInitParameter("DMPTokenValidator");
        if (tokenValidatorClassName == null) {
        	tokenValidatorClassName = "com.ellelin.dmp.core.security.token.DMPTokenValidator";
        }
        FilterDefinition filter = new FilterDefinition("DMPSecurityFilter", filterClassName, "/*");
        filter.addInitParameter("DMPTokenValidator", tokenValidatorClassName);		
        return filter;
	}
	
	private FilterDefinition GZIP2WayFilter() {
		return new FilterDefinition("GZIP2WayFilter", GZIP2WayFilter.class.getName(), "/*");
	}
	
	private FilterDefinition SOAPTokenFilter() {
		// Given as a string rather than a class literal, so the class is resolved only at init,
		// through Class.forName.
		return new FilterDefinition("SOAPTokenFilter", "com.ellelin.dmp.core.security.filter.SOAPTokenFilter", "/*");
	}
	
	private FilterDefinition WSDLFilter() {
		return new FilterDefinition("FilterWSDL", FilterWSDL.class.getName(), "/*");
	}
	
	private FilterDefinition CSRFFilter() {
		return new FilterDefinition("CSRFFilter", CSRFFilter.class.getName(), "/*");
	}
	
	private FilterDefinition DMPReadyCheckFilter() {
		return new FilterDefinition("DMPReadyCheckFilter", DMPReadyCheckFilter.class.getName(), "/*");
	}

	public List<Filter> getFilters() {
		// Returns a copy, so callers cannot change the list that requests run through; the Filter
		// objects themselves are shared.
		return new ArrayList<Filter>(this.filters);
	}
}
