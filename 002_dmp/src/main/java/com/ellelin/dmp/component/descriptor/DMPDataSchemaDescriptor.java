/*
 * Declares the fixed data schema of type "dmp". When an instance is built, five optional data
 * elements become its dependencies: three integer limits scoped to tenant or organization, an
 * internal-solution element and an IAM element. getDataType finds one of them by id. The element
 * descriptors are static singletons, so every schema instance holds the same five objects, and a
 * change to one is seen by all instances.
 */
package com.ellelin.dmp.component.descriptor;

import java.util.ArrayList;

public class DMPDataSchemaDescriptor extends DataSchemaDescriptor {

	/**
	 * These ids are the keys getDataType is called with, and each nested element class takes its
	 * id from one of them, so changing a constant's value changes the lookup key too.
	 */
	public static final String DATA_ELEMENT_ID_MAX_ORGANIZATIONS = "maxOrganizations";
	public static final String DATA_ELEMENT_ID_MAX_SOLUTIONS = "maxSolutions";
	public static final String DATA_ELEMENT_ID_MAX_COMPONENTS = "maxComponents";
	public static final String DATA_ELEMENT_ID_INTERNAL_SOLUTION = "internalSolution";
	public static final String DATA_ELEMENT_ID_IAM = "iam";

	private static final String TYPE = "dmp";

	private static final DataElementDescriptor DATA_ELEMENT_MAX_ORGANIZATIONS = new MaxOrganizationsDataElement();
	private static final DataElementDescriptor DATA_ELEMENT_MAX_SOLUTIONS = new MaxSolutionsDataElement();
	private static final DataElementDescriptor DATA_ELEMENT_MAX_COMPONENTS = new MaxComponentsDataElement();
	private static final DataElementDescriptor DATA_ELEMENT_INTERNAL_SOLUTION = new InternalSolutionDataElement();
	private static final DataElementDescriptor DATA_ELEMENT_IAM = new IAMDataElement();

	public DMPDataSchemaDescriptor() {
		super(DMPDataSchemaDescriptor.TYPE);
		// Empty contributions and dependencies lists are set before init() adds the five elements;
		// the schema contributes nothing of its own.
		setContributions(new ArrayList<DescriptorElement>());
		setDependencies(new ArrayList<DescriptorElement>());
		init();
	}

	/**
	 * Scans the dependencies in insertion order and returns the first data element whose id equals
	 * the argument, or null when none matches. For example, getDataType("maxSolutions") yields the
	 * organization-scoped integer element, while an unknown id yields null.
	 */
	public DataElementDescriptor getDataType(String id) {
		for (DescriptorElement el : getDependencies()) {
			if (el instanceof DataElementDescriptor && ((DataElementDescriptor) el).getId().equals(id))
				return (DataElementDescriptor) el;
		}
		return null;
	}

	private void init() {
		addDependency(DMPDataSchemaDescriptor.DATA_ELEMENT_MAX_ORGANIZATIONS);
		addDependency(DMPDataSchemaDescriptor.DATA_ELEMENT_MAX_SOLUTIONS);
		addDependency(DMPDataSchemaDescriptor.DATA_ELEMENT_MAX_COMPONENTS);
		addDependency(DMPDataSchemaDescriptor.DATA_ELEMENT_INTERNAL_SOLUTION);
		addDependency(DMPDataSchemaDescriptor.DATA_ELEMENT_IAM);
	}

	/**
	 * Integer limit at tenant scope. minOccurs 0 makes it optional, so validateValue returns null
	 * when the value is missing.
	 */
	private static class MaxOrganizationsDataElement extends DataElementDescriptor {
		MaxOrganizationsDataElement() {
			super("integer");
			setId(DMPDataSchemaDescriptor.DATA_ELEMENT_ID_MAX_ORGANIZATIONS);
			setName(getId());
			setScope("tenant");
			setDescription("Maximum number of organizations that can be created under this tenant");
			setMinOccurs(0);
		}
	}

	private static class MaxSolutionsDataElement extends DataElementDescriptor {
		MaxSolutionsDataElement() {
			super("integer");
			setId(DMPDataSchemaDescriptor.DATA_ELEMENT_ID_MAX_SOLUTIONS);
			setName(getId());
			setScope("organization");
			setDescription("Maximum number of solutions that can be created under this organization");
			setMinOccurs(0);
		}
	}

	private static class MaxComponentsDataElement extends DataElementDescriptor {
		MaxComponentsDataElement() {
			super("integer");
			setId(DMPDataSchemaDescriptor.DATA_ELEMENT_ID_MAX_COMPONENTS);
			setName(getId());
			setScope("organization");
			setDescription("Maximum number of components that can be created under this organization");
			setMinOccurs(0);
		}
	}

	private static class InternalSolutionDataElement extends SolutionDataDescriptor {
		InternalSolutionDataElement() {
			setId(DMPDataSchemaDescriptor.DATA_ELEMENT_ID_INTERNAL_SOLUTION);
			setScope("organization");
			setName(getId());
			setDescription("Dependencies for internal solution.");
			setMinOccurs(0);
		}
	}

	private static class IAMDataElement extends IAMDataElementDescriptor {
		IAMDataElement() {
			setId(DMPDataSchemaDescriptor.DATA_ELEMENT_ID_IAM);
			setName(getId());
			setScope("organization");
			setDescription("IAM (sub)tenant management parameters");
			setMinOccurs(0);
		}
	}
}
