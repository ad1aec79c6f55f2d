/*
 * Shared base for table settings bound from JSON. It carries a table name, a definition string, a
 * partition map, a crawler path, a target location and a data-source-creation flag. It only stores
 * the bound values and does no validation; subclasses add their own fields.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * With `ignoreUnknown`, subclasses and callers can send extra JSON keys without making
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseTableConfiguration implements Serializable {

  /**
   * The JSON key is the singular `definition`, while the field and its accessors use the plural
   * name. Renaming either side changes the binding.
   */
  @JsonProperty("definition")
  private String definitions;

  @JsonProperty("name")
  private String name;

  @JsonProperty("partitions")
  private Map<String, String> partitionDetails;

  /**
   * A boxed Boolean, so a missing key leaves it null rather than false. Callers must handle three
   * states.
   */
  @JsonProperty("tableauDataSourceCreation")
  private Boolean tableauDataSourceCreation;

  @JsonProperty("crawlerPath")
  private String crawlerPath;
  
  @JsonProperty("targetLocation")
  private String targetLocation;

  public String getTargetLocation() {
	  return targetLocation;
  }
  public void setTargetLocation(String targetLocation) {
	  this.targetLocation = targetLocation;
  }

  
  public String getDefinitions() {
    return definitions;
  }

  public void setDefinitions(String definitions) {
    this.definitions = definitions;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Map<String, String> getPartitionDetails() {
    return partitionDetails;
  }

  public void setPartitionDetails(Map<String, String> partitionDetails) {
    this.partitionDetails = partitionDetails;
  }

  public Boolean getTableauDataSourceCreation() {
    return tableauDataSourceCreation;
  }

  public void setTableauDataSourceCreation(Boolean tableauDataSourceCreation) {
    this.tableauDataSourceCreation = tableauDataSourceCreation;
  }

  public String getCrawlerPath() {
    return crawlerPath;
  }

  public void setCrawlerPath(String crawlerPath) {
    this.crawlerPath = crawlerPath;
  }
}
