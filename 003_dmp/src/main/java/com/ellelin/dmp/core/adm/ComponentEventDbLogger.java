/*
 * Listens for component start, error and shutdown events and persists each one through the
 * ComponentEventDAO from AdmDaoFactory. Every handler first records the event for getEvent, then
 * wraps it in a SaveEventTask handed to the shared TaskExecutor; both postEvent calls are ignored.
 */
package com.ellelin.dmp.core.adm;

import com.ellelin.dmp.context.event.TaskExecutor;
import com.ellelin.dmp.core.adm.dao.ComponentEventDAO;
import com.ellelin.dmp.core.component.event.ComponentErrorEvent;
import com.ellelin.dmp.core.component.event.ComponentEvent;
import com.ellelin.dmp.core.component.event.ComponentEventListener;
import com.ellelin.dmp.core.component.event.ComponentShutdownEvent;
import com.ellelin.dmp.core.component.event.ComponentStartEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentEventDbLogger implements ComponentEventListener {

    /**
     * Last event received by any handler, overwritten on each call and returned by getEvent; null
     * until the first event.
     */
    ComponentEvent _event;

    ComponentEventDAO _eventDAO;

    static Logger _logger = LoggerFactory.getLogger(ComponentEventDbLogger.class);

    private TaskExecutor taskExecutor = TaskExecutor.getInstance();

    @Override
    public void onComponentStartEvent(ComponentStartEvent event) {
        _event = event;
        save(event);
    }

    @Override
    public void onComponentErrorEvent(ComponentErrorEvent event) {
        _event = event;
        save(event);
    }

    @Override
    public void onComponentShutdownEvent(ComponentShutdownEvent event) {
        _event = event;
        save(event);

    }

    @Override
    public void postEvent(Object event) {
        // do nothing
    }

    @Override
    public void postEvent(Object event, String type, String sessionId) {
        // do nothing
    }

    @Override
    public ComponentEvent getEvent() {
        return _event;
    }

    private void save(ComponentEvent event) {
        taskExecutor.execute(new SaveEventTask(event));
    }

    private class SaveEventTask implements Runnable {
        private ComponentEvent event;

        public SaveEventTask(ComponentEvent event) {
            this.event = event;
        }

        /**
         * Any exception from the DAO is caught and logged here, so a failed save never reaches the
         * code that ran the task.
         */
        @Override
        public void run() {
            try {
                getEventDAO().save(event);
            } catch (Exception e) {
                _logger.error("Unable to save event", e);
            }
        }
    }

    /**
     * The DAO is fetched on first save rather than at construction, so DMP_ADM_URL is only read
     * once an event is stored.
     */
    private ComponentEventDAO getEventDAO() {
        if (_eventDAO == null) {
            _eventDAO = AdmDaoFactory.getComponentEventDAO();
        }

        return _eventDAO;
    }

}
