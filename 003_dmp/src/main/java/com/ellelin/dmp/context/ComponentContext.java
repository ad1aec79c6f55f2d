package com.ellelin.dmp.context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.component.descriptor.AssetArchetypeDescriptor;
import com.ellelin.dmp.component.descriptor.EndpointDescriptor;
import com.ellelin.dmp.context.event.ComponentEvent;
import com.ellelin.dmp.context.event.DMPEventLogger;
import com.ellelin.dmp.context.lifecycle.ComponentLifecycleHandler;
import com.ellelin.dmp.core.DMPClient;
import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.core.ZipUtil;
import com.ellelin.dmp.manager.model.LockAcquisitionException;
import com.ellelin.dmp.manager.model.LockEntry;
import com.ellelin.dmp.manager.model.ServiceInstance;
import com.ellelin.dmp.security.OrganizationIdUtils;
import com.ellelin.dmp.security.oauth2.Oauth2Client;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Context for one component instance. Its identity comes from the environment at construction, and
 * it reaches the DMP manager over REST for locks, services, configuration state and assets. The
 * lifecycle handlers, the keep-alive thread and the container resolver and handler are static, so
 * every ComponentContext in the JVM shares them.
 */
public class ComponentContext extends ContextBase
{
	private static final String DMP_GEAR_UUID = "DMP_GEAR_UUID";
	private static final String DMP_ORGANIZATION_ID = "DMP_ORGANIZATION_ID";
	private static final String DMP_COMPONENT_PROTOTYPE_UUID = "DMP_COMPONENT_PROTOTYPE_UUID";
	private static final String DMP_COMPONENT_UUID = "DMP_COMPONENT_UUID";
	private static final String DMP_COMPONENT_INSTANCE_UUID = "DMP_COMPONENT_INSTANCE_UUID";
	private static final String DMP_SOLUTION_UUID = "DMP_SOLUTION_UUID";
	private static final String DMP_COMPONENT_STATE_URL_NAME = "DMP_COMPONENT_STATE_URL";
	private static final String DMP_CONFIG_DIR_EXCLUDE_PATHS = "DMP_CONFIG_DIR_EXCLUDE_PATHS";
	private static final String DMP_LOCK_CONFIG_KEY = "DMP_LOCK_CONFIGURATION";

	static final Logger LOG = LoggerFactory.getLogger(ComponentContext.class);

	public static final String MDC_COMPONENT_ID = "componentId";
	public static final String MDC_COMPONENT_INSTANCE_ID = "componentInstanceId";
	public static final String MDC_COMPONENT_PROTOTYPE_ID = "componentPrototypeId";
	public static final String MDC_GEAR_UUID = "gearUUID";
	public static final String MDC_ORGANIZATION_ID = "organizationId";
	public static final String MDC_SOLUTION_ID = "solutionId";

	private static ConcurrentLinkedQueue<ComponentLifecycleHandler> lifecycleHandlers = new ConcurrentLinkedQueue<ComponentLifecycleHandler>();
	private static Collection<ComponentLifecycleHandler> lifecycleHandlersCopy;
	private static ContainerRequestContextResolver containerRequestContextResolver;
	private static ContainerRequestHandler containerRequestHandler;

	private DMPEnv dmpEnv;
	private ZipUtil zipUtil = new ZipUtil();
	
	private String componentInstanceUUID;
	private String componentUUID;
	private String componentPrototypeUUID;
	private String solutionUUID;
	private String organizationId;
	private String gearUUID;
	private String dmpComponentStateUrl;
	private EndpointDescriptor endpointDescriptor;
	/**
	 * Static, so one keep-alive loop runs per JVM no matter how many contexts call keepActive.
	 */
	private static Thread keepActiveThread;

	private DMPEventLogger eventLogger;

	public ComponentContext(DMPEnv dmpEnv)
	{
		// Grab and store the environment
		this.dmpEnv = dmpEnv;
		
		// Capture known state from environment
		this.componentInstanceUUID = dmpEnv.getProperty(DMP_COMPONENT_INSTANCE_UUID);
		this.componentUUID = dmpEnv.getProperty(DMP_COMPONENT_UUID);
		this.componentPrototypeUUID = dmpEnv.getProperty(DMP_COMPONENT_PROTOTYPE_UUID);
		this.organizationId = dmpEnv.getProperty(DMP_ORGANIZATION_ID);
		this.gearUUID = dmpEnv.getProperty(DMP_GEAR_UUID);
	}
	
	/**
	 * Shares dmpEnv and the endpoint descriptor with the source. The state URL and event logger
	 * are not copied and get resolved lazily again. solutionUUID goes through the getter, so an
	 * empty source value arrives as null.
	 */
	public ComponentContext(ComponentContext source)
	{
		super(source);

		this.dmpEnv = source.dmpEnv;
		this.componentInstanceUUID = source.getComponentInstanceUUID();
		this.componentUUID = source.getComponentUUID();
		this.componentPrototypeUUID = source.getComponentPrototypeUUID();
		this.organizationId = source.getOrganizationId();
		this.gearUUID = source.getGearUUID();
		this.endpointDescriptor = source.getEndpointDescriptor();
		this.solutionUUID = source.getSolutionUUID();
	}

	public String getComponentInstanceUUID() {
		return componentInstanceUUID;
	}

	public void setComponentInstanceUUID(String componentInstanceUUID) {
		this.componentInstanceUUID = componentInstanceUUID;
	}

	/**
	 * @return the componentUUID
	 */
	public String getComponentUUID() {
		return componentUUID;
	}

	/**
	 * @param componentUUID the componentUUID to set
	 */
	public void setComponentUUID(String componentUUID) {
		this.componentUUID = componentUUID;
	}

	/**
	 * @return the componentPrototypeUUID
	 */
	public String getComponentPrototypeUUID() {
		return componentPrototypeUUID;
	}

	/**
	 * @param componentPrototypeUUID the componentPrototypeUUID to set
	 */
	public void setComponentPrototypeUUID(String componentPrototypeUUID) {
		this.componentPrototypeUUID = componentPrototypeUUID;
	}

	/**
	 * @return the solutionUUID
	 */
	public String getSolutionUUID()
	{
		// The environment is read only while the field is null. An empty value is cached but
		// reported as null, so callers never see an empty string.
		if (solutionUUID == null)
			solutionUUID = DMPContext.getEnv(DMP_SOLUTION_UUID);
		
		return StringUtils.isEmpty(solutionUUID) ? null : solutionUUID;
	}

	/**
	 * @param solutionUUID the solutionUUID to set
	 */
	public void setSolutionUUID(String solutionUUID) {
		this.solutionUUID = solutionUUID;
	}

	/**
	 * @return the organizationId
	 */
	public String getOrganizationId() {
		return organizationId;
	}

	/**
	 * @param organizationId the organizationId to set
	 */
	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getResolvedNamespace( String namespace )
	{
		return getResolvedNamespace(namespace, getSolutionUUID(), getOrganizationId(), DMPContext.getDmpEnvironmentId());
	}

	/**
	 * Joins the parts with '-'. For example, organization "o1", solution "s1", environment "e1"
	 * and namespace "cache" give "o1-s1-e1-cache". A blank namespace gives null. A null part
	 * appears as the text "null".
	 */
	public String getResolvedNamespace( String namespace, String solutionUUID, String organizationId, String dmpEnvId )
	{
		String result = null;
		
		if (StringUtils.isNotBlank(namespace))
			result = organizationId + '-' + solutionUUID + '-' + dmpEnvId + '-' + namespace;
		
		return result;
	}
	
	/**
	 * An environment override wins. Otherwise the URL is built from the component and instance
	 * ids. It is cached once non-blank and reused by pushConfig and pullConfig.
	 */
	public String getDmpComponentStateUrl()
	{
		if(StringUtils.isBlank(dmpComponentStateUrl)) {
			dmpComponentStateUrl = DMPContext.getEnv(DMP_COMPONENT_STATE_URL_NAME);
			if (StringUtils.isBlank(dmpComponentStateUrl)) {
				dmpComponentStateUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/components/%s/instances/%s/state", getComponentUUID(), getComponentInstanceUUID() );
			}
		}
		return dmpComponentStateUrl;
	}

	/**
	 * @return True if componentInstanceUUID is not null
	 */
	@Override
	public boolean isSet()
	{
		// Only the instance UUID decides this. The other ids may still be null.
		return componentInstanceUUID != null;
	}
	
	public void requestRestart() throws DMPException
	{
		LOG.info("Component instance restart requested");
		String dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/components/%s/instances/%s/command", getComponentUUID(), getComponentInstanceUUID() );
		String commandJSON = "{\"command\":\"restart\"}";
		getDMPClient().post(dmpManagerUrl, commandJSON, ContentType.APPLICATION_JSON);
	}

	/**
	 * Acquire an exclusive lock on this component.
	 * 
	 * @param durationInMillis how long (in milliseconds) the lock is required for.
	 * @throws LockAcquisitionException
	 * @throws DMPException 
	 */
	public void acquireLock(long durationInMillis) throws LockAcquisitionException, DMPException {
		acquireLock(null, durationInMillis);
	}

	/**
	 * Acquire an exclusive lock on this component.
	 * 
	 * @param key optional key that will be set with the lock. If specified, the lock will only be released if this key matches
	 * @param durationInMillis how long (in milliseconds) the lock is required for.
	 * @throws LockAcquisitionException
	 * @throws DMPException 
	 */
	public void acquireLock(String key, long durationInMillis) throws LockAcquisitionException, DMPException {

		// The key is appended as given, so it must already be valid inside a query string.
		String dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/components/%s/lock?duration=%d", getComponentUUID(), durationInMillis);
		if (key != null) {
			dmpManagerUrl += "&key=" + key;
		}
		try {
			getDMPClient().post(dmpManagerUrl, "", ContentType.DEFAULT_TEXT);
		} catch (DMPException e) {
			Throwable t = e.getCause();
			if(t instanceof HttpResponseException) {
				HttpResponseException hre = (HttpResponseException) t;
				// 409 means the lock is already held. The current holder is looked up so the
				// exception can carry it. If that lookup fails, the exception carries a null
				// entry. Every other failure is rethrown unchanged.
				if (hre.getStatusCode() == 409) {
					LockEntry le = null;
					try {
						le = checkLock();
					} catch (DMPException de) {
						LOG.error("Unable to check component lock", de);
					}
					throw new LockAcquisitionException(le);
				}
			}
			throw e;
		} 
	}

	/**
	 * Checks the lock status on this component
	 * 
	 * @return the lock entry if present, otherwise null
	 * @throws DMPException 
	 */
	public LockEntry checkLock() throws DMPException {
		return checkLock(null);
	}

	/**
	 * Checks the lock status on this component
	 * 
	 * @param key optional key.  If null is specified, the key is not checked.  Otherwise the key must match the lock
	 * @return the lock entry if present, otherwise null
	 * @throws DMPException 
	 */
	public LockEntry checkLock(String key) throws DMPException {

		String dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/components/%s/lock", getComponentUUID());
		if (key != null) {
			dmpManagerUrl += "?key=" + key;
		}
		String result = getDMPClient().get(dmpManagerUrl);
		// A null or blank body means no lock is held.
		if (result == null || "".equals(result.trim())) {
			return null;
		} else {
			LockEntry entry;
			try {
				entry = DMPContext.getObjectMapper().readValue(result, LockEntry.class);
			} catch (IOException e) {
				throw new DMPException(Messages.getString("ERROR_UNABLE_TO_PARSE_RESPONSE") + result, e); //$NON-NLS-1$			
			}
			return entry;
		}

	}

	/**
	 * Releases the lock on this component
	 * 
	 * @throws DMPException 
	 */
	public void releaseLock() throws DMPException {
		releaseLock(null);
	}

	/**
	 * Releases the lock on this component.
	 * 
	 * @param key optional key.  If specified, the key must match the one that was specified when the lock was established
	 * 
	 * @throws DMPException 
	 */
	public void releaseLock(String key) throws DMPException {

		String dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/components/%s/lock", getComponentUUID());
		if (key != null) {
			dmpManagerUrl += "?key=" + key;
		}
		getDMPClient().delete(dmpManagerUrl);

	}

    /**
     * Absent means unlocked. Boolean.valueOf is true only for "true" in any letter case, and every
     * other value counts as unlocked.
     */
    public boolean isConfigurationLocked() {
        boolean isLocked = false;
        String isLockedValue = DMPContext.getEnv(DMP_LOCK_CONFIG_KEY);
        if (isLockedValue != null) {
            isLocked = Boolean.valueOf(isLockedValue);
        }
        return isLocked;
    }

	/**
	 * List service instances for the component instance in this context. 
	 * 
	 * @return A collection of service instances or an empty collection. Always non-null.
	 * @throws DMPException
	 */
	public Collection<ServiceInstance> listServices() throws DMPException {
		return listServices(false);
	}

	/**
	 * Downloads the configuration directory from DMP
	 * @throws DMPException
	 */
	public boolean pullConfigDir() throws DMPException {
		// The download goes to download/ and the unzip to expanded/, under a fresh temp dir named
		// by nanoTime. The live config dir is cleared only after both steps succeed, so a failed
		// download or unzip leaves it as it was. Returns false and leaves the config dir untouched
		// when the manager has no state. The temp dir is deleted on every path.
		File configDir = DMPContext.getDMPEnv().getDmpConfigDirectory();
		if (configDir == null) {
			throw new DMPException(Messages.getString("ComponentContext.ERROR_CONFIG_DIR_MISSING")); //$NON-NLS-1$ 
		}

		File tmpDir = new File(DMPContext.getTempDirectory(), Long.toString(System.nanoTime()));
		File downloadDir = new File(tmpDir, "download"); //$NON-NLS-1$ 
		File expandedDir = new File(tmpDir, "expanded"); //$NON-NLS-1$ 

		// mkdirs returns false if the directory already exists, so a name collision is reported as
		// a failure here.
		if (!downloadDir.mkdirs() || !expandedDir.mkdirs()) {
			throw new DMPException(Messages.getString("ComponentContext.ERROR_UNABLE_TO_CREATE_TMP")); //$NON-NLS-1$ 
		}

		File configFile = pullConfig(downloadDir);

		if (configFile == null) {
			LOG.debug("There were not component configuration to unpack for this instance."); //$NON-NLS-1$ 
			return false;
		}

		try {
			zipUtil.unzip(configFile, expandedDir, getConfigDirExcludePaths());
			// Once cleaning starts, an IO failure can leave configDir empty or only partly copied.
			cleanDirectory(configDir);
			FileUtils.copyDirectory(expandedDir, configDir);
		} catch (IOException e) {
			String msg = Messages.getString("ComponentContext.ERROR_UNABLE_TO_UNPACK") + " " + e.getMessage(); //$NON-NLS-1$ 
			LOG.error(msg, e);
			throw new DMPException(msg);
		} finally {
			if (tmpDir != null) {
				FileUtils.deleteQuietly(tmpDir);
			}
		}

		return true;
	}

	/**
	 * A missing or non-directory path is skipped rather than treated as an error. copyDirectory
	 * then creates the target.
	 */
	private void cleanDirectory(File dir) throws IOException {
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}

		FileUtils.cleanDirectory(dir);
	}

	/**
	 * Uploads the configuration directory to DMP synchronously
	 * 
	 * @throws DMPException
	 */
	public void pushConfigDir() throws DMPException {
		File configDir = DMPContext.getDMPEnv().getDmpConfigDirectory();
		if (configDir == null) {
			throw new DMPException(Messages.getString("ComponentContext.ERROR_CONFIG_DIR_MISSING")); //$NON-NLS-1$ 
		}

		File tmpDir = new File(DMPContext.getTempDirectory(), Long.toString(System.nanoTime()));

		if (!tmpDir.mkdirs()) {
			throw new DMPException(Messages.getString("ComponentContext.ERROR_UNABLE_TO_CREATE_TMP")); //$NON-NLS-1$ 
		}

		// Every failure, including a DMPException from the upload, is turned into a new
		// DMPException whose text ends with the original message.
		try {
			File packagedConfiguration = new File(tmpDir, "config.zip"); //$NON-NLS-1$ 
			zipUtil.zip(configDir, packagedConfiguration, true, getConfigDirExcludePaths());
			pushConfig(packagedConfiguration);
		}
		catch (Exception e) {
			String msg = Messages.getString("ComponentContext.ERROR_UNABLE_TO_PACK") + e.getMessage(); //$NON-NLS-1$ 
			LOG.error(msg, e);
			throw new DMPException(msg);
		}
		finally {
			if (tmpDir != null) {
				FileUtils.deleteQuietly(tmpDir);
			}
		}
	}
	
	/**
	 * The value is separated by semicolons, so "logs;tmp" gives ["logs", "tmp"]. Returns null when
	 * the variable is unset.
	 */
	private Collection<String> getConfigDirExcludePaths() {
		String paths = DMPContext.getEnv(DMP_CONFIG_DIR_EXCLUDE_PATHS);
		if(paths != null) {
			return Arrays.asList(paths.split(";"));
		}
		return null;
	}

	/**
	 * Uploads configuration state from the passed file.
	 * 
	 * @param file The file to upload
	 * @throws DMPException
	 */
	public void pushConfig(File file) throws DMPException {
		getDMPClient().postFile(getDmpComponentStateUrl(), file, ContentType.APPLICATION_OCTET_STREAM );
	}

	/**
	 * Downloads configuration state into the passed in directory.
	 * 
	 * @param directoryToPullInto The directory to place state in
	 * @return The downloaded file on the file system
	 * @throws DMPException
	 */
	public File pullConfig(File directoryToPullInto) throws DMPException
	{
		// The target must be an existing directory. This method creates nothing.
		if (!directoryToPullInto.exists() || !directoryToPullInto.isDirectory())
			throw new DMPException(Messages.getString("ComponentContext.ERROR_PULL_DIR_INVALID"));
		
		return getDMPClient().downloadFile(getDmpComponentStateUrl(), directoryToPullInto);
	}

	/**
	 * List service instances for the component instance in this context.
	 * 
	 * @param refresh Whether or not the results should be refreshed with the latest data from the database
	 * @return A collection of service instances or an empty collection. Always non-null.
	 * @throws DMPException 
	 */
	@SuppressWarnings("unchecked")
	public Collection<ServiceInstance> listServices(boolean refresh) throws DMPException
	{
		// Without both ids this returns an empty list and makes no request.
		if ( (getComponentUUID() == null) || (getComponentInstanceUUID() == null) )
			return Collections.emptyList();
			
		// %b renders refresh as true or false. solutionId is appended only when a solution UUID is
		// known.
		String dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/components/%s/instances/%s/services?refresh=%b", getComponentUUID(), getComponentInstanceUUID(), refresh );
		if( getSolutionUUID() != null ){
			dmpManagerUrl = new StringBuffer(dmpManagerUrl).append("&solutionId=").append(getSolutionUUID()).toString();
		}
		String result = getDMPClient().get(dmpManagerUrl);
		
		if (result == null || "".equals(result.trim()))
			return Collections.emptyList();
		
		try {
			return DMPContext.getObjectMapper().readValue(result, new TypeReference<Collection<ServiceInstance>>() { } );			
		}
		catch (IOException e) {
			throw new DMPException(Messages.getString("ERROR_UNABLE_TO_PARSE_RESPONSE") + result, e); //$NON-NLS-1$
		}
	}

	/**
	 * Retrieve service instance with the passed in serviceInstanceId.
	 * 
	 * @param serviceInstanceId ID of the service instance to retrieve
	 * @throws DMPException
	 */
	public ServiceInstance getServiceInstance(String serviceInstanceId) throws DMPException {
		return getServiceInstance(serviceInstanceId, false);
	}

	/**
	 * Retrieve service instance with the passed in serviceInstanceId.
	 * 
	 * @param serviceInstanceId ID of the service instance to retrieve
	 * @param refresh Whether or not the results should be refreshed with the latest data from the database
	 * @throws DMPException
	 */	@SuppressWarnings("unchecked")
	public ServiceInstance getServiceInstance(String serviceInstanceId, boolean refresh) throws DMPException
	{
		// Without both ids this returns null and makes no request.
		if ( (getComponentUUID() == null) || (getComponentInstanceUUID() == null) )
			return null;

		String dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/components/%s/instances/%s/services/%s?refresh=%b", getComponentUUID(), getComponentInstanceUUID(), serviceInstanceId, refresh );
		if( getSolutionUUID() != null ) {
			dmpManagerUrl = new StringBuffer(dmpManagerUrl).append("&solutionId=").append(getSolutionUUID()).toString();
		}
		String result = getDMPClient().get(dmpManagerUrl);

		if (result == null || "".equals(result.trim())) //$NON-NLS-1$
			return null;
		
		try {
			return DMPContext.getObjectMapper().readValue(result, ServiceInstance.class);		
		}
		catch (IOException e) {
			throw new DMPException(Messages.getString("ERROR_UNABLE_TO_PARSE_RESPONSE") + result, e); //$NON-NLS-1$
		}		
	}

	/**
	 * 4 minutes, which is 240000 ms between keep-alive pings.
	 */
	private static final long REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(4);

	/**
	 * Pings the manager right away and then every REFRESH_INTERVAL until durationMilliseconds has
	 * passed. A negative duration keeps pinging until the thread is interrupted. A duration of
	 * zero sends no ping, because the loop test fails at once. The expiry is only checked after
	 * each sleep. For example, a 10 minute duration pings at 0, 4 and 8 minutes, then wakes at 12
	 * and stops.
	 */
	public void keepActive( final long durationMilliseconds )
	{
		LOG.info("Received keepActive() call with durationMilliseconds: {}, refresh interval: {}", durationMilliseconds, REFRESH_INTERVAL);

		synchronized (ComponentContext.this)
		{
			// Each call replaces the running loop. An interrupt that lands during the HTTP call
			// leaves the flag set, so the old loop stops at its next sleep rather than at once.
			if (keepActiveThread != null && keepActiveThread.isAlive())
				keepActiveThread.interrupt();
			
			keepActiveThread = new Thread(new Runnable()
			{
				public void run() {
					long expirationTs = System.currentTimeMillis() + durationMilliseconds;
					// A negative duration puts expirationTs in the past, so only the first
					// condition keeps the loop going.
					while ((durationMilliseconds < 0) || (System.currentTimeMillis() < expirationTs))
					{
						try
						{
							if (LOG.isDebugEnabled())
								LOG.debug("Calling DMPManager to keep component alive, remaining time in ms: {}",Math.max(-1, expirationTs - System.currentTimeMillis()));

							// TODO: Define this URL somewhere else.
							getDMPClient().get(String.format("%s/rest/dmp/runtime/components/%s/instances/%s/component.json", DMPContext.getEnv("DMP_MANAGER_URL"), getComponentUUID(), getComponentInstanceUUID()));
						}
						catch (DMPException e)
						{
							// A failed ping is only logged. The loop keeps going and tries again
							// after the next sleep.
							LOG.error("Unable to call DMPManager to keep component active", e);
						}

						// Calling done...now we sleep for a bit
						try
						{
							Thread.sleep(REFRESH_INTERVAL);
						}
						catch (InterruptedException ie)
						{
							// We're supposed to stop...so break;
							break;
						}
					}
				}
			});

			keepActiveThread.start();
		}
	}

	public void sync() throws DMPException {

		String dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/components/%s/instances/%s/sync?fromGearUUID=%s", getComponentUUID(), getComponentInstanceUUID(), getGearUUID() );
		// Names this gear as the source of the sync.
		getDMPClient().post(dmpManagerUrl, "", ContentType.DEFAULT_TEXT );
	}


	public String getGearUUID() {
		return gearUUID;
	}

	public void setGearUUID(String gearUUID) {
		this.gearUUID = gearUUID;
	}

	public void logComponentEvent( ComponentEvent event )
	{
		// Check...we may not be around...so we'll lazy load this.
		if (eventLogger == null)
			eventLogger = DMPEventLogger.getLogger("com.ellelin.dmp.component.lifecycle");
		
		eventLogger.log(event);
	}
	
	/**
	 * @return the endpointDescriptor
	 */
	public EndpointDescriptor getEndpointDescriptor() {
		return endpointDescriptor;
	}

	/**
	 * @param endpointDescriptor the endpointDescriptor to set
	 */
	public void setEndpointDescriptor(EndpointDescriptor endpointDescriptor) {
		this.endpointDescriptor = endpointDescriptor;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.context.ContextBase#setLoggingContext()
	 */
	@Override
	public void setLoggingContext()
	{
		this.setLoggingContext(MDC_COMPONENT_ID, this.getComponentUUID());
		this.setLoggingContext(MDC_COMPONENT_INSTANCE_ID, this.getComponentInstanceUUID());
		this.setLoggingContext(MDC_COMPONENT_PROTOTYPE_ID, this.getComponentPrototypeUUID());
		this.setLoggingContext(MDC_GEAR_UUID, this.getGearUUID());
		this.setLoggingContext(MDC_ORGANIZATION_ID, this.getOrganizationId());
		this.setLoggingContext(MDC_SOLUTION_ID, this.getSolutionUUID());
	}

	public void addComponentLifecycleHandler(ComponentLifecycleHandler handler)
	{
		// Adding a handler that is already registered does nothing. The cached view is reset only
		// when the queue actually changes.
		if (!lifecycleHandlers.contains(handler))
		{
			lifecycleHandlers.add(handler);
			lifecycleHandlersCopy = null;
		}
	}

	public boolean removeComponentLifecycleHandler(ComponentLifecycleHandler handler)
	{
		if (lifecycleHandlers.remove(handler))
		{
			lifecycleHandlersCopy = null;
			return true;
		}

		return false;
	}

	protected Collection<ComponentLifecycleHandler> getComponentLifecycleHandlers()
	{
		// unmodifiableCollection wraps the live queue as a read-only view. Later adds and removes
		// show through it, and iterating the concurrent queue does not throw if it changes
		// meanwhile.
		if (lifecycleHandlersCopy == null)
			lifecycleHandlersCopy = Collections.unmodifiableCollection(lifecycleHandlers);
		
		return lifecycleHandlersCopy;
	}

	/**
	 * List asset archetypes for the component instance in this context. 
	 * 
	 * @return A collection of asset archetypes or an empty collection. Always non-null.
	 * @throws DMPException
	 */
	@SuppressWarnings("unchecked")
	public Collection<AssetArchetypeDescriptor> listAssets() throws DMPException
	{
		String dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/components/%s/instances/%s/assets", getComponentUUID(), getComponentInstanceUUID());
		String result = getDMPClient().get(dmpManagerUrl);
		
		if (result == null || "".equals(result.trim()))
			return Collections.emptyList();
		
		try {
			return DMPContext.getObjectMapper().readValue(result, new TypeReference<Collection<AssetArchetypeDescriptor>>() { } );			
		}
		catch (IOException e) {
			throw new DMPException(Messages.getString("ERROR_UNABLE_TO_PARSE_RESPONSE") + result, e); //$NON-NLS-1$
		}
	}

	/**
	 * Downloads the specified asset to the specified local directory
	 * @throws DMPException
	 */
	public File pullAsset(AssetArchetypeDescriptor asset, File directoryToPullInto) throws DMPException
	{
		return pullAsset(asset, null, directoryToPullInto);
	}

	/**
	 * Downloads the specified subasset from the specified asset to the specified local directory.
	 * The subasset path is appended to the asset URL, so only that portion of the asset is downloaded.
	 * 
	 * @throws DMPException
	 */
	public File pullAsset(AssetArchetypeDescriptor asset, String subAssetPath, File directoryToPullInto) throws DMPException
	{
		// The directory must already exist. With a null subAssetPath the whole asset URL is
		// downloaded.
		if (!directoryToPullInto.exists() || !directoryToPullInto.isDirectory())
			throw new DMPException(Messages.getString("ComponentContext.ERROR_PULL_DIR_INVALID"));
		
		String url = asset.getUrl();
		if (url == null) {
			throw new DMPException(Messages.getString("ComponentContext.ERROR_ASSET_URL_MISSING"));
		}
		return getDMPClient().downloadFile(joinPaths(url, subAssetPath, "/"), directoryToPullInto);
	}

	/**
	 * Provision a service via DMPManager for the current component. 
	 *
	 * @return The provisioned service instance
	 * @throws DMPException
	 */
	public ServiceInstance provisionServiceInstance(ServiceInstance params) throws DMPException
	{
		String dmpManagerUrl;
		// Only the exact scope "solution" uses the solution endpoint. Any other scope, including
		// null, goes to this component instance.
		if("solution".equals(params.getScope())) {
			dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/solutions/%s/services", getSolutionUUID());
		} else {
			dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/components/%s/instances/%s/services", getComponentUUID(), getComponentInstanceUUID());
		}
		return createOrUpdateServiceInstance(params, dmpManagerUrl, true);
	}
	/**
	 * Update a service instance via DMPManager for the current component. 
	 *
	 * @return The updated service instance
	 * @throws DMPException
	 */
	public ServiceInstance updateServiceInstance(ServiceInstance params) throws DMPException
	{
		String dmpManagerUrl;
		if("solution".equals(params.getScope())) {
			dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/solutions/%s/services/%s", getSolutionUUID(), params.getId());
		} else {
			dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/components/%s/instances/%s/services/%s", getComponentUUID(), getComponentInstanceUUID(), params.getId());
		}
		return createOrUpdateServiceInstance(params, dmpManagerUrl, false);
	}
	/**
	 * De-provision a service via DMPManager for the current component. 
	 *
	 * @throws DMPException
	 */
	public void deprovisionServiceInstance(ServiceInstance params) throws DMPException
	{
		String dmpManagerUrl;
		if("solution".equals(params.getScope())) {
			dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/solutions/%s/services/%s", getSolutionUUID(), params.getId());
		} else {
			dmpManagerUrl = DMPContext.getContext().getDMPManagerURL("rest/dmp/runtime/components/%s/instances/%s/services/%s", getComponentUUID(), getComponentInstanceUUID(), params.getId());
		}
		getDMPClient().delete(dmpManagerUrl);
		Oauth2Client.clearCache();
	}
	
	public String getTenantId() {
		return OrganizationIdUtils.getTenantId(getOrganizationId());
	}
	
	public String getSubtenantId() {
		return OrganizationIdUtils.getSubtenantId(getOrganizationId());
	}
	
	private ServiceInstance createOrUpdateServiceInstance(ServiceInstance params, String dmpManagerUrl, boolean create) throws DMPException {
		ObjectMapper objectMapper = DMPContext.getObjectMapper();
		try
		{
			String response = null;
			String requestEntity = DMPContext.getObjectMapper().writeValueAsString(params);
			if(create) {
				response = getDMPClient().post(dmpManagerUrl, requestEntity, ContentType.APPLICATION_JSON);
				// The OAuth2 cache is cleared after provisioning and in
				// deprovisionServiceInstance, but not after an update.
				Oauth2Client.clearCache();
			} else {
				response = getDMPClient().put(dmpManagerUrl, requestEntity, ContentType.APPLICATION_JSON);
			}
			
			ServiceInstance result = objectMapper.readValue(response, ServiceInstance.class);
			return result;
		}catch(DMPException e) {
			throw e;
		}catch(Exception e) {
			throw new DMPException(e);
		}
	}
	
	private static String joinPaths(String path1, String path2, String separator) {
		if (path1 == null) {
			return path2;
		}
		if (path2 == null) {
			return path1;
		}
		
		String result = path1;
		
		if (result.endsWith(separator)) {
			if (path2.startsWith(separator)) {
				result = result.substring(0, result.length() - separator.length());
			}
		} else {
			if (!path2.startsWith(separator)) {
				result += separator;
			}
		}
		
		result += path2;
		return result;
	}
	
	public static void setContainerRequestContextResolver(ContainerRequestContextResolver requestContextResolver) {
		containerRequestContextResolver = requestContextResolver;
	}

	public static ContainerRequestContextResolver getContainerRequestContextResolver() {
		// Falls back to the default resolver on first read when none has been set.
		if(containerRequestContextResolver == null) {
			containerRequestContextResolver = new DefaultContainerRequestContextResolver();
		}
		return containerRequestContextResolver;
	}

	public static ContainerRequestHandler getContainerRequestHandler() {
		return containerRequestHandler;
	}

	public static void setContainerRequestHandler(ContainerRequestHandler containerRequestHandler) {
		ComponentContext.containerRequestHandler = containerRequestHandler;
	}
	
	public DMPClient getDMPClient() {
		// The client is looked up by environment instance id on every call, so each context uses
		// the client registered for its own environment.
		return DMPClient.getInstance(dmpEnv.getInstanceId());
	}
}
