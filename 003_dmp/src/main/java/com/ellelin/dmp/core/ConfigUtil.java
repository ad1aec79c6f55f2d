package com.ellelin.dmp.core;

import com.ellelin.dmp.context.DMPContext;

public class ConfigUtil {

	/**
	 * Name of the system property that specifies the path to the DMP data
	 * directory
	 */
	public static final String DMP_DATA_DIR_PROP = "DMP_DATA_DIR";

	/**
	 * 
	 * @return the DMP_DATA_DIR property or env var (default ".dmp/")
	 */
	public static String getDmpDataDir() {
		// First try the DMPContext data directory
		try {
			return DMPContext.getDataDirectory().getCanonicalPath() + "/";
		} catch (Exception e) { /* Ignore */ }

		
		String dataDir = System.getProperty(ConfigUtil.DMP_DATA_DIR_PROP);
		if (dataDir == null)
			dataDir = System.getenv(ConfigUtil.DMP_DATA_DIR_PROP);
		if (dataDir == null)
			dataDir = ".dmp/";

		return dataDir;
	}

	/**
	 * Only "1" or "y", in any case, are true; "true" and "yes" give false.
	 */
	public static boolean toBoolean(String v) {
		if (v == null)
			return false;

		if ((v.equalsIgnoreCase("1")) || (v.equalsIgnoreCase("y"))) {
			return true;
		}

		return false;
	}

	/**
	 * Remove any slashes from the given ID.
	 * 
	 * @param id
	 *            the ID to scrub
	 * @return The scrubbed ID
	 */
	static String scrubId(String id) {
		// Both calls remove forward slashes; backslashes are kept. A null id throws.
		String _id = id.replaceAll("\\/", "");
		_id = _id.replaceAll("/", "");

		return _id;
	}
}
