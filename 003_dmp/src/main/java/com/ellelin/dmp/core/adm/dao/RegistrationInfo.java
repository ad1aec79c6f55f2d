package com.ellelin.dmp.core.adm.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.adm.model.ComponentRegistrationInfo;

/**
 * Registration of a component instance with ADM (the component registration details it posts).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegistrationInfo extends ComponentRegistrationInfo {

}
