package com.ellelin.dmp.functions;

import com.ellelin.dmp.context.ContextBase;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class MeteringContextImpl extends ContextBase implements MeteringContext {

    private static final long serialVersionUID = -2526360520920581093L;

    private final Map<String, String> labels = new TreeMap<String, String>();

    /**
     * Versions are unique across contexts, so a client that caches the header of
     * one version never sends it for another context.
     */
    private static final AtomicLong VERSIONS = new AtomicLong();

    private long version;

    public MeteringContextImpl() {
    }

    /**
     * Copy constructor
     *
     * @param source
     */
    public MeteringContextImpl(MeteringContextImpl source) {
        super(source);
        labels.putAll(source.labels);
        version = source.version;
    }

    @Override
    public void set(String label, String value) {
        if (value == null) {
            labels.remove(label);
        } else {
            labels.put(label, value);
        }
        version = VERSIONS.incrementAndGet();
    }

    @Override
    public String get(String label) {
        return labels.get(label);
    }

    @Override
    public boolean isEmpty() {
        return labels.isEmpty();
    }

    @Override
    public long getVersion() {
        return version;
    }

    /**
     * Removes all labels.
     */
    public void clear() {
        labels.clear();
        version = VERSIONS.incrementAndGet();
    }

    @Override
    public boolean isSet() {
        return !isEmpty();
    }

    @Override
    public void setLoggingContext() {
        for (String label : MeteringLabels.HEADER_LABELS) {
            setLoggingContext(label, get(label));
        }
    }

    @Override
    public String toString() {
        return labels.toString();
    }
}
