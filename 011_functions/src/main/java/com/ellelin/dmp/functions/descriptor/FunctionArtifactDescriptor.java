package com.ellelin.dmp.functions.descriptor;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Describes the artifact generated for a function: the platform it targets and the assets to pull.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionArtifactDescriptor {

    private String targetPlatform;

    private List<AssetDescriptor> assets;

    public String getTargetPlatform() {
        return targetPlatform;
    }

    public void setTargetPlatform(String targetPlatform) {
        this.targetPlatform = targetPlatform;
    }

    public List<AssetDescriptor> getAssets() {
        return assets;
    }

    public void setAssets(List<AssetDescriptor> assets) {
        this.assets = assets;
    }
}
