/*
 * Describes one environment: its name, several service URLs, two access tokens, a timestamp kept
 * as text, and a list of ResourceConfig groups. extractResourceInfoList gathers the entries of
 * every group whose declared resourceInfoClass equals the requested class exactly, so a group
 * declared with a subclass or superclass does not match. toString masks both tokens.
 */
package com.ellelin.dmp.core.adm.model.hc;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DMPInstanceInfo {

    private String dmpEnvName;
    private String dmpManagerUrl;
    private String messagingProviderUrl;
    private String sparkProviderUrl;
    private String tableauUrl;
    private String accessToken;
    private String superAdminClientAccessToken;
    private String offsetDateTime;


    /**
     * Starts empty so extraction works without a setter call; replacing it with null through the
     * setter makes extractResourceInfoList throw NullPointerException on stream().
     */
    private List<ResourceConfig> resourceConfigList = new ArrayList<>();

    /**
     * Each group needs a non-null resourceInfoClass, since equals is called on it. Example: two
     * KinesisInfo groups holding 2 and 3 entries plus one GlueInfo group yield 5 entries for
     * KinesisInfo.class, in group order.
     */
    public <T extends ResourceInfo> List<T> extractResourceInfoList(Class<T> clazz) {

        // This local list shadows the field of the same name; only the filtered groups are in it.
        List<ResourceConfig> resourceConfigList = getResourceConfigList().stream()
                .filter(resourceConfig -> resourceConfig.getResourceInfoClass().equals(clazz))
                .collect(Collectors.toList());

        List<T> resourceInfoList = new ArrayList<>();
        for (ResourceConfig resourceConfig : resourceConfigList) {

            // Unchecked cast: because of erasure the elements are not checked against T here, so
            // an entry of another type surfaces only as ClassCastException when the caller reads
            // it as T.
            List<T> tempResourceInfoList  = (List<T>) resourceConfig.getResourceInfoList();

            resourceInfoList.addAll(tempResourceInfoList);
        }

        return resourceInfoList;
    }

    public String getDmpEnvName() {
        return dmpEnvName;
    }

    public void setDmpEnvName(String dmpEnvName) {
        this.dmpEnvName = dmpEnvName;
    }

    public String getDmpManagerUrl() {
        return dmpManagerUrl;
    }

    public void setDmpManagerUrl(String dmpManagerUrl) {
        this.dmpManagerUrl = dmpManagerUrl;
    }

    public String getMessagingProviderUrl() {
        return messagingProviderUrl;
    }

    public void setMessagingProviderUrl(String messagingProviderUrl) {
        this.messagingProviderUrl = messagingProviderUrl;
    }

    public String getSparkProviderUrl() {
        return sparkProviderUrl;
    }

    public void setSparkProviderUrl(String sparkProviderUrl) {
        this.sparkProviderUrl = sparkProviderUrl;
    }

    public String getTableauUrl() {
        return tableauUrl;
    }

    public void setTableauUrl(String tableauUrl) {
        this.tableauUrl = tableauUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSuperAdminClientAccessToken() {
        return superAdminClientAccessToken;
    }

    public void setSuperAdminClientAccessToken(String superAdminClientAccessToken) {
        this.superAdminClientAccessToken = superAdminClientAccessToken;
    }

    public String getOffsetDateTime() {
        return offsetDateTime;
    }

    public void setOffsetDateTime(String offsetDateTime) {
        this.offsetDateTime = offsetDateTime;
    }

    public List<ResourceConfig> getResourceConfigList() {
        return resourceConfigList;
    }

    public void setResourceConfigList(List<ResourceConfig> resourceConfigList) {
        this.resourceConfigList = resourceConfigList;
    }

    @Override
    public String toString() {
        // tokens are masked so they never end up in logs
        return "DMPInstanceInfo{" +
                "dmpEnvName='" + dmpEnvName + '\'' +
                ", dmpManagerUrl='" + dmpManagerUrl + '\'' +
                ", messagingProviderUrl='" + messagingProviderUrl + '\'' +
                ", sparkProviderUrl='" + sparkProviderUrl + '\'' +
                ", tableauUrl='" + tableauUrl + '\'' +
                ", accessToken='" + (accessToken == null ? null : "****") + '\'' +
                ", superAdminClientAccessToken='" + (superAdminClientAccessToken == null ? null : "****") + '\'' +
                ", offsetDateTime='" + offsetDateTime + '\'' +
                ", resourceConfigList=" + resourceConfigList +
                '}';
    }
}
