/*
 * Wraps Brave tracing state for one context: a trace context, an optional extracted propagation
 * result, a span customizer and scope, plus a map holding the scope that startSpan opens.
 * Instances come only from the Builder, which toBuilder or newBuilder(context) can seed from an
 * existing context. The expected order is startSpan, which opens a server span and puts it in
 * scope on the current thread, then closeSpan, which finishes the current span and closes that
 * scope; cancelSpan abandons the current span instead. setLoggingContext writes the trace, span
 * and parent ids into the logging context.
 */
package com.ellelin.dmp.context;

import brave.Span;
import brave.SpanCustomizer;
import brave.Tracer;
import brave.Tracing;
import brave.propagation.TraceContext;
import brave.propagation.TraceContextOrSamplingFlags;

import com.ellelin.dmp.tracing.DMPTracing;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipkinContext extends ContextBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(ZipkinContext.class);

    public static final String MDC_TRACE_ID = "traceId";
    public static final String MDC_SPAN_ID = "spanId";
    public static final String MDC_PARENT_ID = "parentId";

    /**
     * Keyed by the SpanInScope class name, so it holds at most one open scope; startSpan puts it
     * there and closeSpan removes and closes it.
     */
    private Map<String, Tracer.SpanInScope> attributes;
    private Tracer.SpanInScope spanInScope;
    private SpanCustomizer spanCustomizer;
    private TraceContext traceContext;
    private TraceContextOrSamplingFlags extracted;

    public static Builder newBuilder(ZipkinContext context) {
        return new Builder(context);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public final static class Builder {
        private Tracer.SpanInScope spanInScope;
        private SpanCustomizer spanCustomizer;
        private TraceContext traceContext;
        private TraceContextOrSamplingFlags extracted;

        Builder() {
        }

        /**
         * Copies the four fields but not the attributes map, so a scope opened on the source
         * context is not carried into the built one.
         */
        Builder(ZipkinContext context) {
            this.spanInScope = context.spanInScope;
            this.spanCustomizer = context.spanCustomizer;
            this.traceContext = context.traceContext;
            this.extracted = context.extracted;
        }

        public Builder spanInScope(Tracer.SpanInScope spanInScope) {
            this.spanInScope = spanInScope;
            return this;
        }

        public Builder spanCustomizer(SpanCustomizer spanCustomizer) {
            this.spanCustomizer = spanCustomizer;
            return this;
        }

        public Builder traceContext(TraceContext traceContext) {
            this.traceContext = traceContext;
            return this;
        }

        public Builder extracted(TraceContextOrSamplingFlags extracted) {
            this.extracted = extracted;
            return this;
        }

        public final ZipkinContext build() {
            ZipkinContext context = new ZipkinContext(traceContext, spanCustomizer, spanInScope);
            // extracted is assigned directly rather than through setExtracted, so building never
            // overwrites traceContext from it.
            context.extracted = extracted;
            return context;
        }
    }

    private ZipkinContext(TraceContext traceContext, SpanCustomizer spanCustomizer, Tracer.SpanInScope spanInScope) {
        this.traceContext = traceContext;
        this.spanCustomizer = spanCustomizer;
        this.spanInScope = spanInScope;
        this.attributes = new HashMap<String, Tracer.SpanInScope>();
    }

    public TraceContext traceContext() {
        return traceContext;
    }

    public void setTraceContext(TraceContext traceContext) {
        this.traceContext = traceContext;
    }

    public TraceContextOrSamplingFlags getExtracted() {
        return extracted;
    }

    public void setExtracted(TraceContextOrSamplingFlags extracted) {
        this.extracted = extracted;
        // When the extracted value carries a full context, it also replaces traceContext; a value
        // holding only sampling flags leaves traceContext unchanged.
        if(this.extracted!=null && this.extracted.context()!=null){
            setTraceContext(this.extracted.context());
        }
    }

    public SpanCustomizer spanCustomizer() {
        return spanCustomizer;
    }

    public Tracer.SpanInScope spanInScope() {
        return spanInScope;
    }

    public void cancelSpan() {
        // Returns quietly when there is no tracer or no current span; abandon drops the span
        // without finishing it.
        Tracer tracer = Tracing.currentTracer();
        if (tracer == null) {
            return;
        }

        Span span = tracer.currentSpan();
        if (span == null) {
            return;
        }

        span.abandon();
    }

    public void startSpan() {
        Tracer tracer = Tracing.currentTracer();
        if (tracer == null) {
            // Falls back to the DMPTracing singleton's tracer when no Tracing instance is current.
            tracer = DMPTracing.getInstance().tracing().tracer();
        }

        Span span = null;
        // Parent choice: an extracted full context is joined, and other extracted data is passed
        // to nextSpan. Failing that, a stored traceContext gets a new child. With neither,
        // nextSpan uses whatever span is current on this thread or starts a new trace.
        if (extracted != null) {
            if (extracted.context() != null) {
                span = tracer.joinSpan(this.extracted.context());
            } else {
                span = tracer.nextSpan(this.extracted);
            }
        }
        else if (traceContext != null) {
            span = tracer.newChild(traceContext);
        }
        else {
            span = tracer.nextSpan();
        }

        // customize name according to type of operation more details
        span.kind(Span.Kind.SERVER).name("start asynchronous task").start();

        // The scope keeps this span current on this thread until it is closed, and it is stored so
        // closeSpan can close it.
        Tracer.SpanInScope spanInScope = tracer.withSpanInScope(span);
        attributes.put(Tracer.SpanInScope.class.getName(), spanInScope);

        // update this context after new tracer has been initialized
        traceContext = span.context();

        if (LOGGER.isDebugEnabled()) {
            if (traceContext != null) {
                if (StringUtils.isNotEmpty(traceContext.parentIdString())) {
                    LOGGER.debug(String.format("TraceId: %s, SpanId: %s, ParentId: %s",
                                               traceContext.traceIdString(),
                                               traceContext.spanIdString(),
                                               traceContext.parentIdString()));
                }
                else {
                    LOGGER.debug(String.format("TraceId: %s, SpanId: %s",
                                               traceContext.traceIdString(),
                                               traceContext.spanIdString()));
                }
            }
        }
    }

    public void closeSpan() {
        // Returns early when no trace context exists or no scope is stored, so a second call after
        // a completed close does nothing. Otherwise it finishes whatever span is current on this
        // thread, which is the span startSpan scoped unless another was scoped after it, and then
        // removes and closes the stored scope.
        if (traceContext == null || attributes.isEmpty()) {
            return;
        }

        Tracer tracer = Tracing.currentTracer();
        if (tracer == null) {
            return;
        }

        Span span = tracer.currentSpan();
        if (span == null) {
            return;
        }

        span.finish();

        if (attributes.containsKey(Tracer.SpanInScope.class.getName())) {
            attributes.remove(Tracer.SpanInScope.class.getName()).close();
        }
    }

    @Override
    public boolean isSet() {
        return traceContext != null && Long.valueOf(traceContext.traceId()) != null;
    }

    @Override
    public void setLoggingContext() {
        // With no trace context nothing is written; for a root span parentIdString is null.
        if (traceContext == null) {
            return;
        }
        setLoggingContext(MDC_TRACE_ID, traceContext.traceIdString());
        setLoggingContext(MDC_SPAN_ID, traceContext.spanIdString());
        setLoggingContext(MDC_PARENT_ID, traceContext.parentIdString());
    }

}
