/*
 * Links a solution to a service instance, with an environment name that JSON ignores but that
 * equality and hashing still include. The class and its env accessors are marked deprecated.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Deprecated
public class SolutionService
{

	private String solutionId;
	private String serviceInstanceId;
	/**
	 * Not read from or written to JSON, so a deserialized object always has env null.
	 */
	@JsonIgnore
	private String env;

	public SolutionService()
	{
		super();
	}

	/**
	 * Leaves env null; an object built this way equals a deserialized copy with the same two
	 * identifiers.
	 */
	public SolutionService(String solutionId, String serviceInstanceId)
	{
		super();
		this.solutionId = solutionId;
		this.serviceInstanceId = serviceInstanceId;
	}

	public String getSolutionId()
	{
		return solutionId;
	}

	public void setSolutionId(String solutionId)
	{
		this.solutionId = solutionId;
	}

	public String getServiceInstanceId()
	{
		return serviceInstanceId;
	}

	public void setServiceInstanceId(String serviceInstanceId)
	{
		this.serviceInstanceId = serviceInstanceId;
	}

	@Deprecated
	public String getEnv()
	{
		return env;
	}

	@Deprecated
	public void setEnv(String env)
	{
		this.env = env;
	}

	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Folds the two identifiers and then env, each null counting as 0, in the same set of
		// fields equals compares.
		result = prime * result + ((serviceInstanceId == null) ? 0 : serviceInstanceId.hashCode());
		result = prime * result + ((solutionId == null) ? 0 : solutionId.hashCode());
		result = prime * result + ((env == null) ? 0 : env.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof SolutionService))
			return false;
		SolutionService other = (SolutionService) obj;
		if (serviceInstanceId == null)
		{
			if (other.serviceInstanceId != null)
				return false;
		}
		else if (!serviceInstanceId.equals(other.serviceInstanceId))
			return false;
		if (solutionId == null)
		{
			if (other.solutionId != null)
				return false;
		}
		else if (!solutionId.equals(other.solutionId))
			return false;
		// Because env is compared here but skipped by JSON, an object with env set does not equal
		// its own JSON round-trip copy.
		if (env == null)
		{
			if (other.env != null)
				return false;
		}
		else if (!env.equals(other.env))
			return false;
		return true;
	}
}
