package com.ellelin.dmp.context.web;

import com.ellelin.dmp.context.DMPContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides easy configuration for all DMP filters
 */
public abstract class DMPFilterConfigurator implements ServletContextListener {
	private static final Logger            _logger = LoggerFactory.getLogger(DMPFilterConfigurator.class);
	private List<FilterDefinition>         filters;
	
	public DMPFilterConfigurator() {
		this.filters = new ArrayList<FilterDefinition>();
	}
	
	protected List<FilterDefinition> getFilters() {
		return this.filters;
	}
	
	/**
	 * Define the standard DMP filters
	 * @param context
	 */
	protected void defineFilters(ServletContext context) {
		// Subclasses may override to add definitions; this is the same list later passed to
		// registerFilters, so calling super keeps DMPFilter in it.
		List<FilterDefinition> filters = getFilters();
		filters.add(DMPFilter(context));
	}
	
	private FilterDefinition DMPFilter(ServletContext context) {
        String filterClassName = DMPFilter.class.getName();
        FilterDefinition filter = new FilterDefinition("DMPFilter", filterClassName, "/*");
        // use all context parameters
        Enumeration<String> e = context.getInitParameterNames();
        // Context parameters are copied once at startup; later changes to the context are not
        // seen.
        while(e.hasMoreElements()) {
        	String paramName = e.nextElement();
        	filter.addInitParameter(paramName, context.getInitParameter(paramName));
        }
        return filter;
	}
	
	/**
	 * Register the filters defined by defineFilters()
	 * @param event
	 * @param filters
	 */
	protected abstract void registerFilters(ServletContextEvent event, List<FilterDefinition> filters);

	@Override
	public void contextInitialized(ServletContextEvent event) {
		String dmpFilterConfiguratorFlag = DMPContext.getEnv(DMPFilterConfigurator.class.getName());
		// Any other value, including an unset one, registers the filters.
		if(dmpFilterConfiguratorFlag != null && "false".equalsIgnoreCase(dmpFilterConfiguratorFlag)) {
			_logger.info("Skipping registration of global DMP filters");
		} else {
			_logger.info("Registering global DMP filters");
			defineFilters(event.getServletContext());
			registerFilters(event, getFilters());
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		_logger.info("Context destroyed");
	}
}
