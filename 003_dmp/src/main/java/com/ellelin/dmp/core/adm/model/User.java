package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * User registered with ADM (the user input read from the request's json).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends UserInput {

}
