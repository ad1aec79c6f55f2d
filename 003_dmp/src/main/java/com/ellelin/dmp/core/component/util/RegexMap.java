package com.ellelin.dmp.core.component.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Extend HashMap to implement evaluation of regular expression keys. The
 * {@link #get(Object)} method provides for a fallback match against a list of regular
 * expressions. The matching value is cached back into the map to speed up the pattern
 * evaluation for subsequent calls.
 * 
 * If an invalid expression is matched, the most likely cause will be that it contains a 
 * regular expression character where it was intended for it to be a liternal character.
 * call escapeRegex to escape the invalid characters in the regular expression.
 * 
 */

public class RegexMap<V> extends HashMap<String, V> {

	private static final long serialVersionUID = 1L;
	
	private class PatternEntry {
		Pattern pattern;
		V value;
		
		PatternEntry(String patternString, V value ) {
			pattern = Pattern.compile(patternString);
			this.value = value;
		}
	}
	
	/**
	 * Every key given to put is stored twice: as a literal key in the map and as a compiled
	 * pattern here. Patterns are tried in insertion order.
	 */
	private List<PatternEntry> patterns = new ArrayList<PatternEntry>();
	
	private int maxCacheSize = 1000;
	
	/**
	 * Clears all entries including the compiled Pattern objects
	 */
	@Override
	public void clear() {
		super.clear();
		patterns.clear();
	}
	
	/**
	 * Check if a literal match occurs against the keys that are set into this HashMap instance 
	 * and if no matches are found, check against the regular expressions that have been 
	 * set onto this instance
	 */
	@Override
	public boolean containsKey(Object key) {
		if (super.containsKey(key)) {
			return true;
		}

		// Pattern matches are not cached here, unlike in get.
		for (RegexMap<V>.PatternEntry pe : patterns) {
			if (pe.pattern.matcher(String.valueOf(key)).matches()) {
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Gets an entry from this map or attempts to match the key to one of the regular expressions that
	 * exist in this map.
	 */
	@Override
	public V get(Object key) {
		V result = null;
		if (key == null) {
			return result;
		}
		
		// Literal keys, including cached lookups, win before any pattern is tried.
		if ((result = super.get(key)) != null) {
			return result;
		}
		
		for (RegexMap<V>.PatternEntry pe : patterns) {
			if (pe.pattern.matcher(String.valueOf(key)).matches()) {
				// The cap also counts the literal pattern keys. With the default 1000 and three
				// patterns, at most 997 looked-up keys are cached. Because get writes to the map,
				// shared use needs outside locking even for reads.
				if (super.size() < maxCacheSize) {
					super.put(String.valueOf(key), pe.value);
				}
				return pe.value;
			}
		}
		return null;
	}
	
	/**
	 * @return true only if no patterns have been added
	 */
	@Override
	public boolean isEmpty() {
		return patterns.isEmpty();
	}
	
	/**
	 * If the key does not already exist then the pattern is compiled from the key String. The 
	 * subsequent behavior is consistent with the behavior described in
	 * 
	 * @see java.util.HashMap#put(Object, Object)
	 */
	@Override
	public V put(String key, V value) {
		V result = super.put(key, value);
		RegexMap<V>.PatternEntry pe = null;
		for (Iterator<RegexMap<V>.PatternEntry> it = patterns.iterator(); it.hasNext();) {
			pe = it.next();
			if (pe.pattern.pattern().equals(key)) {
				pe.value = value;
				return result;
			}
		}
		// An invalid expression throws PatternSyntaxException here.
		patterns.add(new PatternEntry(String.valueOf(key), value));
		return result;
	}
	
	@Override
	public void putAll(Map<? extends String, ? extends V> m) {
		// This goes through put so that each key also gets a compiled pattern.
		for (Map.Entry<? extends String, ? extends V> e: m.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}
	
	@Override
	public V remove(Object key) {
		V result = super.remove(key);
		// drop the pattern too, otherwise clearCache would put it back
		for (Iterator<RegexMap<V>.PatternEntry> it = patterns.iterator(); it.hasNext();) {
			if (it.next().pattern.pattern().equals(key)) {
				it.remove();
			}
		}
		clearCache();
		return result;
	}
	
	
	public int getMaxCacheSize() {
		return maxCacheSize;
	}

	/**
	 * Zero or less disables caching. Lowering the value does not evict entries already cached.
	 */
	public void setMaxCacheSize(int maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
	}

	public void clearCache() {
		// This drops cached lookups. Re-putting each pattern restores its literal key and leaves
		// the pattern list unchanged.
		super.clear();
		for (PatternEntry pe : patterns) {
			this.put(pe.pattern.pattern(), pe.value);
		}
	}

	// Matches all regex characters
	private final static Pattern ESCAPER_REGEX = Pattern.compile("([^a-zA-Z0-9])");
	
	public String escapeRegex(String s) {
		// Prefixes every character outside a-z, A-Z and 0-9 with a backslash. For example, "a.b"
		// becomes "a\.b", which matches only itself.
		return ESCAPER_REGEX.matcher(s).replaceAll("\\\\$1");
	}
	
}
