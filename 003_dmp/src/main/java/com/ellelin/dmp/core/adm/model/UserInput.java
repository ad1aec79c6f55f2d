/*
 * Carries a user name, a site-admin flag held as text, and a list of environment names bound from
 * a JSON request body, with properties not declared here ignored during binding. toString prints
 * all three fields, showing null for any that were never set.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * UserInput This is a container for request input data being read as a json string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInput {

    private String userName;
    private String isSiteAdmin;
    private List<String> envList;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIsSiteAdmin() {
        return isSiteAdmin;
    }

    public void setIsSiteAdmin(String isSiteAdmin) {
        this.isSiteAdmin = isSiteAdmin;
    }

    public List<String> getEnvList() {
        return envList;
    }

    public void setEnvList(List<String> envList) {
        this.envList = envList;
    }

    @Override
    public String toString() {
        return "UserInput{" +
                "userName='" + userName + '\'' +
                ", isSiteAdmin='" + isSiteAdmin + '\'' +
                ", envList=" + envList +
                '}';
    }
}
