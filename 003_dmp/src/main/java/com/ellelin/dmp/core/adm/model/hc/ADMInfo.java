/*
 * Resource entry that adds AdmRegistrationInfos to the fields inherited from ResourceInfo;
 * toString prints the registration infos first, then the superclass's own string.
 */
package com.ellelin.dmp.core.adm.model.hc;

import com.ellelin.dmp.manager.model.adm.AdmRegistrationInfos;

public class ADMInfo extends ResourceInfo {

    private AdmRegistrationInfos admRegistrationInfos;

    public AdmRegistrationInfos getAdmRegistrationInfos() {
        return admRegistrationInfos;
    }

    public void setAdmRegistrationInfos(AdmRegistrationInfos admRegistrationInfos) {
        this.admRegistrationInfos = admRegistrationInfos;
    }

    @Override
    public String toString() {
        return "ADMInfo{" +
                "admRegistrationInfos=" + admRegistrationInfos +
                "} " + super.toString();
    }
}
