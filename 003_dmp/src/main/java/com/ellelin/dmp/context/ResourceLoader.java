package com.ellelin.dmp.context;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResourceLoader {
	/**
	 * 5 × 60000 = 300000 ms, that is five minutes.
	 */
	public static final long DEFAULT_REFRESH_TIME_MILLIS = (5 * 60000L);
	 
	private static final Logger _logger = LoggerFactory.getLogger(ResourceLoader.class);
	
	/**
	 * Keyed by the context classloader's hash code plus the directory string. All access
	 * synchronizes on the map itself.
	 */
	private static Map<String, ClassLoaderEntry> classLoaders = new HashMap<String, ClassLoaderEntry>();
	
	static class ClassLoaderEntry {
		/** The timestamp of creation */
		public long ts;
		public ClassLoader loader;
	}

	private File directory;
	private ClassLoader loader;

	private ResourceLoader() {}

	private ResourceLoader(File dir) {
		directory = dir;
	}
 
 
	/**
	 * Creates a Classloader for the directory
	 * 
	 * @param dir
	 *            - the directory to create the classloader for
	 * 
	 * @return a classloader for the directory
	 */
	private static ClassLoader createForDirectory(File dir) {
		ResourceLoader loader = null;

		if (dir.exists() && dir.isDirectory()) {
			loader = new ResourceLoader(dir);
			loader.addFilesToPath();
			return loader.getClassLoader();
		} 
		else {
			// Directory isn't properly initialized ...
			if (_logger.isDebugEnabled())
				_logger.debug("Unable to create class loader for invalid directory {}, will use default classloader", dir.getAbsolutePath());
			// This fallback is cached like a real loader, so a directory created later is not
			// picked up until the entry expires.
			return Thread.currentThread().getContextClassLoader();
		}
	}
 
	/**
	 * Returns a classloader for the directory, cached for up to DEFAULT_REFRESH_TIME_MILLIS.
	 * 
	 * @param dir
	 *            - the path to create the ClassLoader for
	 * 
	 * @return a ClassLoader object with the added path.
	 */
	public static ClassLoader getForDirectory(String dir) {

		// Include the current thread's classloader in the map lookup key -- to make sure we don't return a ClassLoader
		// that was loaded by a different classloader than the one being used right now.
		ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
		// Hash 12345 and dir "/opt/lib" give the key "12345/opt/lib".
		String key = currentLoader.hashCode() + dir;
		ClassLoaderEntry entry = null;
		
		synchronized(classLoaders) {
			entry = classLoaders.get(key);
		}

		// The lookup and the rebuild run outside the lock, so two threads may each build a loader;
		// the later put replaces the earlier one.
		if (entry == null || (System.currentTimeMillis() > (entry.ts + DEFAULT_REFRESH_TIME_MILLIS))) {
			//  (Re-)create a classloader for this directory.
			File f = new File(dir);
			ClassLoader loader = createForDirectory(f);

			entry = new ClassLoaderEntry();
			entry.ts = System.currentTimeMillis();
			entry.loader = loader;

			// Add the loader to the cache, but prevent it from growing larger than a reasonable limit.
			synchronized(classLoaders) {
				// At 10000 entries, new loaders are still returned but not cached, so every call
				// for an uncached key builds a fresh loader.
				if (classLoaders.size() < 10000) {
					classLoaders.put(key, entry);
				}
				else {
					_logger.warn("ResourceLoader classloader cache size is suspiciously large, will not add more: " + classLoaders.size());
				}
			}
		}

		return entry.loader;
	}

	/**
	 * Builds a URLClassLoader over the files of the directory.
	 * 
	 * @return the files of the directory, or null if they cannot be listed
	 */
	private File[] addFilesToPath() {
		// Only direct children are added, each as its own classpath URL; subdirectories are not
		// scanned. If listing fails, the loader has no URLs and only delegates to its parent.
		File[] files = directory.listFiles();
		List<URL> urlList = new ArrayList<URL>();
		
		if (files != null) {
			for (File f : files) {
				try {
					urlList.add(f.toURI().toURL());
				} catch (MalformedURLException ex) {
					_logger.error("Malformed URL", ex);
				}
			}
		}
		
		// Parent is the caller's context classloader, so classes not found in the directory
		// resolve there.
		ClassLoader parentLoader = Thread.currentThread().getContextClassLoader();

		URL[] urls = new URL[urlList.size()];
		urls = urlList.toArray(urls);
		URLClassLoader classLoader = new URLClassLoader(urls, parentLoader);
		loader = classLoader;
		return files;
	}

 
	/**
	 * gets loader
	 * 
	 * @return the directory's classloader object
	 */
	public ClassLoader getClassLoader() {
		return loader;
	}
	
	public static void resetCache()
	{
		synchronized(classLoaders) {
			// Entries are dropped but the URLClassLoaders are not closed.
			classLoaders.clear();
		}
	}
}
