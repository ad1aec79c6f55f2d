/*
 * Hands out one shared REST-backed DAO for each ADM event kind, each built on first request from
 * the DMP_ADM_URL environment value and cached in a static field. The event loggers in this
 * package call these getters to persist component, DMP and evaluation events.
 */
package com.ellelin.dmp.core.adm;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.adm.dao.ComponentEventDAO;
import com.ellelin.dmp.core.adm.dao.ComponentInstanceDAO;
import com.ellelin.dmp.core.adm.dao.DMPEventDAO;
import com.ellelin.dmp.core.adm.dao.EvalEventDAO;
import com.ellelin.dmp.core.adm.dao.rest.RestComponentEventDAO;
import com.ellelin.dmp.core.adm.dao.rest.RestComponentInstanceDAO;
import com.ellelin.dmp.core.adm.dao.rest.RestDMPEventDAO;
import com.ellelin.dmp.core.adm.dao.rest.RestEvalEventDAO;

public class AdmDaoFactory {
    /**
     * Each field stays null until its getter first runs; after that the same instance is returned,
     * so the URL read at that moment is kept for the life of the class.
     */
    private static DMPEventDAO _dmpEventDAO;
    private static EvalEventDAO _evalEventDAO;
    private static ComponentEventDAO _componentEventDAO;
    private static ComponentInstanceDAO _componentInstanceDAO;

    public static ComponentEventDAO getComponentEventDAO() {
        if (_componentEventDAO == null) {
            _componentEventDAO = new RestComponentEventDAO(DMPContext.getEnv("DMP_ADM_URL"));
        }
        return _componentEventDAO;
    }

    public static EvalEventDAO getEvalEventDAO() {
        if (_evalEventDAO == null) {
            _evalEventDAO = new RestEvalEventDAO(DMPContext.getEnv("DMP_ADM_URL"));
        }
        return _evalEventDAO;
    }

    public static DMPEventDAO getDMPEventDAO() {
        if (_dmpEventDAO == null) {
            _dmpEventDAO = new RestDMPEventDAO(DMPContext.getEnv("DMP_ADM_URL"));
        }
        return _dmpEventDAO;
    }

    public static ComponentInstanceDAO getComponentInstanceDAO() {
        if (_componentInstanceDAO == null) {
            _componentInstanceDAO = new RestComponentInstanceDAO(DMPContext.getEnv("DMP_ADM_URL"));
        }
        return _componentInstanceDAO;
    }
}
