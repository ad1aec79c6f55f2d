package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are dropped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SiteInput {

  private String server;
  private String solutionId;
  private String projectName;
  /**
   * A primitive int, so a request without a port reads back as 0 rather than null.
   */
  private int port;
  private String schema;
  private String warehouse;
  private String tableauRTUserKey;
  private String tableauRTPassword;


  /**
   * @return the warehouseId
   */
  public String getWarehouse() {
    return warehouse;
  }

  /**
   * @param warehouseId the warehouseId to set
   */
  public void setWarehouse(String warehouseId) {
    // The parameter is named warehouseId, but Jackson derives the JSON property name "warehouse"
    // from the accessor names.
    this.warehouse = warehouseId;
  }

  /**
   * @return the port
   */
  public int getPort() {
    return port;
  }

  /**
   * @param port the port to set
   */
  public void setPort(int port) {
    this.port = port;
  }



  /**
   * getter.
   *
   * @return server name
   */
  public String getServer() {
    return server;
  }

  /**
   * setter.
   *
   * @param server input
   */
  public void setServer(String server) {
    this.server = server;
  }

  /**
   * @return solutionId
   */
  public String getSolutionId() {
    return solutionId;
  }

  /**
   * set solution Id.
   *
   * @param solutionId input
   */
  public void setSolutionId(String solutionId) {
    this.solutionId = solutionId;
  }

  /**
   * @return project name
   */
  public String getProjectName() {
    return projectName;
  }

  /**
   * @param projectName input
   */
  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  /**
   * getter.
   *
   * @return schema
   */
  public String getSchema() {
    return schema;
  }

  /**
   * setter.
   *
   * @param schema input
   */
  public void setSchema(String schema) {
    this.schema = schema;
  }

  /**
   * @return tableauRTUserKey
   */
  public String getTableauRTUserKey() {
    return tableauRTUserKey;
  }

  /**
   * @param tableauRTUserKey input
   */
  public void setTableauRTUserKey(String tableauRTUserKey) {
    this.tableauRTUserKey = tableauRTUserKey;
  }

  /**
   * @return tableauRTPassword
   */
  public String getTableauRTPassword() {
    return tableauRTPassword;
  }

  /**
   * @param tableauRTPassword input
   */
  public void setTableauRTPassword(String tableauRTPassword) {
    this.tableauRTPassword = tableauRTPassword;
  }

  /**
   * Prints every field, tableauRTUserKey and tableauRTPassword included, so the output carries
   * their values; null fields print as "null".
   */
  @Override
  public String toString() {
    return "SiteInput{" + "server='" + server + '\'' + ", solutionId='" + solutionId + '\'' + ", projectName='" + projectName + '\'' + ", schema='"
        + schema + '\'' + ", warehouse='" + warehouse + '\'' + ", tableauRTUserKey='" + tableauRTUserKey + '\'' + ", tableauRTPassword='"
        + tableauRTPassword + '\'' + ", port=" + port + '}';
  }
}
