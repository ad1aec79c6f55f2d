/*
 * Abstract base for contributions: a named element implementing Service that carries its own
 * nested dependencies and contributions, both starting as empty lists. It fixes the namespace,
 * reports Object as the domain class and rejects evalAsync and evalAll with
 * UnsupportedOperationException. The remaining Service methods are not implemented here.
 */
package com.ellelin.dmp.core.component;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.component.util.UnableToEvaluateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Contribution is the abstract base class of contributions.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public abstract class Contribution extends NamedElement implements Service {

	private Collection<Dependency> dependencies = new ArrayList<Dependency>();
	private Collection<Contribution> contributions = new ArrayList<Contribution>();
	
	/**
	 * Creates a new Contribution instance.
	 */
	public Contribution() {
	}

	public Collection<Dependency> getDependencies() {
		return dependencies;
	}

	public void setDependencies(Collection<Dependency> dependencies) {
		this.dependencies = dependencies;
	}

	public Collection<Contribution> getContributions() {
		return contributions;
	}

	public void setContributions(Collection<Contribution> contributions) {
		this.contributions = contributions;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.component.Service#getNamespace()
	 */
	@JsonIgnore
    @Override
    public String getNamespace() {
		// The same constant for every contribution; @JsonIgnore keeps it out of JSON mapping, so a
		// descriptor cannot supply or override it.
		return "http://www.ellelin.com/dmp/v1";
	}

	@Override
    public Future<Object> evalAsync(Object subject,ExecutionContext executionContext) {
		// The message comes from the component bundle key
		// Contribution.ERROR_CONTRIBUTION_CANNOT_EVALUATE, formatted with this contribution's
		// toString(); a subclass must override this to evaluate asynchronously.
		throw new UnsupportedOperationException(
			Messages.getFormattedString("Contribution.ERROR_CONTRIBUTION_CANNOT_EVALUATE", 
				toString()));
	}

	public Class<?> getDomainClass() {
		// Object.class is the widest domain; a subclass that handles a narrower type overrides
		// this.
		return Object.class;
	}

	
    @Override
    public List<Object> evalAll(List<Object> subject, ExecutionContext executionContext)
    	throws UnableToEvaluateException
    {
	// Throws with no message on every call, whatever the input list holds.
	throw new UnsupportedOperationException();
    }

    
}
