/*
 * Carries an extract request as bound from JSON, with unknown properties ignored: solution,
 * environment, query, destination, output file format and two unbox flags. The setters store
 * values unchecked; safeCopy is the step that validates env, solutionId and the output format and
 * returns a new instance with every text field sanitized. equals, hashCode and toString all cover
 * the same seven fields.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.security.EnvironmentValidator;
import com.ellelin.dmp.security.ExtractOutputFileValidator;
import com.ellelin.dmp.security.SolutionIdValidator;
import com.ellelin.dmp.security.TextValidator;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtractRequestPayload {
    /**
     * These hold raw values as received; use the result of safeCopy wherever checked and sanitized
     * values are needed.
     */
    private String solutionId;
    private String env;
    private String query;
    private String destination;
    private String outputFileFormat;
    private boolean unboxInput;
    private boolean unboxOutput;

    public String getSolutionId() {
        return solutionId;
    }

    public void setSolutionId(String solutionId) {
        this.solutionId = solutionId;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getOutputFileFormat() {
        return outputFileFormat;
    }

    public void setOutputFileFormat(String outputFileFormat) {
        this.outputFileFormat = outputFileFormat;
    }

    public boolean isUnboxInput() {
        return unboxInput;
    }

    public void setUnboxInput(boolean unboxInput) {
        this.unboxInput = unboxInput;
    }

    public boolean isUnboxOutput() {
        return unboxOutput;
    }

    public void setUnboxOutput(boolean unboxOutput) {
        this.unboxOutput = unboxOutput;
    }

    /**
     * Return a new instance of object which is a copy of this object, but with certain security related information sanitized,
     * or {@link IllegalArgumentException} is thrown if validation fails
     *
     * @return Safe copy
     */
    public ExtractRequestPayload safeCopy() {
        // Validation runs first, on the unsanitized values, so a failure throws before any copy is
        // made and leaves this object untouched. Unlike in ExtractAuditInfo.create, an exception
        // from validateEnv is not caught here.
        EnvironmentValidator.validateEnv(getEnv());

        if (!SolutionIdValidator.checkSolutionId(getSolutionId())) {
            throw new IllegalArgumentException("solutionId is not valid");
        }

        // Like the env check, this validator reports failure by throwing rather than returning a
        // flag.
        ExtractOutputFileValidator.validate(getOutputFileFormat());

        ExtractRequestPayload info = new ExtractRequestPayload();
        // Destination and query are only sanitized, not validated; the two boolean flags are
        // copied directly.
        info.setDestination(TextValidator.sanitize(getDestination()));
        info.setEnv(TextValidator.sanitize(getEnv()));
        info.setOutputFileFormat(TextValidator.sanitize(getOutputFileFormat()));
        info.setQuery(TextValidator.sanitize(getQuery()));
        info.setSolutionId(TextValidator.sanitize(getSolutionId()));
        info.setUnboxInput(isUnboxInput());
        info.setUnboxOutput(isUnboxOutput());

        return info;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal payloads have equal hashes.
        return Objects.hash(destination, env, outputFileFormat, query, solutionId, unboxInput, unboxOutput);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        ExtractRequestPayload other = (ExtractRequestPayload) obj;

        return Objects.equals(destination, other.destination) && Objects.equals(env, other.env) && Objects.equals(
                outputFileFormat, other.outputFileFormat) && Objects.equals(query, other.query) && Objects.equals(solutionId,
                other.solutionId) && unboxInput == other.unboxInput && unboxOutput == other.unboxOutput;
    }

    @Override
    public String toString() {
        // Null text fields are left out entirely. A payload with only env "dev" set prints
        // "ExtractRequestPayload [env=dev, unboxInput=false, unboxOutput=false]".
        return "ExtractRequestPayload [" + (solutionId != null ? "solutionId=" + solutionId + ", " : "") + (
                env != null ? "env=" + env + ", " : "") + (query != null ? "query=" + query + ", " : "") + (destination
                != null ? "destination=" + destination + ", " : "") + (outputFileFormat != null ? "outputFileFormat="
                + outputFileFormat + ", " : "") + "unboxInput=" + unboxInput + ", unboxOutput=" + unboxOutput + "]";
    }
}
