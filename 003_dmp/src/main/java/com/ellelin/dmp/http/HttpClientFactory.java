/*
 * Hands out HttpClient builders and clients configured by HttpClientBuilderSupport. The
 * no-argument getClientBuilder builds a builder on its first call and caches it, so later clients
 * share it, while the RequestConfig variant makes a fresh builder every time. The default
 * constructor selects pooling without trusting.
 */
package com.ellelin.dmp.http;

import java.io.IOException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class HttpClientFactory {
    private HttpClientBuilder clientBuilder;
    private boolean trusting;
    private boolean pooling;

    public HttpClientFactory() {
        this(false, true);
    }
    
    public HttpClientFactory(boolean trusting, boolean pooling) {
        this.trusting = trusting;
        this.pooling = pooling;
    }
    
    /**
     * A builder passed here is used as it is, and trusting and pooling stay false, so isPooling
     * reports false.
     */
    public HttpClientFactory(HttpClientBuilder clientBuilder) {
        this.clientBuilder = clientBuilder;
    }

    public boolean isPooling() {
        return pooling;
    }

    public HttpClientBuilder getClientBuilder(RequestConfig requestConfig) {
        HttpClientBuilder cb = HttpClientBuilderSupport.getClientBuilder(trusting, pooling, null, requestConfig);
        return cb;
    }
    
    public HttpClientBuilder getClientBuilder() {
        if (clientBuilder == null) {
            clientBuilder = HttpClientBuilderSupport.getClientBuilder(trusting, pooling, null);
        }
        return clientBuilder;
    }
    
    public CloseableHttpClient getHttpsClient() {
        return getClientBuilder().build();
    }
    
    /**
     * If no builder has been made yet, one is created only to be closed.
     */
    public void shutdown() throws IOException {
        // closing a client built from the builder also closes its connection manager
        try (CloseableHttpClient client = getHttpsClient()) {
        }
    }
}
