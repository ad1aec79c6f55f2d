package com.ellelin.dmp.context.event;

/**
 * Severity of a {@link DMPLogEvent}, ordered from the most severe to the least:
 * a logger set to a severity lets through the events of that severity and of
 * the ones before it; OFF lets none through.
 */
public enum EventSeverity {
    OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE
}
