package com.ellelin.dmp.functions.client;

import java.net.URI;

import javax.ws.rs.core.UriBuilder;

public class FunctionsClientUtil {

	private FunctionsClientUtil() {
	}

	/**
	 * Returns the given URL if it is absolute, else the URL resolved as a path below the base URL.
	 */
	public static URI buildUri(String base, String url) {
		URI uri = URI.create(url);
		if (uri.isAbsolute())
			return uri;
		return UriBuilder.fromUri(base).path(url).build();
	}
}
