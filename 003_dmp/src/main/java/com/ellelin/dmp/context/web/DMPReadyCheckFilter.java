/*
 * Makes startup depend on network readiness. init asks DMPNetworkReadyCheck once and throws
 * ServletException when it is not ready, which also fails DMPFilter's init, and requests pass
 * through unchanged.
 */
package com.ellelin.dmp.context.web;

import com.ellelin.dmp.context.health.util.DMPNetworkReadyCheck;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMPReadyCheckFilter implements Filter
{

	private static final Logger LOGGER = LoggerFactory.getLogger(DMPReadyCheckFilter.class);
	DMPNetworkReadyCheck networkReadyCheck = new DMPNetworkReadyCheck();
	

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
			
		   Objects.requireNonNull(networkReadyCheck,"DMPNetworkReadyCheck object is not initialized.");

		   // Readiness is checked only here at init; it is not checked again per request.
		   if(!networkReadyCheck.isReady()) {
			    String msg = "DMPReadyCheckFilter initialization failed";
				LOGGER.error(msg);
				throw new ServletException(msg);
		   }
			
		   
		   LOGGER.info("DMP ready check has completed successfully.");			
			
		}


	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException
	{
	    // The casts throw ClassCastException for non-HTTP requests; otherwise the request
	    // continues unchanged.
	    chain.doFilter((HttpServletRequest)request, (HttpServletResponse)response);
	}


	@Override
	public void destroy() {
		
	}
	
}
