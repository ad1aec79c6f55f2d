package com.ellelin.dmp.context;

import java.io.File;
import java.io.FilePermission;
import java.security.Permission;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyPermission;

import javax.management.MBeanPermission;
import javax.management.MBeanServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guards access to system resources.
 * 
 */
public class DMPAccessSecurityManager {

	public final static String ACTION_READ = "read";
	public final static String ACTION_READ_WRITE = "read,write";
	public final static String ACTION_INSTANTIATE = "instantiate";
	public final static String DMP_SUPPRESS_JAVA_SECURITY_EXCEPTIONS = "DMPSuppressJavaSecurityExceptions";
	private final static Logger LOG = LoggerFactory.getLogger(DMPAccessSecurityManager.class);
	/**
	 * Each result, granted or denied together with its exception, is stored once per Permission
	 * (matched by equals/hashCode). Later policy changes are not seen until clearCachedPerm runs.
	 * The synchronized map guards single get/put calls only, so two threads may both check and
	 * store the same permission.
	 */
	private static Map<Permission, CachedAccessPermission> cachedPerms = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Null means the property has not been read yet; it is resolved lazily and reset by
	 * clearCachedPerm.
	 */
	private static Boolean suppressJavaSecurityException;

	private static class CachedAccessPermission {

		private boolean isGranted;
		private SecurityException exception;

		public CachedAccessPermission(boolean isGranted, SecurityException exception) {
			this.isGranted = isGranted;
			this.exception = exception;
		}

		public boolean isGranted() {
			return isGranted;
		}

		public SecurityException getException() {
			return exception;
		}
	}

	static {
		// The static block only logs. A SecurityException thrown by a check while suppression is
		// off is caught, so a missing permission never fails class loading.
		if (System.getSecurityManager() != null) {

			LOG.info("Java Security Manager is enabled");
			try {
				if (!permAllEnvVarsEnabled()) {
					LOG.warn("Access to environment variables are limited due to java security restriction");
				}
			} catch (SecurityException e) {
				LOG.warn("Access to environment variables are limited due to java security restriction");
			}
			try {
				if (!permAllSysPropertiesReadWriteEnabled()) {
					LOG.warn("Access to system properties are limited due to java security restriction");
				}
			} catch (SecurityException e) {
				LOG.warn("Access to system properties are limited due to java security restriction");
			}
		}
	}

	/**
	 * Returns true without checking anything when no SecurityManager is installed. It stops at the
	 * first permission that is not granted. With suppression off, that permission's
	 * SecurityException is thrown instead of false being returned.
	 */
	public static boolean checkPermissions(Permission... perms) {

		// we check it now every time to handle case when SecurityManager is set up
		// after DMP initialization
		// this works only before DMP caches any permissions

		if (System.getSecurityManager() != null) {

			for (Permission perm : perms) {

				if (!checkPermission(perm)) {
					return false;
				}
			}
		}

		return true;
	}

	private static boolean checkPermission(Permission perm) {

		CachedAccessPermission cachedPerm = cachedPerms.get(perm);

		if (cachedPerm == null) {

			try {
				System.getSecurityManager().checkPermission(perm);
				cachedPerm = new CachedAccessPermission(true, null);
			} catch (SecurityException e) {

				cachedPerm = new CachedAccessPermission(false, e);
			}

			cachedPerms.put(perm, cachedPerm);
		}

		// if permission is missing, throw the exception unless suppression is enabled
		if (!cachedPerm.isGranted()) {

			if (!isSuppressSecurityExceptionEnabled()) {
				// The same cached exception instance is rethrown on every later call for this
				// permission.
				throw cachedPerm.getException();
			} else {
				LOG.warn(cachedPerm.getException().getMessage());
			}
		}

		return cachedPerm.isGranted();

	}

	private static boolean isSuppressSecurityExceptionEnabled() {

		if (suppressJavaSecurityException == null) {

			try {
				// parseBoolean gives false for null or any text other than "true" (ignoring case).
				// Reading the property can itself be refused by the SecurityManager, hence the
				// catch.
				suppressJavaSecurityException = Boolean
						.parseBoolean(System.getProperty(DMP_SUPPRESS_JAVA_SECURITY_EXCEPTIONS));
			} catch (Exception e) {
				LOG.warn("Unable to check suppress security exception flag: {}", e.getMessage());
				suppressJavaSecurityException = false;
			}

			if (suppressJavaSecurityException) {
				LOG.warn("System property '{}' is set, suppressing java security exceptions when using DMPContext",
						DMP_SUPPRESS_JAVA_SECURITY_EXCEPTIONS);
			}
		}

		return suppressJavaSecurityException;
	}

	/**
	 * @return true if permission to obtain MBean server is granted
	 */
	public static boolean permMBeanEnabled() {

		boolean isMBeanPermEnabled = checkPermissions(
				new MBeanPermission(MBeanServer.class.getCanonicalName(), ACTION_INSTANTIATE));
				
		if (!isMBeanPermEnabled) {
			LOG.warn("JVM metrics are disabled due to missing java security permission");
		}

		return isMBeanPermEnabled;
	}

	/**
	 * @return true if all permissions to read environment variables are granted
	 */
	public static boolean permAllEnvVarsEnabled() {
		// The "getenv.*" wildcard asks for every environment variable at once.
		return checkPermissions(new RuntimePermission("getenv.*"));
	}

	/**
	 * @param key
	 * @return true if permission to read particular environment variable is
	 *         granted
	 */
	public static boolean permEnvVarEnabled(String key) {
		return checkPermissions(new RuntimePermission("getenv." + key));
	}

	/**
	 * {@code checkPermissions(new PropertyPermission("*", "read,write"))};
	 * 
	 * @return true if permissions to read/write any system property are granted
	 */
	public static boolean permAllSysPropertiesReadWriteEnabled() {
		return checkPermissions(new PropertyPermission("*", ACTION_READ_WRITE));
	}

	/**
	 * {@code checkPermissions(new PropertyPermission(key, "read"))};
	 * 
	 * @param key
	 * @return true if permission to read particular system property is
	 *         granted
	 */
	public static boolean permSysPropertyReadEnabled(String key) {
		return checkPermissions(new PropertyPermission(key, ACTION_READ));
	}

	/**
	 * {@code checkPermissions(new FilePermission(dir + "/-", "read,write"), new
	 * FilePermission(dir.toString(), "read,write"))};
	 * 
	 * @param dir
	 * @return true if permissions to read/write files in particular directory are
	 *         granted
	 */
	public static boolean permDataDirReadWriteEnabled(File dir) {
		// "dir/-" covers everything beneath dir recursively but not dir itself, so both
		// permissions are checked.
		return checkPermissions(new FilePermission(dir + "/-", ACTION_READ_WRITE),
				new FilePermission(dir.toString(), ACTION_READ_WRITE));
	}

	/**
	 * Forces the next check to ask the SecurityManager again and to reread the suppression
	 * property.
	 */
	public static void clearCachedPerm() {
		cachedPerms.clear();
		suppressJavaSecurityException = null;
	}
}
