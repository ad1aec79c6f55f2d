/*
 * Keeps component execution contexts per component ID in a ConcurrentHashMap, each with an
 * absolute expiry time in epoch milliseconds. Expired entries are dropped only when a get finds
 * them.
 */
package com.ellelin.dmp.core;

import java.util.concurrent.ConcurrentHashMap;

public class ComponentExecutionContextCache {
	private ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<>();

	class CacheEntry {
		ComponentExecutionContext value;
		public long expiration;
	}

	public ComponentExecutionContext getComponentExecutionContext(String componentId) {
		ComponentExecutionContext info = null;
		long expiration = -1;
		CacheEntry cacheEntry = cache.get(componentId);

		if (cacheEntry != null) {
			info = cacheEntry.value;
			expiration = cacheEntry.expiration;
		}

		// An entry whose time is at or before now, or whose value is null, counts as a miss and is
		// removed, so the caller sees null and reloads.
		if ((info == null) || (expiration <= System.currentTimeMillis())) {
			cache.remove(componentId);
			return null;
		} else {
			return info;

		}

	}

	public void setComponentExecutionContext(String componentId, long expiration, ComponentExecutionContext info) {
		CacheEntry cacheEntry = new CacheEntry();
		cacheEntry.expiration = expiration;
		cacheEntry.value = info;
		cache.put(componentId, cacheEntry);
	}

}
