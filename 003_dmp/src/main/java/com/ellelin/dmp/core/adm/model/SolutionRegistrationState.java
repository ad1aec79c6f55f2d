/*
 * Registration states of a solution, each carrying a string equal to its constant name; create
 * turns text into a state, falling back to UNKNOWN.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum SolutionRegistrationState {
  @JsonProperty EXCEPTION("EXCEPTION"), @JsonProperty REGISTERING("REGISTERING"), @JsonProperty REGISTERED(
      "REGISTERED"), @JsonProperty UNREGISTERED("UNREGISTERED"), @JsonProperty UNKNOWN("UNKNOWN");

  private String value;

  private SolutionRegistrationState(String v) {
    value = v;
  }

  public String getValue() {
    return value;
  }

  public static SolutionRegistrationState create(String value) {
    try {
      // valueOf is case-sensitive and throws on null, so "registered" or null yields UNKNOWN.
      return SolutionRegistrationState.valueOf(value);
    } catch (Exception e) {
      return SolutionRegistrationState.UNKNOWN;
    }
  }
}
