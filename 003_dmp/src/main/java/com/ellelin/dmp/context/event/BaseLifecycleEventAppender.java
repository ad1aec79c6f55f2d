/*
 * Base for appenders that turn DMPLogEvent objects into JSON through one ObjectMapper per
 * instance. When needed, they fall back to plain SLF4J logging at a level matching the event's
 * severity. Subclasses supply append, and shutdown does nothing here.
 */
package com.ellelin.dmp.context.event;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseLifecycleEventAppender implements LogAppender {

    private static final Logger _logger = LoggerFactory.getLogger(BaseLifecycleEventAppender.class);

    private ObjectMapper objectMapper;

    public BaseLifecycleEventAppender() {
        objectMapper = new ObjectMapper();

        // Dates serialize as UTC text with millisecond precision and a literal Z suffix instead of
        // epoch numbers, and null fields are left out of the JSON.
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        objectMapper.setDateFormat(timestampFormat);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // Unknown properties are ignored when deserializing (default is to fail)
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
    
    @Override
    public void shutdown() {
    }

    protected static void fallbackAppend(String message, EventSeverity severity) {
        // ERROR and FATAL both map to the error level; any severity not listed, such as OFF, is
        // dropped without output.
        switch (severity) {
            case DEBUG:
                _logger.debug(message);
                break;
            case TRACE:
                _logger.trace(message);
                break;
            case INFO:
                _logger.info(message);
                break;
            case WARN:
                _logger.warn(message);
                break;
            case ERROR:
            case FATAL:
                _logger.error(message);
                break;
            default:
                break;
        }
    }

    /**
     * Serialization failures reach the caller as JsonProcessingException rather than being logged
     * here.
     */
    protected String getJSONPayload(DMPLogEvent event) throws JsonProcessingException {
        // Event logging should always be printed as json - including strings.
        return objectMapper.writer().writeValueAsString(event);
    }

}
