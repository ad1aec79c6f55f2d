/*
 * Wraps a list of asset patch records so the list can travel as one object, with equality and
 * hashing taken from the list.
 */
package com.ellelin.dmp.manager.model;

import java.util.List;
import java.util.Objects;

public class SolutionAssetPatchInfoList
{
	private List<SolutionAssetPatchInfo> solutionAssetPatches;

	public SolutionAssetPatchInfoList()
	{
		super();
	}

	public SolutionAssetPatchInfoList(List<SolutionAssetPatchInfo> solutionAssetPatchInfo)
	{
		super();
		// Stores the caller's list reference as given, so later changes to that list show through
		// this wrapper.
		this.solutionAssetPatches = solutionAssetPatchInfo;
	}

	/**
	 * The accessors are named solutionAssetPatchInfo while the field is solutionAssetPatches, so
	 * anything that works through the accessors sees the first name.
	 */
	public List<SolutionAssetPatchInfo> getSolutionAssetPatchInfo()
	{
		return solutionAssetPatches;
	}

	public void setSolutionAssetPatchInfo(List<SolutionAssetPatchInfo> solutionAssetPatchInfo)
	{
		this.solutionAssetPatches = solutionAssetPatchInfo;
	}

	@Override
	public final boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof SolutionAssetPatchInfoList))
			return false;
		SolutionAssetPatchInfoList that = (SolutionAssetPatchInfoList) other;
		// Delegates to List.equals, so element order matters and two wrappers whose lists are both
		// null are equal.
		return Objects.equals(this.solutionAssetPatches, that.solutionAssetPatches);
	}

	@Override
	public int hashCode()
	{
		// Objects.hash wraps the list in an array, so a null list hashes to 31 (31 * 1 + 0), not
		// 0.
		return Objects.hash(this.solutionAssetPatches);
	}
}
