/*
 * Persists DMP start, shutdown and error events through the DMPEventDAO. Each handler remembers
 * the event for getEvent, then submits a SaveEventTask to the shared TaskExecutor.
 */
package com.ellelin.dmp.core.adm;

import com.ellelin.dmp.context.event.TaskExecutor;
import com.ellelin.dmp.core.adm.dao.DMPEventDAO;
import com.ellelin.dmp.core.event.DMPErrorEvent;
import com.ellelin.dmp.core.event.DMPEvent;
import com.ellelin.dmp.core.event.DMPEventListener;
import com.ellelin.dmp.core.event.DMPShutdownEvent;
import com.ellelin.dmp.core.event.DMPStartEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMPEventDbLogger implements DMPEventListener{

    static Logger _logger = LoggerFactory.getLogger(DMPEventDbLogger.class);

    private TaskExecutor taskExecutor = TaskExecutor.getInstance();

    /**
     * Most recent event passed to any handler; each new event replaces it before its save is
     * submitted.
     */
    DMPEvent _event;
    DMPEventDAO _eventDAO;
    
    @Override
    public void onDMPStartEvent(DMPStartEvent event) {
        _event = event;
        save(event);
    }

    @Override
    public void onDMPShutdownEvent(DMPShutdownEvent event) {
        _event = event;
        save(event);

    }

    @Override
    public void onDMPErrorEvent(DMPErrorEvent event) {
        _event = event;
        save(event);
    }

    @Override
    public DMPEvent getEvent() {
        return _event;
    }

    private void save(DMPEvent event) {
        taskExecutor.execute(new SaveEventTask(event));
    }

    private class SaveEventTask implements Runnable {
        private DMPEvent event;

        public SaveEventTask(DMPEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            // Save errors are logged and swallowed inside the task, so one failing event does not
            // propagate to whoever runs the task.
            try {
                getEventDAO().save(event);
            } catch (Exception e) {
                _logger.error("Unable to save event", e);
            }
        }
    }

    /**
     * Resolved from AdmDaoFactory on first use and then kept in the instance field.
     */
    private DMPEventDAO getEventDAO() {
        if (_eventDAO == null) {
            _eventDAO = AdmDaoFactory.getDMPEventDAO();
        }
    
        return _eventDAO;
    }

}
