/*
 * A Jackson-bound request body holding a solution id, an environment name and a beta flag; unknown
 * JSON properties are ignored. safeCopy checks the env and solution id, then returns a new
 * instance with sanitized strings. Callers are expected to use that copy rather than the raw
 * object. equals and hashCode cover all three fields.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.security.EnvironmentValidator;
import com.ellelin.dmp.security.SolutionIdValidator;
import com.ellelin.dmp.security.TextValidator;

import java.util.Objects;

/**
 * This class represents the request payload.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SchemaRequestPayload {

  private String solutionId;
  private String env;
  private boolean enableBeta;

  /**
   * @return the env
   */
  public String getEnv() {
    return env;
  }

  /**
   * @param env the env to set
   */
  public void setEnv(String env) {
    this.env = env;
  }

  /**
   * @return the solutionId
   */
  public String getSolutionId() {
    return solutionId;
  }

  /**
   * @param solutionId the solutionId to set
   */
  public void setSolutionId(String solutionId) {
    this.solutionId = solutionId;
  }

  /**
   * @return the enableBeta
   */
  public boolean getEnableBeta() {
    return enableBeta;
  }

  /**
   * @param enableBeta the enableBeta to set
   */
  public void setEnableBeta(boolean enableBeta) {
    this.enableBeta = enableBeta;
  }

  public SchemaRequestPayload safeCopy() {
    // Both checks run on the raw values before any copy is built; sanitizing happens only
    // afterwards.
    EnvironmentValidator.validateEnv(getEnv());
    // A false result from the solution id check becomes an IllegalArgumentException, so no copy is
    // returned.
    if (!SolutionIdValidator.checkSolutionId(getSolutionId())) {
      throw new IllegalArgumentException("solutionId is not valid");
    }
    SchemaRequestPayload info = new SchemaRequestPayload();

    // The copy holds sanitized text, which may differ from the input, so the copy need not equal
    // this object.
    info.setEnv(TextValidator.sanitize(getEnv()));
    info.setSolutionId(TextValidator.sanitize(getSolutionId()));
    info.setEnableBeta(getEnableBeta());
    return info;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return Objects.hash(enableBeta, env, solutionId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Comparing exact classes means an instance of a subclass never equals a plain
    // SchemaRequestPayload.
    if (getClass() != obj.getClass())
      return false;
    SchemaRequestPayload other = (SchemaRequestPayload) obj;
    return enableBeta == other.enableBeta && Objects.equals(env, other.env)
        && Objects.equals(solutionId, other.solutionId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // Null fields are left out of the text, so only enableBeta always appears.
    return "SchemaRequestPayload [" + (solutionId != null ? "solutionId=" + solutionId + ", " : "") + (env != null ? "env=" + env + ", " : "")
        + "enableBeta=" + enableBeta + "]";
  }
}
