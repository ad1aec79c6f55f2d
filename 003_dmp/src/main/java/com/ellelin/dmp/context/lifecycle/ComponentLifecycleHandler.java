package com.ellelin.dmp.context.lifecycle;

import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.context.DMPContext;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic respresentation of logic needed for lifecycle events
 */
public abstract class ComponentLifecycleHandler {

    private static final Logger _logger = LoggerFactory.getLogger(ComponentLifecycleHandler.class);

    /**
     * Null until set through a constructor or setInboundRoot, or resolved on first use by
     * getInboundRoot. It also names the subdirectory used by both data-directory methods.
     */
    private String inboundRoot;

    /**
     * Leaves inboundRoot null, so getInboundRoot resolves it through
     * ComponentLifecycleHandlerIdentifier when first called.
     */
    public ComponentLifecycleHandler() {
    }

    public ComponentLifecycleHandler(String inboundRoot) {
        this.inboundRoot = inboundRoot;
    }

    /**
     * Returns the descriptor that describes this ComponentImplementation's Component
     * 
     * @return a ComponentDescriptor object that describes this ComponentImplementation's Component
     * @throws ComponentLifecycleException
     */
    public abstract ComponentDescriptor getComponentDescriptor() throws ComponentLifecycleException;

    /**
     * Signals the start of a commit to the Component for this ComponentImplementation, this operation will commit
     * runtime data for this ComponentImplementation
     * 
     * @param preCommitRequest
     *            the request providing the pre-commit data
     * @return a possible response from the PreCommit operation
     * @throws ComponentLifecycleException
     */
    public ComponentPreCommitResponse preCommit(ComponentPreCommitRequest preCommitRequest) throws ComponentLifecycleException {
        // Optional hook. The default returns null rather than ComponentPreCommitResponse.OK, so
        // callers of preCommit must accept a null response.
        return null;
    }

    /**
     * Signals the start of a commit to the Component for this ComponentImplementation, this operation will commit runtime
     * data for this ComponentImplementation
     * 
     * @param commitRequest
     *            the request providing the commit data
     * @return a response from the Commit operation
     * @throws ComponentLifecycleException
     */
    public abstract ComponentCommitResponse commit(ComponentCommitRequest commitRequest) throws ComponentLifecycleException;

    /**
     * Signals the completion of a commit to the Component for this ComponentImplementation, this operation will commit
     * runtime data for this ComponentImplementation
     * 
     * @param postCommitRequest
     *            the request providing the post-commit data
     * @return a possible response from the PostCommit operation
     * @throws ComponentLifecycleException
     */
    public ComponentPostCommitResponse postCommit(ComponentPostCommitRequest postCommitRequest) throws ComponentLifecycleException {
        // Optional hook. The default returns null, so callers must accept a null response.
        return null;
    }
    
    /**
     * Signals the start of a pull from the Component for this ComponentImplementation, from the latest ComponentRevision for
     * the Component
     * 
     * @param prePullRequest
     *            the request containing the details about the pre-pull operation
     * @return a response from the PrePull operation
     * @throws ComponentLifecycleException
     */
    public abstract ComponentPrePullResponse prePull(ComponentPrePullRequest prePullRequest) throws ComponentLifecycleException;
    
    /**
     * Signals the start of a pull from the Component for this ComponentImplementation, for a particular point in time
     * 
     * @param pullRequest
     *            the request containing the details about the pull operation
     * @return a response from the Pull operation
     * @throws ComponentLifecycleException
     */
    public abstract ComponentPullResponse pull(ComponentPullRequest pullRequest) throws ComponentLifecycleException;
    
    /**
     * Signals the completion of a pull from the Component for this ComponentImplementation, for a particular point in time
     * 
     * @param postPullRequest
     *            the request containing the details about the post-pull operation
     * @return a response from the PostPull operation
     * @throws ComponentLifecycleException
     */
    public ComponentPostPullResponse postPull(ComponentPostPullRequest postPullRequest) throws ComponentLifecycleException {
        // Optional hook. The default returns null, so callers must accept a null response.
        return null;
    }

    /**
     * Signals a ComponentImplementation to synchronize with its Component.
     *
     * @param syncRequest
     *            the request containing the details about the sync operation
     * @return a response from the Sync operation
     * @throws ComponentLifecycleException
     */
    public abstract ComponentSyncResponse sync(ComponentSyncRequest syncRequest) throws ComponentLifecycleException;

    /**
     * 
     * @return The inboundRoot assigned to this handler when instantiated.
     */
    public String getInboundRoot() {
        // A resolved root is cached. If the identifier returns null, the lookup is repeated on
        // every call.
        if (inboundRoot == null) {
            inboundRoot = ComponentLifecycleHandlerIdentifier.getInboundRoot(this);
        }
        return inboundRoot;
    }
    
    /**
     * Lets subclasses set the root after construction. Setting null makes getInboundRoot resolve
     * it again.
     */
    protected void setInboundRoot(String namespace) {
    	this.inboundRoot = namespace;
    }

    /**
     * Get the data directory for this component.
     */
    public File getDataDirectory() {
        // With a root of "abc", the result is the shared data directory plus "/abc". Without a
        // root, handlers share the data directory itself.
        File result = DMPContext.getDataDirectory();
        if (getInboundRoot() == null) {
            _logger.warn(getClass().getName() + ".getId() returns null, data directory may not be set properly");
        } else {
            result = new File(result, getInboundRoot());
        }
        // Creates the directory and any missing parents when they are absent.
        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }

    /**
     * Same rules as getDataDirectory, but under the lifecycle data directory.
     */
    public File getLifecycleDataDirectory() {
        File result = DMPContext.getLifecycleDataDirectory();
        if (getInboundRoot() == null) {
            _logger.warn(getClass().getName() + ".getId() returns null, lifecycle data directory may not be set properly");
        } else {
            result = new File(result, getInboundRoot());
        }
        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }
}
