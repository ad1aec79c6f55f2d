/*
 * Caches log-settings maps per environment and solution in a ConcurrentHashMap, each entry with an
 * absolute expiry time in epoch milliseconds. setLogSettings stores an entry under the key from
 * formatCacheKey. getLogSettings returns the map only while it is unexpired, and removes expired
 * or null-valued entries when it reads them.
 */
package com.ellelin.dmp.core.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdmLogSettingsCache
{
    static final Logger logger = LoggerFactory.getLogger(AdmLogSettingsCache.class);

    private ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<String, CacheEntry>();
    
    /**
     * Hold each entry in the cache
     *
     */
    class CacheEntry
    {
        Map<String,Boolean> value;
        /**
         * An absolute deadline compared with System.currentTimeMillis(), not a duration; an entry
         * whose deadline equals the current time already counts as expired.
         */
        public long expiration;
    };


    public Map<String,Boolean> getLogSettings(String env, String solutionId)
    {
        Map<String,Boolean> settings = null;
        // Starting at -1 sends a missing entry into the same expired branch as a stale one, so a
        // miss also ends in null.
        long expiration = -1;
        
        String cacheKey = formatCacheKey(env, solutionId);
        
        CacheEntry cacheEntry = cache.get(cacheKey);
        
        if (cacheEntry != null)
        {
            settings = cacheEntry.value;
            expiration = cacheEntry.expiration; 
        }
        
        // If no settings found or expired, clear it out and return null
        if (settings == null || expiration <= System.currentTimeMillis())
        {
            cache.remove(cacheKey);
            settings = null;
        }
 
        return settings;
    }
    
    public void setLogSettings(String env, String solutionId, long expiration, Map<String,Boolean> logSettings)
    {
        CacheEntry cacheEntry = new CacheEntry();
        // For example, System.currentTimeMillis() + 60000 keeps the map readable for one minute; a
        // value at or before now makes the next read evict it.
        cacheEntry.expiration = expiration;
        cacheEntry.value = logSettings;
        
        String cacheKey = formatCacheKey(env, solutionId);
        cache.put(cacheKey, cacheEntry);
    }
 
    public String formatCacheKey(String env, String solutionId)
    {
        // Plain concatenation, so env "dev" and solution "s1" give "dev:s1" and a null part
        // becomes the text "null".
        String key = env + ":"+solutionId;
        return key;
    }
    
   
   
}
