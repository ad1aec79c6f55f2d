/*
 * Runs a list of filters in order as one FilterChain, then passes the request to the parent
 * container chain. The position field marks the next filter to call and advances on each call, so
 * an instance serves a single pass through the list.
 */
package com.ellelin.dmp.context.web;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class DMPFilterChain implements FilterChain {
	private List<Filter>    filters;
	private int             position;
	private int             chainSize;
	private FilterChain     parent;
	
	public DMPFilterChain(List<Filter> filters, FilterChain parent) {
		this(filters, parent, 0);
	}
	
	public DMPFilterChain(List<Filter> filters, FilterChain parent, int position) {
		this.filters = filters;
		this.parent = parent;
		this.position = position;
		this.chainSize = filters.size();
	}
	
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse)
			throws IOException, ServletException {
		// The last filter receives the parent chain instead of this chain, so finishing the list
		// goes straight to the container. Example: with 3 filters, positions 0 and 1 pass this
		// chain and position 2 passes parent; an empty list calls parent directly.
		if (this.position < this.chainSize) {
			Filter filter = this.filters.get(this.position);
            if (++this.position < this.chainSize) {
            	filter.doFilter(servletRequest, servletResponse, this);
            } else {
            	filter.doFilter(servletRequest, servletResponse, this.parent);
            }
		} else {
			this.parent.doFilter(servletRequest, servletResponse);
		}
	}
	
	/**
	 * Create a nested DMP filter chain and invoke it
	 * @param servletRequest
	 * @param servletResponse
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doFilterChain(ServletRequest servletRequest, ServletResponse servletResponse)
			throws IOException, ServletException {
		if (this.position < this.chainSize) {
			// The nested chain starts at the current position with its own counter, so this
			// instance's position is left unchanged.
			DMPFilterChain chainIteration = new DMPFilterChain(filters, parent, position);
			chainIteration.doFilter(servletRequest, servletResponse);
		} else {
			this.parent.doFilter(servletRequest, servletResponse);
		}
	}
}
