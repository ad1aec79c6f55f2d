/*
 * Registers each parsed filter definition with the servlet context through the Servlet 3.0 dynamic
 * API, copying its init parameters and mapping its URL patterns.
 */
package com.ellelin.dmp.context.web;

import java.util.List;
import java.util.Map;

import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

public class Servlet3FilterConfigurator extends DMPFilterConfigurator {

    @Override
    protected void registerFilters(ServletContextEvent servletContextEvent, List<FilterDefinition> parsedFilterDefs) {
        ServletContext servletContext = servletContextEvent.getServletContext();
        for (FilterDefinition filterDef : parsedFilterDefs) {
            // The container creates the filter instance from the class name.
            FilterRegistration.Dynamic fd = servletContext.addFilter(filterDef.getName(), filterDef.getClassName());
            Map<String, String> initParams = filterDef.getInitParameters();
            for (Map.Entry<String, String> entry : initParams.entrySet()) {
                fd.setInitParameter(entry.getKey(), entry.getValue());
            }
            for (String urlPattern : filterDef.getUrlPatterns()) {
                // Null dispatcher types selects the REQUEST default, and false places this mapping
                // ahead of filter mappings declared in the deployment descriptor.
                fd.addMappingForUrlPatterns(null, false, urlPattern);
            }
        }
    }

}
