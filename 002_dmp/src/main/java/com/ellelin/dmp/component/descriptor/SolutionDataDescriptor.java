/*
 * Builds a fixed complex-type data schema of six string elements. They describe a solution and its
 * archetype coordinates. The list is filled in a field initializer, which runs after the super
 * call and before setDependencies. So the constructor always hands over the full list.
 */
package com.ellelin.dmp.component.descriptor;

import java.util.ArrayList;
import java.util.List;

public class SolutionDataDescriptor extends DataElementDescriptor {
    public static final String DATA_ELEMENT_ID_NAME = "name";
    public static final String DATA_ELEMENT_ID_DESCRIPTION = "description";
    public static final String DATA_ELEMENT_ID_GROUP_ID = "groupId";
    public static final String DATA_ELEMENT_ID_ARTIFACT_ID = "artifactId";
    public static final String DATA_ELEMENT_ID_VERSION = "version";
    public static final String DATA_ELEMENT_ID_PROTOTYPE_ID = "prototypeUUID";

    /**
     * Each entry pairs one of the id constants above with its description, in the order
     * setDependencies receives them. Every new instance builds its own list.
     */
    private final List<DescriptorElement> DATA_DEPENDENCIES = new ArrayList<DescriptorElement>() {{
        add(stringDataElement(DATA_ELEMENT_ID_NAME, "solution name"));
        add(stringDataElement(DATA_ELEMENT_ID_DESCRIPTION, "solution description"));
        add(stringDataElement(DATA_ELEMENT_ID_GROUP_ID, "solution archetype groupId"));
        add(stringDataElement(DATA_ELEMENT_ID_ARTIFACT_ID, "solution archetype artifactId"));
        add(stringDataElement(DATA_ELEMENT_ID_VERSION, "solution archetype version"));
        add(stringDataElement(DATA_ELEMENT_ID_PROTOTYPE_ID, "solution archetype Id"));
    }};

    public SolutionDataDescriptor() {
        super("complexType");
        setDependencies(DATA_DEPENDENCIES);
    }

}
