/*
 * Holds an engine's settings on top of the fields inherited from DescriptorElement. Both
 * constructors set kind to KIND, so objects built in code or bound from JSON carry the kind that
 * the deserializer registry uses to choose this class. NO_ENGINE() builds a marker instance tagged
 * with NO_ENGINE_TYPE. equals and hashCode defer to the superclass first, then compare and mix the
 * same set of engine fields, so equal objects hash alike.
 */
package com.ellelin.dmp.component.descriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EngineDescriptor extends DescriptorElement {

    private Integer internalPort;
    private String internalProtocol;
    private boolean lockConfiguration;

    /**
     * Builds a new instance on each call, so callers can change it without affecting other
     * callers. Scale is set to false explicitly, and disableAutoScaling keeps its default of true.
     */
    public static final EngineDescriptor NO_ENGINE() {
        EngineDescriptor result = new EngineDescriptor();
        result.setType(EngineDescriptor.NO_ENGINE_TYPE);
        result.setScale(false);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The superclass decides first, so descriptors that differ in inherited fields are unequal
        // whatever the engine fields below hold.
        if (!super.equals(o)) {
            return false;
        }
        if (!(o instanceof EngineDescriptor)) {
            return false;
        }

        EngineDescriptor that = (EngineDescriptor) o;

        if (scale != that.scale) {
            return false;
        }
        if (disableAutoScaling != that.disableAutoScaling) {
            return false;
        }
        if (additionalStorage != that.additionalStorage) {
            return false;
        }
        // Each nullable field counts as equal when both sides are null, or when equals on this
        // side's value holds.
        if(internalPort != null ? !internalPort.equals(that.internalPort) : that.internalPort != null) {
            return false;
        }
        if(internalProtocol != null ? !internalProtocol.equals(that.internalProtocol) : that.internalProtocol != null) {
            return false;
        }
        if(lockConfiguration != that.lockConfiguration) {
            return false;
        }
        if (size != null ? !size.equals(that.size) : that.size != null) {
            return false;
        }
        if (exclude != null ? !exclude.equals(that.exclude) : that.exclude != null) {
            return false;
        }
        if (sync != null ? !sync.equals(that.sync) : that.sync != null) {
            return false;
        }
        if (resourceReq != null ? !resourceReq.equals(that.resourceReq) : that.resourceReq != null) {
            return false;
        }
        if (volumes != null ? !volumes.equals(that.volumes) : that.volumes != null) {
            return false;
        }
        if (autoscaleDesc != null ? !autoscaleDesc.equals(that.autoscaleDesc) : that.autoscaleDesc != null) {
            return false;
        }
        if (idlePolicy != null ? !idlePolicy.equals(that.idlePolicy) : that.idlePolicy != null) {
            return false;
        }
        // Lists and maps compare through their own equals, so envVars and exclude match by
        // content, and lists also by order.
        return envVars != null ? envVars.equals(that.envVars) : that.envVars == null;

    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and mixes in exactly the fields that equals compares;
        // booleans add 1 or 0 and nulls add 0. Example: with superclass hash h and internalPort
        // 8080, this step gives 31*h + 8080.
        int result = super.hashCode();
        result = 31 * result + (internalPort != null ? internalPort.hashCode() : 0);
        result = 31 * result + (internalProtocol != null ? internalProtocol.hashCode() : 0);
        result = 31 * result + (lockConfiguration ? 1 : 0);
        result = 31 * result + (size != null ? size.hashCode() : 0);
        result = 31 * result + (scale ? 1 : 0);
        result = 31 * result + (disableAutoScaling ? 1 : 0);
        result = 31 * result + additionalStorage;
        result = 31 * result + (exclude != null ? exclude.hashCode() : 0);
        result = 31 * result + (sync != null ? sync.hashCode() : 0);
        result = 31 * result + (resourceReq != null ? resourceReq.hashCode() : 0);
        result = 31 * result + (volumes != null ? volumes.hashCode() : 0);
        result = 31 * result + (autoscaleDesc != null ? autoscaleDesc.hashCode() : 0);
        result = 31 * result + (envVars != null ? envVars.hashCode() : 0);
        result = 31 * result + (idlePolicy != null ? idlePolicy.hashCode() : 0);
        return result;
    }

    /**
     * Kind string stored by both constructors and used as this class's registry key.
     */
    public static final String KIND = "engine";
    /**
     * Type value that NO_ENGINE() assigns; compare a descriptor's type against it to recognize
     * that marker instance.
     */
    public static final String NO_ENGINE_TYPE = "";

    private String size;
    private boolean scale;
    /**
     * Defaults to true, so an engine bound from JSON that lacks this field has auto-scaling
     * disabled.
     */
    private boolean disableAutoScaling = true;

    @Override
    public String toString() {
        // Shows only the engine fields; lockConfiguration, idlePolicy and the inherited fields are
        // not printed.
        return "EngineDescriptor{" +
                "internalPort=" + internalPort +
                ", internalProtocol='" + internalProtocol + '\'' +
                ", size='" + size + '\'' +
                ", scale=" + scale +
                ", disableAutoScaling=" + disableAutoScaling +
                ", additionalStorage=" + additionalStorage +
                ", exclude=" + exclude +
                ", sync=" + sync +
                ", resourceReq=" + resourceReq +
                ", volumes=" + volumes +
                ", autoscaleDesc=" + autoscaleDesc +
                ", envVars=" + envVars +
                '}';
    }

    private int additionalStorage = 0;
    /**
     * exclude and envVars start as empty collections, so their getters return non-null unless a
     * setter stores null; volumes starts as null.
     */
    private List<String> exclude = new ArrayList<>();
    private ComponentInstanceSyncDescriptor sync;
    private ResourceRequirementDescriptor resourceReq;
    private List<VolumeDescriptor> volumes;

    private AutoscaleDescriptor autoscaleDesc;
    private Map<String, String> envVars = new HashMap<>();
    private IdlePolicyDescriptor idlePolicy;

    /**
     * Jackson binds through this no-argument constructor; kind stays KIND when the JSON leaves it
     * out.
     */
    public EngineDescriptor() {
        this.setKind(KIND);
    }

    /**
     * Lets subclasses pass a type to the superclass constructor while kind is still forced to
     * KIND.
     */
    protected EngineDescriptor(String type) {
        super(type);
        this.setKind(KIND);
    }

    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }

    public boolean isScale() {
        return scale;
    }

    public void setScale(boolean scale) {
        this.scale = scale;
    }

    public boolean isDisableAutoScaling() { return disableAutoScaling; }
    public void setDisableAutoScaling(boolean disableAutoScale) { disableAutoScaling = disableAutoScale; }

    public AutoscaleDescriptor getAutoscaleDesc() { return autoscaleDesc; }
    public void setAutoscaleDesc(AutoscaleDescriptor autoscaleDesc) { this.autoscaleDesc = autoscaleDesc; }
    public ResourceRequirementDescriptor getResourceReq() { return resourceReq; }
    public void setResourceReq(ResourceRequirementDescriptor resourceReq) { this.resourceReq = resourceReq; }

    public int getAdditionalStorage() {
        return additionalStorage;
    }
    public void setAdditionalStorage(int additionalStorage) {
        this.additionalStorage = additionalStorage;
    }

    public List<String> getExclude() {
        return exclude;
    }
    public void setExclude(List<String> exclude) {
        this.exclude = exclude;
    }

    public ComponentInstanceSyncDescriptor getSync() {
        return sync;
    }
    public void setSync(ComponentInstanceSyncDescriptor sync) {
        this.sync = sync;
    }

    /**
     * Accepts any EngineDescriptor, subclasses included, as comparable with this one.
     */
    @Override
    public boolean canEqual(Object other) { return other instanceof EngineDescriptor; }

    public Integer getInternalPort() { return internalPort; }
    public void setInternalPort(Integer internalPort) { this.internalPort = internalPort; }
    public String getInternalProtocol() { return internalProtocol; }
    public void setInternalProtocol(String internalProtocol) { this.internalProtocol = internalProtocol; }
    public boolean isLockConfiguration() { return lockConfiguration; }
    public void setLockConfiguration(boolean lockConfiguration) { this.lockConfiguration = lockConfiguration; }

    /**
     * Returns the stored map itself, so changes a caller makes to it also change this descriptor's
     * equals and hashCode results.
     */
    public Map<String, String> getEnvVars() {
        return envVars;
    }

    public void setEnvVars(Map<String, String> envVars) {
        this.envVars = envVars;
    }

    public List<VolumeDescriptor> getVolumes() { return volumes; }
    public void setVolumes(List<VolumeDescriptor> volumes) { this.volumes = volumes; }

    public IdlePolicyDescriptor getIdlePolicy() { return idlePolicy; }
    public void setIdlePolicy(IdlePolicyDescriptor idlePolicy) { this.idlePolicy = idlePolicy; }

}
