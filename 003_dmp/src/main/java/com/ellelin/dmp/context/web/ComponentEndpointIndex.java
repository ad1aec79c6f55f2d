/*
 * Maps case-insensitive URL regexes to endpoint descriptors. index registers a descriptor under
 * the regexes built from its URL and from its batch URL, and makeEndpointURLRegex builds each
 * regex from a template that may hold {name} path parameters.
 */
package com.ellelin.dmp.context.web;

import com.ellelin.dmp.component.descriptor.EndpointDescriptor;
import com.ellelin.dmp.core.component.util.RegexMap;

import java.util.regex.Pattern;

public class ComponentEndpointIndex extends RegexMap<EndpointDescriptor> {
	
	public static final String DMP_COMPONENT_ENDPOINT_INDEX = "DMP_COMPONENT_ENDPOINT_INDEX";
	private static final long serialVersionUID = 1L;
	private static final Pattern PATH_PARAM_REGEX = Pattern.compile("\\{([^\\}]*?)\\}");
    private static final Pattern TEMP_TOKEN_REGEX = Pattern.compile("DMP135LoVe864DMP");

	public boolean index(EndpointDescriptor endpointDescriptor) {
		// Either URL may be null, which gives a null regex and skips that entry; the result is
		// true only if an entry was added or was replaced by a descriptor not equal to the stored
		// one.
		String endpointUrlRegex = makeEndpointURLRegex(endpointDescriptor.getUrl());
		String batchUrlRegex= makeEndpointURLRegex(endpointDescriptor.getBatchUrl());
		boolean indexChanged = false;
		if (endpointUrlRegex != null) {
			EndpointDescriptor oldDescriptor = get(endpointUrlRegex);
			if (!endpointDescriptor.equals(oldDescriptor)) {
				put(endpointUrlRegex, endpointDescriptor);
				indexChanged = true;
			}
		}

		if (batchUrlRegex != null) {
			EndpointDescriptor oldDescriptor = get(batchUrlRegex);
			if (!endpointDescriptor.equals(oldDescriptor)) {
				put(batchUrlRegex, endpointDescriptor);
				indexChanged = true;
			}
		}

		return indexChanged;
	}
	
	public String makeEndpointURLRegex(String endpointURL) {
		
		if (endpointURL == null) return null;
		
		StringBuilder sb = new StringBuilder();
		sb.append("(?i)");
		
		if (!endpointURL.startsWith("/")) {
			sb.append("\\/");
		}
		
																																	// process /endpoint/{foo}/{bar}/
		String s = endpointURL;
		// Parameters are swapped for a plain token first, so escapeRegex only handles literal
		// text; the token then becomes a capture group.
		s = PATH_PARAM_REGEX.matcher(s).replaceAll(TEMP_TOKEN_REGEX.pattern()); 	// /endpoint/DMP135LoVe864DMP/DMP135LoVe864DMP/
        s = escapeRegex(s);
        s = TEMP_TOKEN_REGEX.matcher(s).replaceAll("(.*)");        					// each path parameter becomes (.*)
        sb.append(s);

        // a trailing '/' of endpointURL becomes optional
        if(endpointURL.endsWith("/")) sb.append("?");
        
        // The trailing (.*) lets longer paths match too, so /users/{id} matches /users/7/orders.
        sb.append("(.*)");
        
        return sb.toString();
	}
	
}
