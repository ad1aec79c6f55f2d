package com.ellelin.dmp.functions.descriptor;

import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Describes an asset that can be downloaded from a function factory: its URL (absolute or relative
 * to the component), file name, type (e.g. "jar") and coordinates.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetDescriptor {

    private String url;

    private String fileName;

    private String type;

    private AssetId id;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public AssetId getId() {
        return id;
    }

    public void setId(AssetId id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, fileName, type, id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof AssetDescriptor))
            return false;
        AssetDescriptor other = (AssetDescriptor) obj;
        return Objects.equals(url, other.url) && Objects.equals(fileName, other.fileName)
                && Objects.equals(type, other.type) && Objects.equals(id, other.id);
    }
}
