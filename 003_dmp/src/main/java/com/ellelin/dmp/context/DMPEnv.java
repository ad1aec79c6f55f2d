/*
 * Resolves configuration variables and directories for the host instance (null id) or a container
 * instance, keeping one object per id in a static map. init() picks the data directory, reads the
 * non-versioned file under .dmp and the versioned one under DMP-INF/.dmp into sorted maps, then
 * sets the config directory, extensions and flags; it must run before any lookup, because the read
 * cache is created there when no override variables were given. Lookups try the read cache, then
 * both file maps, then system properties and environment variables where DMPAccessSecurityManager
 * permits, substituting ${...} placeholders. Writes first reload when the on-disk version counter
 * differs, then change one map, bump the counter, rewrite the file and drop the cache entry.
 */
package com.ellelin.dmp.context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.security.EncryptionUtil;
import com.ellelin.dmp.security.log.ForgeFilter;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.lookup.StringLookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Environment variables and directories of a DMP instance, kept as one
 * instance per container instance id (null for the host instance).
 * Variables are read from the versioned and non-versioned DMPContext files
 * under DMP_DATA_DIR, then from system properties and environment variables
 * where access is permitted.
 */
public class DMPEnv implements Env {

    private static final Logger LOG = LoggerFactory.getLogger(DMPEnv.class);

    /**
     * Names the data root variable; setDataDirectory falls back to "." when it is unset.
     */
    private static final String DMP_DATA_DIR = "DMP_DATA_DIR";

    /**
     * When this is blank, the config directory becomes the lifecycle directory only if
     * DMP_DATA_DIR is set.
     */
    private static final String DMP_CONFIG_DIR = "DMP_CONFIG_DIR";

    /**
     * The leading slash does not make the path absolute, because File(parent, child) resolves the
     * child under parent.
     */
    private static final String DMP_INF = "/DMP-INF";

    /**
     * When unset, getTempDirectory falls back to the java.io.tmpdir system property.
     */
    private static final String DMP_TMP_DIR = "DMP_TMP_DIR";

    /**
     * Replaced by DMPContext-<name>.json when the DMPEnv variable is set, in both the versioned
     * and non-versioned directories.
     */
    private static final String DMPCONTEXT_DEFAULT = "DMPContext.json";

    private static final String DMP_DISABLE_AUTO_STATE_NAME = "DMP_DISABLE_AUTO_STATE";

    /**
     * When this variable is "true" in any case, getProperty keeps decrypted values in the read
     * cache as char arrays.
     */
    public final static String DMP_CACHE_DECRYPTED_ENV =
        "DMP_CACHE_DECRYPTED_ENV";

    // attribute which stores version of DMPContext.json
    private final String DMP_VARS_VERSION_KEY = "DMP_VARS_VERSION";

    // DMP_ENV value that indicates DMP runs in designtime
    @Deprecated
    public final static String ENV_DESIGN = "design";
    
    public final static String DMP_INCLUDED_PROMETHEUS_METRIC_NAMES_DEFAULT_VALUE = "DMPContextFilter_busy_factor, DMPContextFilter_count, DMPContextFilter_doFilter, DMPSecurityFilter_count, DMPSecurityFilter_doFilter, DMPSecurityFilter_getUserPrincipal, up";

    /**
     * HashMap accepts the null key, which is used for the host instance.
     */
    private final static Map<String, DMPEnv> instances =
        new HashMap<String, DMPEnv>();

    /**
     * Builds a missing instance on first request; for a container id it asks the container request
     * handler for saved variables, which seed the read cache and so win over the files. A
     * DMPException becomes a RuntimeException and nothing is stored; a null id or no handler means
     * no overrides.
     */
    public static DMPEnv getInstance(String instanceId) {
        DMPEnv result = instances.get(instanceId);
        if (result == null) {
            Map<String, Object> envVars = null;
            if (instanceId != null && ComponentContext.getContainerRequestHandler() != null) {
                try {
                    envVars = ComponentContext.getContainerRequestHandler().
                        loadContainerEnv(instanceId);
                    if (envVars == null) {
                        LOG.info("ContainerRequestHandler returned no environment variables for container "
                                 + "instance {} - new container?", instanceId);
                    }
                } catch (DMPException e) {
                    String msg = "ContainerRequestHandler failed to load env variables for container instance " + instanceId;
                    LOG.error(msg, e);
                    throw new RuntimeException(msg, e);
                }
            }
            // Construction and init() both finish before the put, so the map never holds an
            // uninitialised instance.
            result = new DMPEnv(instanceId, envVars);
            result.init();
            instances.put(instanceId, result);
        }
        return result;
    }

    /**
     * Replaces any existing entry without calling init() on the new one or shutdown() on the old
     * one.
     */
    public static void setInstance(String instanceId, DMPEnv dmpEnv) {
        instances.put(instanceId, dmpEnv);
    }

    /**
     * Cleans up a specific DMP instance (container) and removes it from the
     * {@link #instances} map and from the file system
     */
    public static void deleteInstance(String instanceId) {
        // Goes through getInstance, so an id that is not in the map is first created and its
        // directories made before being removed.
        DMPEnv dmpEnv = getInstance(instanceId);
        dmpEnv.shutdown();
        // Only container instances lose their directories; deleteQuietly ignores paths that cannot
        // be removed.
        if(instanceId != null) {
                FileUtils.deleteQuietly(dmpEnv.getDmpConfigDirectory());
                FileUtils.deleteQuietly(dmpEnv.getLifecycleDataDirectory());
                FileUtils.deleteQuietly(dmpEnv.getDataDirectory());
        }
        // For the null id, shutdown() has already cleared the whole map.
        instances.remove(instanceId);
    }

    /**
     * Reads and writes both variable files as flat string-to-string JSON objects.
     */
    private final ObjectMapper objectMapper;

    /**
     * Default for the versioned flag in setProperty(name, value).
     */
    private boolean isDesign;
    private String instanceId;

    /**
     * Variables from the .dmp file; null until loadEnv runs, and checked before the versioned map
     * on lookup.
     */
    private Map<String, String> envVars;

    private File envVarsFile;

    /**
     * Variables from DMP-INF/.dmp; shadowed by any non-versioned entry of the same name.
     */
    private Map<String, String> versionedVars;

    private File versionedVarsFile;

    private File dataDirectory;

    /**
     * Always the DMP-INF child of the data directory.
     */
    private File lifecycleDataDirectory;

    /**
     * Can stay null when neither DMP_CONFIG_DIR nor DMP_DATA_DIR is set; isEnableAutoLCM then
     * returns false.
     */
    private File dmpConfigDirectory;

    private DMPEnvExtensions extensions;

    private StringSubstitutor envSubstitutor;

    /**
     * Values read so far, seeded with the override variables. An entry is
     * dropped whenever that variable is set.
     */
    private Map<String, Object> readCacheVars;

    /**
     * Option to enable Decrypted values to be cached for quicker reads.
     * This is turned 'off' by default
     */
    private boolean cacheDecryptedValues;

    public DMPEnv() {
        this(null);
    }

    /**
     * Loads nothing; readCacheVars stays null until init() or the override constructor sets it.
     */
    public DMPEnv(String instanceId) {
        this.instanceId = instanceId;

        this.objectMapper = DMPObjectMapper.getInstance();
        this.extensions = new DMPEnvExtensions();
        // Unknown names resolve to the text "null", so "${A}/x" with A unset becomes "null/x".
        // Lookups go through getProperty, so nested placeholders are expanded recursively and
        // encrypted values are decrypted.
        this.envSubstitutor = new StringSubstitutor(new StringLookup() {

            public String lookup(String key) {

                String result = getProperty(key);
                return result != null ? result : "null";
            }
        });
    }

    /**
     * Override values may be of any type; cached values are returned through toString, or joined
     * when they are char arrays.
     */
    public DMPEnv(String instanceId, Map<String, Object> overrideVars) {
        this(instanceId);
        if (overrideVars != null) {
            // defensive since we never know the type of map being passed in.
            readCacheVars = new HashMap<>(overrideVars);
        }
    }

    /**
     * Order matters: setDataDirectory loads the files, so DMP_CONFIG_DIR, DMP_ENV and
     * DMP_CACHE_DECRYPTED_ENV read afterwards can come from them. An existing read cache is kept,
     * so override variables and values already read survive a reload.
     */
    public void init() {
        envVars = null;
        versionedVars = null;
        if (readCacheVars == null) {
            readCacheVars = new HashMap<String, Object>();
        }
        setDataDirectory(null);
        setDmpConfigDirectory(null);
        extensions.init(this);
        // Design by default
        String env = getPropertyNoDecrypt("DMP_ENV", ENV_DESIGN).trim();
        isDesign = ENV_DESIGN.equalsIgnoreCase(env);
        if ("true".equalsIgnoreCase(getPropertyNoDecrypt(
            DMP_CACHE_DECRYPTED_ENV, "").trim())) {
            cacheDecryptedValues = true;
        } else {
            cacheDecryptedValues = false;
        }
    }

    /**
     * Loads runtime variables if the files exist.
     *
     * @param dataDir DMP_DATA_DIR of the external file system {@link #setVarsFiles}.
     */
    private void loadEnv(final File dataDir) {
        // A missing file gives an empty map and a warning. Unparsable JSON is logged and leaves
        // that map empty, because readValue throws before putAll.
        setVarsFiles(dataDir);
        versionedVars = new TreeMap<String, String>();
        try {
            if (versionedVarsFile.exists()) {
                Map<String, String> map = objectMapper.readValue(
                                                                 versionedVarsFile,
                                                                 new TypeReference<Map<String, String>>() {
                                                                 });
                versionedVars.putAll(map);
            } else {
                LOG.warn("missing versioned variables file {}",
                         versionedVarsFile);
            }
        } catch (IOException e) {
            LOG.error("Unable to initialize versioned DMPContext", e);
        }
        envVars = new TreeMap<String, String>();
        try {
            if (envVarsFile.exists()) {
                Map<String, String> map = objectMapper.readValue(
                                                                 envVarsFile,
                                                                 new TypeReference<Map<String, String>>() {
                                                                 });
                envVars.putAll(map);
            } else {
                LOG.warn("missing non-versioned variables file {}",
                         envVarsFile);
            }
        } catch (IOException e) {
            LOG.error("Unable to initialize DMPContext", e);
        }
    }

    // Just to centralize the location of the variables file.
    private void setVarsFiles(final File parentDir) {
        // Append the file name if available
        String contextFileName = DMPCONTEXT_DEFAULT;
        // Runs while both maps are null, so the name can come only from the read cache, system
        // properties or environment variables; for example, "qa" selects DMPContext-qa.json.
        String ctx = getPropertyNoDecrypt("DMPEnv");
        if (!StringUtils.isBlank(ctx)) {
            contextFileName = "DMPContext-" + ctx + ".json";
        }
        this.envVarsFile = new File(new File(parentDir, ".dmp"),
                                    contextFileName);
        mkdirs(envVarsFile.getParentFile());
        this.versionedVarsFile = new File(new File(parentDir, "DMP-INF/.dmp"), contextFileName);
        mkdirs(versionedVarsFile.getParentFile());
    }

    /**
     * Does nothing for an existing directory; throws when creation fails.
     */
    private static void mkdirs(final File parent) {
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IllegalArgumentException(
                "Could not make path to the directory"
                + parent.getPath());
        }
    }

    /**
     * Get all available named environments.
     *
     * @return The id's of the available named environments.
     */
    public Collection<String> getEnvs() {
        // "default" comes first, then one id for each file named DMPContext-<word
        // characters>.something in the .dmp directory; DMPContext-qa.json gives "qa", and
        // DMPContext.json matches nothing.
        Collection<String> envs = new ArrayList<String>();
        envs.add("default");
        File[] files = this.envVarsFile.getParentFile().listFiles();
        for (File file : files) {
            Pattern pattern1 = Pattern.compile("^DMPContext-(\\w+)\\.");
            Matcher matcher = pattern1.matcher(file.getName());
            if (matcher.find()) {
                envs.add(matcher.group(1));
            }
        }
        return envs;
    }

    /**
     * Later putAll calls win: environment variables, then system properties, then versioned, then
     * non-versioned. The read cache and overrides are left out, and nothing is substituted or
     * decrypted.
     */
    public Map<String, String> getEnv() {
        Map<String, String> result = new TreeMap<String, String>();
        if (DMPAccessSecurityManager.permAllEnvVarsEnabled()) {
            result.putAll(System.getenv());
        }
        if (DMPAccessSecurityManager.permAllSysPropertiesReadWriteEnabled()) {
            for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
                result.put((String) entry.getKey(), (String) entry.getValue());
            }
        }
        result.putAll(versionedVars);
        result.putAll(envVars);

        return result;
    }

    /**
     * File variables only, with non-versioned entries shadowing versioned ones.
     */
    public Map<String, String> getProperties() {
        Map<String, String> result = new TreeMap<String, String>();
        result.putAll(versionedVars);
        result.putAll(envVars);
        return result;
    }

    @Override
    public final String getProperty(String varName) {
        return getProperty(varName, null);
    }

    /**
     * Values with either encryption prefix are decrypted; if decryption fails, the error is logged
     * and the still-encrypted text is returned. Once a decrypted value is cached,
     * getPropertyNoDecrypt also returns the plain text. The default passes through
     * getPropertyNoDecrypt too, so an encrypted default is decrypted as well.
     */
    @Override
    public String getProperty(String varName, String defaultValue) {
        String result = getPropertyNoDecrypt(varName, defaultValue);
        try {
            if (result != null &&
                (result.startsWith(EncryptionUtil.PREFIX) || result.startsWith(EncryptionUtil.PREFIXOLD))) {
                result = EncryptionUtil.decryptDigest(result);
                if (cacheDecryptedValues) {
                    readCacheVars.put(varName, result.toCharArray());
                }
            }
        } catch (Throwable e) {
            String msg = "Unable to decrypt env variable: " +
                         ForgeFilter.clean(varName);
            LOG.error(msg, e);
        }
        return result != null ? result : defaultValue;
    }

    @Override
    public String getPropertyNoDecrypt(String varName) {
        return getPropertyNoDecrypt(varName, null);
    }

    /**
     * Looks the variable up in the cache, then the non-versioned and versioned
     * variables, then permitted system properties and environment variables.
     */
    @Override
    public String getPropertyNoDecrypt(String varName, String defaultValue) {
        // Null or empty names throw.
        if (StringUtils.isEmpty(varName)) {
            throw new IllegalArgumentException("varName is empty");
        }

        // A cached entry may be a String, a Long from getNumericProperty, a char array, or an
        // override object; a hit skips substitution.
        Object cachedResult = readCacheVars.get(varName);
        if (cachedResult != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(varName + ": " + cachedResult + " (from cache)");
            }
            return cachedResult instanceof char[] ? String.valueOf((char[])cachedResult) :
                                                           cachedResult.toString();
        }
        String result = null;
        if (envVars != null) {
            result = envVars.get(varName);
        }
        if (result == null && versionedVars != null) {
            result = versionedVars.get(varName);
        }
        if (result == null &&
            DMPAccessSecurityManager.permSysPropertyReadEnabled(varName)) {
            result = System.getProperty(varName);
        }
        if (result == null && DMPAccessSecurityManager.permEnvVarEnabled(varName)) {
            result = System.getenv(varName);
        }
        // Blank values pass through unchanged. Only non-null results are cached, so a missing name
        // is looked up again on every call and the default is never cached.
        result = substituteVariables(result);
        if (result != null) {
            readCacheVars.put(varName, result);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(varName + ": " + result +
                      (result == null ? " -> " + defaultValue : ""));
        }
        return result != null ? result : defaultValue;
    }

    /**
     * Returns env variable or default value if variable not found or is invalid number
     *
     * @param varName
     */
    public final long getNumericProperty(String varName, long defaultValue) {

        // Check cache
        Object cachedResult = readCacheVars.get(varName);

        // Only a cached Long short-circuits. A cached String goes through getProperty and is
        // parsed, and the Long then replaces it; "30" gives 30 and is cached.
        if (cachedResult != null && cachedResult instanceof Long) {
            return ((Long) cachedResult).longValue();
        }

        // Not in cache, load from env variables
        String varValue = getProperty(varName);

        if (varValue != null) {
            try {
                // Text that is non-numeric, such as "30s", or outside the long range throws
                // NumberFormatException here, so the default is returned and nothing is cached.
                Long result = new Long(varValue);
                readCacheVars.put(varName, result);
                return result.longValue();
            } catch (NumberFormatException e) {
                LOG.warn("{} env var contains invalid numeric value '{}', will use default value '{}' instead",
                         varName, varValue, defaultValue);
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * Substitute variables from all a template with all available variables.
     */
    public String substituteVariables(String template) {

        // Do not try to substitute unless it is worth it
        if (StringUtils.isBlank(template)) {
            return template;
        }
        // Expands ${name} placeholders through the lookup set in the constructor.
        return envSubstitutor.replace(template);
    }

    public void setProperty(String name, String value) {
        setProperty(name, value, this.isDesign);
    }

    public void setProperty(String name, String value, boolean versioned) {
        setProperty(name, value, versioned, false);
    }

    @Override
    public final synchronized void setProperty(String name, String value,
                                               boolean versioned,
                                               boolean encrypted) {
        // The version counter is written only by this method, so a caller setting it is refused
        // with a log entry rather than an exception.
        if (DMP_VARS_VERSION_KEY.equals(name)) {
            LOG.error(DMP_VARS_VERSION_KEY +
                      " is a reserved variable name and cannot be set.");
            return;
        }

        try {

            // This may call init(), which replaces both maps, so the maps and files must be chosen
            // after this call.
            String fileVersion = syncVariables();

            String lvalue = value;
            // An encryption failure propagates as IllegalStateException; the finally block still
            // drops the cache entry.
            if (encrypted) {
                try {
                    lvalue = EncryptionUtil.encryptDigest(lvalue);
                } catch (GeneralSecurityException e) {
                    LOG.error("Unable to encrypt env value", e);
                    throw new IllegalStateException("Unable to encrypt env value", e);
                }
            }
            Map<String, String> vars;
            File path;
            // The name is removed from the non-versioned map, which would otherwise shadow the
            // versioned value on lookup. That file is rewritten whenever it exists, even when the
            // name was absent.
            if (versioned) {
                vars = versionedVars;
                path = versionedVarsFile;
                // Remove from non-versioned variables if necessary
                envVars.remove(name);
                if (envVarsFile.exists()) {
                    writeVarsFile(envVarsFile, envVars);
                }
            } else {
                vars = envVars;
                path = envVarsFile;
            }

            // A null value deletes the entry; deleting an absent name returns without writing
            // files or bumping the version.
            if (lvalue == null) {
                if (!vars.containsKey(name)) {
                    return;
                }
                // Remove
                vars.remove(name);
            } else {
                // Notify extensions
                extensions.setProperty(name, lvalue, versioned, encrypted);
                // Listeners are notified before this check, so they also see values that leave the
                // map unchanged.
                if (lvalue.equals(vars.get(name))) {
                    return;
                }
                vars.put(name, lvalue);
            }

            // Bump the version so that other instances reload the variables.
            String updatedVersion = (Integer.valueOf(fileVersion) + 1) + "";
            // One more than the file version read during sync: "0" when there is no file gives
            // "1", and "7" gives "8".
            vars.put(DMP_VARS_VERSION_KEY, updatedVersion);
            writeVarsFile(path, vars);
            // syncVariables reads the version only from the non-versioned file, so a versioned
            // change stamps it there too, letting other instances detect it.
            if (versioned) {
                envVars.put(DMP_VARS_VERSION_KEY, updatedVersion);
                writeVarsFile(envVarsFile, envVars);
            }
        } finally {
            // Runs on every exit, including the early returns, so the next read goes back to the
            // maps; the null check covers calls made before init().
            if (readCacheVars != null) {
                readCacheVars.remove(name);
            }
        }
    }

    /**
     * Syncs the in-memory variables with the variable file when there are
     * multiple instances of DMP in a cluster.
     *
     * @return the version found in the variable file, "0" if none
     */
    private String syncVariables() {

        // Compares the version in the non-versioned file with the one in memory and reloads
        // everything through init() on any mismatch. For example, file "5" and memory "4" reloads
        // and returns "5". A missing file, a blank version or an IOException returns "0".
        String fileVersion = "0";
        if (this.envVarsFile.exists()) {
            try {
                // Check for the latest version present in file
                @SuppressWarnings("unchecked")
                Map<String, String> map = objectMapper.readValue(envVarsFile,
                                                                 new TypeReference<Map<String, String>>() {
                                                                 });

                if (map != null && StringUtils.isNotBlank(map.get(DMP_VARS_VERSION_KEY))) {
                    fileVersion = map.get(DMP_VARS_VERSION_KEY);
                    String localVersion = envVars.get(DMP_VARS_VERSION_KEY);

                    if (!fileVersion.equals(localVersion)) {
                        LOG.info("There is a newer version available. Updating the in-memory variables");
                        this.init();
                    }
                }

            } catch (IOException e) {
                LOG.error("Unable to sync the variable file with in-memory variables.", e);
            }
        }
        return fileVersion;
    }

    /**
     * Creates the file and its parents when missing. IO errors are only logged, so setProperty
     * carries on with memory and disk out of step.
     */
    private void writeVarsFile(File path, Map<String, String> vars) {
        try {
            LOG.debug("Saving changes to " + path.getAbsolutePath());
            if (!path.exists()) {
                mkdirs(path.getParentFile());
                path.createNewFile();
            }
            objectMapper.writeValue(path, vars);
        } catch (IOException e) {
            LOG.error("Unable to save " + path.getAbsolutePath(), e);
        }
    }

    public File getTempDirectory() {
        String tmpDir = getPropertyNoDecrypt(DMP_TMP_DIR, System.getProperty("java.io.tmpdir"));
        return new File(tmpDir);
    }

    public File getDataDirectory() {
        return dataDirectory;
    }

    public File getLifecycleDataDirectory() {
        return lifecycleDataDirectory;
    }

    public File getDmpConfigDirectory() {
        return dmpConfigDirectory;
    }

    /**
     * With no argument, the directory comes from DMP_CONFIG_DIR, with /instances/<id> appended for
     * containers, so /cfg and id c1 give /cfg/instances/c1. When that variable is blank, the
     * lifecycle directory is used if DMP_DATA_DIR is set; otherwise the field keeps its previous
     * value. A path that cannot become a directory throws IllegalArgumentException.
     */
    private void setDmpConfigDirectory(final  File dmpConfigDirectory) {
        File _dmpConfigDirectory = dmpConfigDirectory;

        if (_dmpConfigDirectory == null) {
            String dmpConfigDir = getPropertyNoDecrypt(DMP_CONFIG_DIR);
            if (StringUtils.isBlank(dmpConfigDir)) {
                String dmpDataDir = getPropertyNoDecrypt(DMP_DATA_DIR);
                if (StringUtils.isNotBlank(dmpDataDir)) {
                    this.dmpConfigDirectory = this.getLifecycleDataDirectory();
                }
                return;
            }
            // environment specific configuration
            if (instanceId != null) {
                dmpConfigDir += "/instances/" + instanceId;
            }
            _dmpConfigDirectory = new File(dmpConfigDir);
            if (!_dmpConfigDirectory.exists()) {
                _dmpConfigDirectory.mkdirs();
            }
        }
        if (!_dmpConfigDirectory.isDirectory()) {
            mkdirs(_dmpConfigDirectory);
        }
        if (!_dmpConfigDirectory.isDirectory()) {
            throw new IllegalArgumentException(_dmpConfigDirectory.getPath() + " is not a valid directory");
        }
        this.dmpConfigDirectory = _dmpConfigDirectory;
    }

    /**
     * DMP_DATA_DIR is read before either map exists, so it cannot come from the context files
     * stored under it. A container id appends /instances/<id>, so the default gives
     * ./instances/c1. The permission check throws before any directory is created.
     */
    private void setDataDirectory(final File dataDir) {
        File dir = dataDir;
        if (dir == null) {
            String dmpDataDir = getPropertyNoDecrypt(DMP_DATA_DIR, ".");
            if (instanceId != null) {
                dmpDataDir += "/instances/" + instanceId;
            }
            dir = new File(dmpDataDir);
        }
        if (!DMPAccessSecurityManager.permDataDirReadWriteEnabled(dir)) {
            throw new IllegalStateException(
                "Failed to setup DMP_DATA_DIR due to missing security permission to read/write at " +
                dir.getPath());
        }
        if (!dir.isDirectory()) {
            mkdirs(dir);
        }
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException(dir.getPath() + " is not a valid directory");
        }
        this.dataDirectory = dir;
        this.lifecycleDataDirectory = new File(dir, DMP_INF);
        if (!this.lifecycleDataDirectory.isDirectory()) {
            mkdirs(this.lifecycleDataDirectory);
        }

        // Load up current variables.
        loadEnv(this.dataDirectory);
    }

    /**
     * @return the objectMapper
     */
    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * Is Lifecycle Management performed automatically after established DMP state changes
     * Can be turned off by setting environment variable "DMP_DISABLE_AUTO_STATE" to "true"
     * Will also not work if DMP_CONFIG_DIR is not set
     * return true if DMP not in disable auto-state mode
     *
     */
    public boolean isEnableAutoLCM() {
        // Boolean.parseBoolean treats only "true", in any case, as disabling.
        String disableAutoState = getPropertyNoDecrypt(DMP_DISABLE_AUTO_STATE_NAME,
                                                           "false");
        return !Boolean.parseBoolean(disableAutoState) && dmpConfigDirectory != null;
    }

    /**
     * Return the internal URL of the Deploy Manager Portal concatenated with the supplied
     * endpoint url. Parameters in the endpoint url will be expanded.
     */
    public String getDMPManagerURL(String endpointURL, Object... params) {
        // The internal URL is preferred; a blank value falls back to DMP_MANAGER_URL, and a null
        // fallback throws.
        String dmpManagerURL = getPropertyNoDecrypt("DMP_MANAGER_INTERNAL_URL");
        if (StringUtils.isBlank(dmpManagerURL)){
            dmpManagerURL = getPropertyNoDecrypt("DMP_MANAGER_URL");
        }

        // Environment corruption guard
        if (dmpManagerURL == null) {
            throw new IllegalStateException(
                    Messages.getString("ERROR_DMP_MANAGER_ENV_MISSING"));
        }

        StringBuilder url = new StringBuilder(dmpManagerURL);
        if (!dmpManagerURL.endsWith("/")) {
            url.append("/");
        }
        // The endpoint is a String.format pattern: a base ending in /dmp with "jobs/%s" and 7
        // yields .../dmp/jobs/7.
        return url.append(String.format(endpointURL, params)).toString();
    }

    /**
     * Should be called when the instance is being taken down.
     */
    public void shutdown() {
        // If this is the parent instance, the map of all instances is cleared
        if (instanceId == null) {
            // A container instance changes nothing here; deleteInstance removes its entry from the
            // map.
            instances.clear();
        }
    }

    @Override
    public String getInstanceId() {
        return instanceId;
    }
}
