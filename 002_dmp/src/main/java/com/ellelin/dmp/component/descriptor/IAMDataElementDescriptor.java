/*
 * Builds a fixed complex-type data schema. It has five child elements, and the last is itself a
 * complex element with two children. Each instance fills new lists in field initializers. These
 * run after the super call and before the constructor body, so the list is already populated when
 * setDependencies receives it.
 */
package com.ellelin.dmp.component.descriptor;

import java.util.ArrayList;
import java.util.List;

public class IAMDataElementDescriptor extends DataElementDescriptor {
    public static final String DATA_ELEMENT_ID_TENANT_NAME = "tenant-name";
    public static final String DATA_ELEMENT_ID_TENANT_DESCRIPTION = "tenant-description";
    public static final String DATA_ELEMENT_ID_TENANT_PROVIDER = "tenant-provider";
    public static final String DATA_ELEMENT_ID_FICO_ID = "fico-id";
    public static final String DATA_ELEMENT_ID_RESTRICTIONS = "restrictions";
    /**
     * Double-brace initializer: an anonymous ArrayList subclass whose instance block adds the
     * children in the listed order. That is the order setDependencies receives. The first entry
     * uses the general dataElement helper with an explicit type instead of stringDataElement.
     */
    private final List<DescriptorElement> DATA_DEPENDENCIES = new ArrayList<DescriptorElement>() {{
        add(dataElement("string", DATA_ELEMENT_ID_TENANT_NAME, "(sub)tenant name", false));
        add(stringDataElement(DATA_ELEMENT_ID_TENANT_DESCRIPTION, "description of (sub)tenant"));
        add(stringDataElement(DATA_ELEMENT_ID_TENANT_PROVIDER, "tenant storage"));
        add(stringDataElement(DATA_ELEMENT_ID_FICO_ID, "internal FICO ID"));
        add(new RestrictionsElement());
    }};

    public IAMDataElementDescriptor() {
        super("complexType");
        setDependencies(DATA_DEPENDENCIES);
    }

    /**
     * An inner, not static, class, so it can only be created from an enclosing instance, as the
     * outer list's initializer does.
     */
    private class RestrictionsElement extends DataElementDescriptor {
        private final String DATA_ELEMENT_ID_SIMPLE_RESTRICTION = "simpleTypeRestriction";
        private final String DATA_ELEMENT_ID_COMPLEX_RESTRICTION = "complexTypeRestriction";

        private final List<DescriptorElement> DATA_DEPENDENCIES = new ArrayList<DescriptorElement>() {{
            add(stringDataElement(DATA_ELEMENT_ID_SIMPLE_RESTRICTION, "key name and string value restriction (e.g. maxcomponent)"));
            add(dataElement("complexType", DATA_ELEMENT_ID_COMPLEX_RESTRICTION, "key name and array restrictions (e.g. archetypes)"));
        }};

        /**
         * The id comes from the outer class's constant, and the name copies that id. Setting
         * minOccurs to 0 marks this child as allowed to be absent.
         */
        private RestrictionsElement() {
            super("complexType");
            setId(DATA_ELEMENT_ID_RESTRICTIONS);
            setName(getId());
            setDescription("(sub)tenant restrictions, capabilities, entitlements");
            setMinOccurs(0);
            setDependencies(DATA_DEPENDENCIES);
        }
    }
}
