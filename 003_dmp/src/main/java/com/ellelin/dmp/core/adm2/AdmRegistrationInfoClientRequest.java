/*
 * Carries a solution id and an environment, both set by the constructor, plus a DMP manager URL
 * and a DMPClient that stay null until their setters are called. Every field has a plain getter
 * and setter, and none of them checks its value.
 */
package com.ellelin.dmp.core.adm2;

import com.ellelin.dmp.core.DMPClient;

public class AdmRegistrationInfoClientRequest {

    private String env;
    private String solutionId;
    private String dmpManagerURL;
    private DMPClient dmpClient;

    public AdmRegistrationInfoClientRequest(String solutionId, String env) {

        this.solutionId = solutionId;
        this.env = env;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getSolutionId() {
        return solutionId;
    }

    public void setSolutionId(String solutionId) {
        this.solutionId = solutionId;
    }

    public String getDmpManagerURL() {
        return dmpManagerURL;
    }

    public void setDmpManagerURL(String dmpManagerURL) {
        this.dmpManagerURL = dmpManagerURL;
    }

    public DMPClient getDMPClient() {
        return dmpClient;
    }

    public void setDMPClient(DMPClient dmpClient) {
        this.dmpClient = dmpClient;
    }

}
