/*
 * Parses dotted version strings with an optional build suffix and compares them against the
 * version this code runs as. That current version is read once, from the package's implementation
 * version, when the class loads. isRunningOn checks the numeric parts for equality.
 * isRunningOnOrLaterThan orders the numeric parts and breaks ties by build kind: hotfix, then
 * release, then snapshot. Version holds the parsed parts and has its own compareTo.
 */
package com.ellelin.dmp.core.adm2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ADMVersion {

    /**
     * Used when the package reports no implementation version, for example when the manifest lacks
     * an Implementation-Version entry.
     */
    private static final String DEFAULT_VERSION = "3.12.0";

    private static final String HF = "HF";
    private static final String RELEASE = "RELEASE";
    private static final String SNAPSHOT = "SNAPSHOT";
    private static final Version currentVersion;

    private static final Logger LOG = LoggerFactory.getLogger(ADMVersion.class);


    static {
        // Parsed once at class load; a version whose numeric parts are not integers throws here,
        // and the class then fails to initialize.
        currentVersion = new Version(getCurrentVersion());
    }

    public static String getCurrentVersion() {
        Package p = ADMVersion.class.getPackage();

        String version = p.getImplementationVersion();

        if (version == null) {
            LOG.warn("Package implementation version is null, using deafault version of {}", DEFAULT_VERSION);

            version = DEFAULT_VERSION;
        }

        return version;
    }

    /**
     * Build ids are ignored: with current version 3.12.0, both "3.12.0" and "3.12.0-SNAPSHOT"
     * return true, while "3.12.1" returns false.
     */
    public static boolean isRunningOn(String version) {

        if (version == null) {
            return false;
        }

        Version otherVersion = new Version(version);

        if (!currentVersion.major.equals(otherVersion.major) ||
                !currentVersion.minor.equals(otherVersion.minor) ||
                !currentVersion.revision.equals(otherVersion.revision)) {

            return false;
        }

        return true;
    }

    /**
     * The numeric parts decide first, and only equal major, minor and revision fall through to the
     * build id. Example: current 3.12.0 against 3.11.9 returns true at the minor check.
     */
    public static boolean isRunningOnOrLaterThan(String version) {

        if (version == null) {
            return false;
        }

        Version otherVersion = new Version(version);

        if (currentVersion.major > otherVersion.major) {
            return true;
        } else if (currentVersion.major < otherVersion.major) {
            return false;
        }

        if (currentVersion.minor > otherVersion.minor) {
            return true;
        } else if (currentVersion.minor < otherVersion.minor) {
            return false;
        }

        if (currentVersion.revision > otherVersion.revision) {
            return true;
        } else if (currentVersion.revision < otherVersion.revision) {
            return false;
        }

        return isRunningOnOrLaterThanBuildId(otherVersion.buildId);
    }

    /**
     * For the same number, a hotfix ranks above a release, which ranks above a snapshot. A current
     * build id matching none of the prefixes, including the empty id of a version with no dash,
     * returns true.
     */
    private static boolean isRunningOnOrLaterThanBuildId(String otherVersionBuildId) {

        if (currentVersion.buildId.startsWith(HF)) {

            // this is a hotfix
            if (otherVersionBuildId.startsWith(HF)) {

                // this is a later hotfix if the build id is lexically bigger
                if (currentVersion.buildId.compareTo(otherVersionBuildId) < 0) {
                    return false;
                }

                return true;
            }

            // this is a hotfix compared against a release or a snapshot, which means that it comes AFTER it
            return true;
        }

        if (currentVersion.buildId.startsWith(RELEASE)) {

            // the other version is a hotfix, which comes AFTER a release
            if (otherVersionBuildId.startsWith(HF)) {
                return false;
            }

            // this is a release running against a SNAPSHOT, which means that it comes AFTER it
            return true;
        }

        if (currentVersion.buildId.startsWith(SNAPSHOT)) {

            if (otherVersionBuildId.startsWith(SNAPSHOT)) {
                return true;
            }

            // this is a SNAPSHOT that is running against a release or a hotfix, in which case it comes BEFORE it
            return false;
        }

        return true;
    }

    /**
     * Missing numeric parts stay 0, so "3" parses as 3.0.0 with an empty build id.
     */
    public static class Version {

        Integer major = 0;
        Integer minor = 0;
        Integer revision = 0;
        String buildId = "";

        public Version(String version) {

            // Only the first two dash-separated pieces after the number are kept: "3.12.0-HF-2"
            // gives build id "HF-2", and any further piece is dropped.
            String[] parts = version.split("-");

            String versionId = parts[0];
            if (parts.length > 1) {

                this.buildId = parts[1];

                if (parts.length > 2) {
                    this.buildId += "-" + parts[2];
                }
            }

            String[] versions = versionId.split("\\.");

            if (versions.length > 0) {
                // Integer.valueOf throws NumberFormatException for a non-numeric piece such as
                // "12a".
                this.major = Integer.valueOf(versions[0]);
            }

            if (versions.length > 1) {
                this.minor = Integer.valueOf(versions[1]);
            }

            if (versions.length > 2) {
                this.revision = Integer.valueOf(versions[2]);
            }
        }

        /**
         * Returns 0 for null. Unlike isRunningOnOrLaterThan, this ranks only hotfix builds:
         * release and snapshot builds of the same number compare equal. Two hotfixes compare by
         * String order, so "HF-1" comes below "HF-2".
         */
        public int compareTo(Version otherVersion) {

            if (otherVersion == null) {
                return 0;
            }

            if (major > otherVersion.major) {
                return 1;
            } else if (major < otherVersion.major) {
                return -1;
            }

            if (minor > otherVersion.minor) {
                return 1;
            } else if (minor < otherVersion.minor) {
                return -1;
            }

            if (revision > otherVersion.revision) {
                return 1;
            } else if (revision < otherVersion.revision) {
                return -1;
            }

            if (buildId.startsWith(HF)) {
                if (otherVersion.buildId.startsWith(HF)) {

                    // these are two different hotfixes of the same version
                    return this.buildId.compareTo(otherVersion.buildId);
                }

                // a hotfix comes after a non-hotfix build of the same version
                return 1;
            }

            if (otherVersion.buildId.startsWith(HF)) {
                return -1;
            }

            return 0;
        }
    }
}
