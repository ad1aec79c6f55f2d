/*
 * Describes a service element, adding one storage setting to the DescriptorElement base. The
 * constructor fixes kind to KIND, so the deserializer's "service" registry entry selects this
 * class. The constants give service type and scope values for other code to compare against.
 */
package com.ellelin.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonInclude;

public final class ServiceDescriptor extends DescriptorElement {

    public static final String KIND = "service";
    public static final String SCHEDULERTYPE = "scheduler";
    public static final String MONGOTYPE = "mongo";
    public static final String POSTGRESTYPE = "postgres";
    public static final String MYSQLTYPE = "mysql";

    public static final String SCOPE_PRIVATE = "private";
    public static final String SCOPE_SOLUTION = "solution";
    public static final String SCOPE_PROVIDED = "provided";

    /**
     * NON_DEFAULT leaves this field out of serialized JSON while it is 0, the int default.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private int additionalStorage = 0;

    public ServiceDescriptor() {
        this.setKind(KIND);
    }

    public int getAdditionalStorage() {
        return additionalStorage;
    }

    public void setAdditionalStorage(int additionalStorage) {
        this.additionalStorage = additionalStorage;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Mixes additionalStorage into the superclass hash, matching the one extra field that
        // equals compares.
        int result = super.hashCode();
        result = prime * result + additionalStorage;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof ServiceDescriptor))
            return false;
        ServiceDescriptor other = (ServiceDescriptor) obj;
        // Asks the other object whether it accepts this one, so equality stays symmetric with
        // classes that override canEqual.
        if (!other.canEqual(this))
            return false;
        if (additionalStorage != other.additionalStorage)
            return false;
        return true;
    }

    @Override
    public boolean canEqual(Object other) {
        return other instanceof ServiceDescriptor;
    }

}
