/*
 * Persists evaluation events (generic, start, error and end) through the EvalEventDAO from
 * AdmDaoFactory. Each handler stores the event as the latest one returned by getEvent and submits
 * a SaveEventTask to the shared TaskExecutor. Shutdown does nothing, so tasks already submitted
 * are left to the executor.
 */
package com.ellelin.dmp.core.adm;

import com.ellelin.dmp.context.event.TaskExecutor;
import com.ellelin.dmp.core.adm.dao.EvalEventDAO;
import com.ellelin.dmp.core.component.eval.event.EvalEndEvent;
import com.ellelin.dmp.core.component.eval.event.EvalErrorEvent;
import com.ellelin.dmp.core.component.eval.event.EvalEvent;
import com.ellelin.dmp.core.component.eval.event.EvalEventListener;
import com.ellelin.dmp.core.component.eval.event.EvalStartEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvalEventDbLogger implements EvalEventListener {
    static Logger _logger = LoggerFactory.getLogger(EvalEventDbLogger.class);

    private TaskExecutor taskExecutor = TaskExecutor.getInstance();

    /**
     * Holds only the latest event across all four handlers; null before the first one arrives.
     */
    EvalEvent _event;
    EvalEventDAO _eventDAO;

    private class SaveEventTask implements Runnable {
        private EvalEvent event;

        public SaveEventTask(EvalEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            // Exceptions from getting or using the DAO are caught here and logged, never rethrown.
            try {
                getEventDAO().save(event);
            } catch (Exception e) {
                _logger.error("Unable to save event", e);
            }
        }
    }

    @Override
    public void onEvalEvent(EvalEvent event) {
        _event = event;
        save(event);
    }

    @Override
    public void onEvalStartEvent(EvalStartEvent event) {
        _event = event;
        save(event);
    }

    @Override
    public void onEvalErrorEvent(EvalErrorEvent event) {
        _event = event;
        save(event);
    }

    @Override
    public void onEvalEndEvent(EvalEndEvent event) {
        _event = event;
        save(event);
    }

    @Override
    public EvalEvent getEvent() {
        return _event;
    }
    
    @Override
    public void shutdown(){
       //do nothing.
    }

    private void save(EvalEvent event) {
        taskExecutor.execute(new SaveEventTask(event));
    }

    /**
     * The first call asks AdmDaoFactory, which itself builds its DAO once, and the result is
     * cached here for later saves.
     */
    private EvalEventDAO getEventDAO() {
        if (_eventDAO == null) {
            _eventDAO = AdmDaoFactory.getEvalEventDAO();
        }

        return _eventDAO;
    }
}
