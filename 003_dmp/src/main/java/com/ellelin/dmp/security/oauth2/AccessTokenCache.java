/*
 * Holds tokens in a concurrent map keyed by string, each with an absolute expiry time in epoch
 * milliseconds.
 */
package com.ellelin.dmp.security.oauth2;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AccessTokenCache {
	
	private ConcurrentMap<String, CacheEntry> map = new ConcurrentHashMap<>();

	class CacheEntry{
		public Object value;
		public long expiration;
	}

	/**
	 * Expiration must be an absolute time, not a duration; an entry whose time has already passed
	 * is removed by the sweep right after being stored.
	 */
	public void saveToken(String cacheKey, Object token, long expiration){
		CacheEntry cacheEntry = new CacheEntry();
		cacheEntry.expiration = expiration;
		cacheEntry.value = token;
		map.put(cacheKey, cacheEntry);
		
		// Expired entries are purged only here, on each save.
		clearExpired();
	}

	public Object getToken(String cacheKey){
		Object token = null;
		long expiration = -1L;
		CacheEntry cacheEntry = map.get(cacheKey);
		if (cacheEntry != null) {
			token = cacheEntry.value;
			expiration = cacheEntry.expiration;
		}
		
		// Missing, null-valued and expired entries all return null; expired ones stay in the map
		// until the next save.
		if (token != null && expiration > System.currentTimeMillis()) {
			return token;
		}
		
		return null;
	}

	private void clearExpired() {
		
		long currentTime = System.currentTimeMillis();
		
		Iterator<Map.Entry<String, CacheEntry>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, CacheEntry> entry = it.next();
			// An entry expiring exactly now counts as expired, matching the strict check in
			// getToken.
			if (entry.getValue().expiration <= currentTime) {
				it.remove();
			}
		}		
	}

	public void clear(){
		map.clear();
	}
}
