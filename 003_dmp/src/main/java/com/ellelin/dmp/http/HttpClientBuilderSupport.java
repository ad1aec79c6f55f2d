/*
 * Builds Apache HttpClient builders whose timeouts, pool sizes, keep-alive and idle eviction can
 * each be overridden by a named setting read through DMPContext.getEnv, falling back to the
 * DEFAULT_ constants. The four-argument getClientBuilder does the work: it picks an SSL socket
 * factory, optionally wraps it in a pooling connection manager, and installs a keep-alive strategy
 * and a retry handler. The three-argument form first turns the timeout settings into a
 * RequestConfig. Settings are read each time a builder is made, and the maximum retry count is
 * read again on every retry check.
 */
package com.ellelin.dmp.http;

import com.ellelin.dmp.context.DMPContext;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.TextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientBuilderSupport {

    /**
     * Pool limits allow at most 10 connections to one route and 200 in total.
     */
    public static final int DEFAULT_HTTP_MAX_CONNECTIONS_PER_ROUTE = 10;
    public static final int DEFAULT_HTTP_MAX_CONNECTIONS_TOTAL = 200;
    /**
     * Times are in milliseconds: 30 s to connect, 5 min to lease a pooled connection, 60 s
     * keep-alive, 10 min socket read and 5 s idle eviction.
     */
    public static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 30000;
    public static final int DEFAULT_HTTP_CONNECTION_REQUEST_TIMEOUT = 300000;
    public static final int DEFAULT_HTTP_CONNECTION_KEEP_ALIVE = 60000;
    public static final int DEFAULT_HTTP_SO_TIMEOUT = 600000;
    public static final long DEFAULT_EVICT_IDLE_CONNECTIONS_TIME_MS = 5000;
    public static final int DEFAULT_MAX_RETRY_COUNT = 3;
    private static final Logger LOG = LoggerFactory.getLogger(HttpClientBuilderSupport.class);
    /**
     * These are the names looked up through DMPContext.getEnv to override the defaults above, and
     * a missing or non-numeric value keeps the default.
     */
    public static final String DMP_HTTP_MAX_CONNECTIONS_PER_ROUTE = "DMP_HTTP_MAX_CONNECTIONS_PER_ROUTE";
    public static final String DMP_HTTP_MAX_CONNECTIONS_TOTAL = "DMP_HTTP_MAX_CONNECTIONS_TOTAL";
    public static final String DMP_HTTP_CONNECTION_TIMEOUT = "DMP_HTTP_CONNECTION_TIMEOUT";
    public static final String DMP_HTTP_CONNECTION_REQUEST_TIMEOUT = "DMP_HTTP_CONNECTION_REQUEST_TIMEOUT";
    public static final String DMP_HTTP_CONNECTION_KEEP_ALIVE = "DMP_HTTP_CONNECTION_KEEP_ALIVE";
    public static final String DMP_HTTP_SO_TIMEOUT = "DMP_HTTP_SO_TIMEOUT";
    public static final String DMP_EVICT_IDLE_CONNECTIONS_TIME_MS = "DMP_EVICT_IDLE_CONNECTIONS_TIME_MS";
    public static final String DMP_MAX_RETRY_COUNT = "DMP_MAX_RETRY_COUNT";

    /**
     * Reads the connect, connection-request and socket timeouts, so for example
     * DMP_HTTP_SO_TIMEOUT=120000 gives a 2 min read timeout, then delegates.
     */
    public static HttpClientBuilder getClientBuilder(boolean trusting, boolean pooling, SSLContext sslContext) {
    	int connectTimeout = getIntegerEnvParam(DMP_HTTP_CONNECTION_TIMEOUT, DEFAULT_HTTP_CONNECTION_TIMEOUT);
        int connectionRequestTimeout = getIntegerEnvParam(DMP_HTTP_CONNECTION_REQUEST_TIMEOUT, DEFAULT_HTTP_CONNECTION_REQUEST_TIMEOUT);
        int socketTimeout = getIntegerEnvParam(DMP_HTTP_SO_TIMEOUT, DEFAULT_HTTP_SO_TIMEOUT);
    	RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(connectTimeout)
                .setConnectionRequestTimeout(connectionRequestTimeout)
                .setSocketTimeout(socketTimeout)
                .build();
        return getClientBuilder(trusting, pooling, sslContext, requestConfig);
    }
    
    /**
     * The given requestConfig becomes the default for every request, and the env limits are read
     * once here.
     */
    public static HttpClientBuilder getClientBuilder(boolean trusting, boolean pooling, SSLContext sslContext, RequestConfig requestConfig) {
        ConnectionKeepAliveStrategy myStrategy = getKeepAliveStrategy(getIntegerEnvParam(DMP_HTTP_CONNECTION_KEEP_ALIVE, DEFAULT_HTTP_CONNECTION_KEEP_ALIVE));
        LayeredConnectionSocketFactory sslSocketFactory = getSSLConnectionSocketFactory(trusting, sslContext);
        int maxConnectionsTotal = getIntegerEnvParam(DMP_HTTP_MAX_CONNECTIONS_TOTAL, DEFAULT_HTTP_MAX_CONNECTIONS_TOTAL);
        int maxConnectionsPerRoute = getIntegerEnvParam(DMP_HTTP_MAX_CONNECTIONS_PER_ROUTE, DEFAULT_HTTP_MAX_CONNECTIONS_PER_ROUTE);
        long evictIdleConnectionsTime = getLongEnvParam(DMP_EVICT_IDLE_CONNECTIONS_TIME_MS, DEFAULT_EVICT_IDLE_CONNECTIONS_TIME_MS);
        PoolingHttpClientConnectionManager cm = null;
        // With pooling, the SSL factory is registered for https inside the manager, because once a
        // manager is set on the builder, the builder's own SSL factory and connection limits are
        // no longer used.
        if (pooling) {
            Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("https", sslSocketFactory)
                    .register("http", new PlainConnectionSocketFactory())
                    .build();
            cm = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            cm.setMaxTotal(maxConnectionsTotal);
            cm.setDefaultMaxPerRoute(maxConnectionsPerRoute);
        }
        // Expired connections, and connections idle longer than the eviction time (5000 ms by
        // default), are closed by a background evictor thread.
        HttpClientBuilder clientBuilder = HttpClients.custom()
                .setSSLSocketFactory(sslSocketFactory)
                .setKeepAliveStrategy(myStrategy)
                .evictExpiredConnections()
                .evictIdleConnections(evictIdleConnectionsTime, TimeUnit.MILLISECONDS);
        // A request is retried only when all three checks in isRetryable pass, and each check is
        // logged first.
        clientBuilder.setRetryHandler((exception, executionCount, context) -> {
            LOG.info("Check request for retry: {}, attempt count: {}", exception.getMessage(), executionCount);
            return isRetryable(exception, executionCount, context);
        });
        if(cm != null) {
            clientBuilder.setConnectionManager(cm);
        }
        // These limits matter only when no connection manager was set, which is the case when
        // pooling is false.
        clientBuilder.setMaxConnTotal(maxConnectionsTotal);
        clientBuilder.setMaxConnPerRoute(maxConnectionsPerRoute);
        clientBuilder.setDefaultRequestConfig(requestConfig);
        return clientBuilder;
    }
    
    /**
     * With the default of 3, a NoHttpResponseException on a GET is retried after attempts 1 and 2
     * and given up after attempt 3, while a POST is never retried.
     */
    private static boolean isRetryable(IOException exception, int executionCount, HttpContext context) {
        return !reachedMaxRetry(executionCount) && isRetryableException(exception) && isIdempotentRequest(context);
    }
    
    /**
     * executionCount counts the attempts made so far, starting at 1.
     */
    private static boolean reachedMaxRetry(int executionCount) {
        return executionCount >= getMaxRetryCount();
    }
    
    private static int getMaxRetryCount() {
        return getIntegerEnvParam(DMP_MAX_RETRY_COUNT, DEFAULT_MAX_RETRY_COUNT);
    }
    
    /**
     * Only a server that sent no response is retried, and timeouts and other I/O errors fail at
     * once.
     */
    private static boolean isRetryableException(IOException exception) {
        return exception instanceof NoHttpResponseException;
    }

    /**
     * Requests that carry a body, HttpDeleteWithEntity among them, are treated as non-idempotent
     * and are not retried.
     */
    private static boolean isIdempotentRequest(HttpContext context) {
        HttpClientContext clientContext = HttpClientContext.adapt(context);
        HttpRequest request = clientContext.getRequest();
        return !(request instanceof HttpEntityEnclosingRequest);
    }
    
    /**
     * Turns a comma list such as "TLSv1.2 , TLSv1.3" into two names, dropping the spaces around
     * each comma. Blank input gives null, which lets the socket factory use the JVM defaults.
     */
    private static String[] split(String s) {
        if (TextUtils.isBlank(s)) {
            return null;
        }
        return s.split(" *, *");
    }

    /**
     * In the non-trusting branch, a null sslContext falls back to the default context, and the
     * https.protocols and https.cipherSuites system properties limit what is offered. The trusting
     * branch ignores both the passed context and those properties. Both branches use the default
     * hostname verifier.
     */
    public static LayeredConnectionSocketFactory getSSLConnectionSocketFactory(boolean trusting, SSLContext sslContext) {
        HostnameVerifier verifier = null;
        SSLContext effectiveSslContext = sslContext;
        String[] supportedProtocols = null;
        String[] supportedCipherSuites = null;
        if (trusting) {
            effectiveSslContext = getTrustingSSLContext();
            verifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();
        } else {
            if (effectiveSslContext == null) {
                effectiveSslContext = SSLContexts.createDefault();
            }
            supportedProtocols = split(System.getProperty("https.protocols"));
            supportedCipherSuites = split(System.getProperty("https.cipherSuites"));
            verifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();
        }
        return new SSLConnectionSocketFactory(effectiveSslContext, supportedProtocols, supportedCipherSuites, verifier);
    }
    
    /**
     * Returns the default SSL context, or null if creating it throws.
     */
    public static SSLContext getTrustingSSLContext() {
        try {
            return SSLContexts.createDefault();
        }
        catch (Exception e) {
            return null;
        } 
    }

    /**
     * Follows a server's Keep-Alive header, so "timeout=5" keeps the connection for 5000 ms. A
     * missing header, a non-numeric value or any parameter other than timeout falls through to the
     * given milliseconds.
     */
    public static ConnectionKeepAliveStrategy getKeepAliveStrategy(final long milliseconds) {
        return new ConnectionKeepAliveStrategy() {
            @Override
            public long getKeepAliveDuration(final HttpResponse response, final HttpContext context) {
                BasicHeaderElementIterator iterator = new BasicHeaderElementIterator(
                    response.headerIterator(HTTP.CONN_KEEP_ALIVE)
                );
                while (iterator.hasNext()) {
                    HeaderElement he = iterator.nextElement();
                    String param = he.getName();
                    String value = he.getValue();
                    if (value != null && param.equalsIgnoreCase("timeout")) {
                        try {
                            return TimeUnit.SECONDS.toMillis(Long.parseLong(value));
                        } catch(final NumberFormatException ignore) {
                        }
                    }
                }
                return milliseconds;
            }
        };
    }
    
    /**
     * An unset name and a value like "abc" both give defaultValue. No range check is made, so 0
     * and negative numbers pass through.
     */
    private static int getIntegerEnvParam(String name, int defaultValue) {
        String param = DMPContext.getEnv(name);
        if (param != null) {
            try {
                return Integer.parseInt(param);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
    
    /**
     * Works like getIntegerEnvParam but for long values such as the eviction time.
     */
    private static long getLongEnvParam(String name, long defaultValue) {
        String param = DMPContext.getEnv(name);
        if (param != null) {
            try {
                return Long.parseLong(param);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
