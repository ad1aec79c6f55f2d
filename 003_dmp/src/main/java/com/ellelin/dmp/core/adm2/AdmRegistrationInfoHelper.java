/*
 * Retrieves a solution's ADM registration info from the DMP manager over HTTP and maps the JSON
 * reply onto AdmRegistrationInfo. Each helper wraps one request. getAdmRegistrationInfo takes the
 * manager URL and client from that request when they are set, and otherwise uses the
 * DMP_MANAGER_URL environment entry and a shared client. The client and the object mapper are
 * built lazily on first use, then shared by every instance through the static holders.
 */
package com.ellelin.dmp.core.adm2;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPObjectMapper;
import com.ellelin.dmp.core.DMPClient;
import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.manager.model.adm.AdmRegistrationInfo;

import java.io.IOException;

public class AdmRegistrationInfoHelper {

    private static _ReferenceWrapper _objectMapper;
    private static _ReferenceWrapper _dmpClient;

    private AdmRegistrationInfoClientRequest _request;

    public AdmRegistrationInfoHelper(AdmRegistrationInfoClientRequest request) {
        _request = request;
    }

    public AdmRegistrationInfo getAdmRegistrationInfo() throws DMPException, IOException {

        // The solution id is checked before any URL or client lookup, so a missing id fails first,
        // with an unchecked exception rather than DMPException.
        if (_request.getSolutionId() == null) {
            throw new RuntimeException("Solution id must be specified to retrieve ADM registeration information.");
        }

        String dmpUrl;
        // A URL on the request takes precedence over the environment value; only when both are
        // null does the call fail.
        if (_request.getDmpManagerURL() != null) {
            dmpUrl = _request.getDmpManagerURL();
        } else {
            dmpUrl = DMPContext.getEnv("DMP_MANAGER_URL");
        }

        if (dmpUrl == null) {
            throw new RuntimeException("DMP Manager URL not present in the request or DMPContext.");
        }

        DMPClient dmpClient;
        if (_request.getDMPClient() != null) {
            dmpClient = _request.getDMPClient();
        } else {
            dmpClient = _getDMPClient();
        }

        // For base B, solution id 7 and env qa, the call goes to
        // B/rest/dmp/runtime/solutions/7/admRegistrationInfo?env=qa. Without env, the query part
        // is left off.
        dmpUrl += "/rest/dmp/runtime/solutions/" + _request.getSolutionId() + "/admRegistrationInfo";
        if (_request.getEnv() != null) {
            dmpUrl += "?env=" + _request.getEnv();
        }
        String responseJSON = dmpClient.get(dmpUrl);
        AdmRegistrationInfo admRegistrationInfo = _getObjectMapper().readValue(responseJSON, AdmRegistrationInfo.class);

        return admRegistrationInfo;
    }

    private static ObjectMapper _getObjectMapper() {
        if (_objectMapper == null) {
            _objectMapper = new _ReferenceWrapper<>(new DMPObjectMapper());
        }

        return (ObjectMapper) _objectMapper._reference;
    }

    private static DMPClient _getDMPClient() {
        if (_dmpClient == null) {
            _dmpClient = new _ReferenceWrapper<>(new DMPClient());
        }

        return (DMPClient) _dmpClient._reference;
    }

    private static class _ReferenceWrapper<T> {
        private final T _reference;

        _ReferenceWrapper(T reference) {
            _reference = reference;
        }
    }
}
