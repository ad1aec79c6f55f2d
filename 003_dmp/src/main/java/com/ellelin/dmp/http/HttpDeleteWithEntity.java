/*
 * A DELETE request that can carry a body, which the standard HttpDelete cannot. Because it
 * encloses an entity, the retry handler in HttpClientBuilderSupport never retries it.
 */
package com.ellelin.dmp.http;

import java.net.URI;

import javax.annotation.concurrent.NotThreadSafe;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

@NotThreadSafe
public class HttpDeleteWithEntity extends HttpEntityEnclosingRequestBase {
    public final static String METHOD_NAME = "DELETE";

    public HttpDeleteWithEntity() {
        super();
    }

    public HttpDeleteWithEntity(final URI uri) {
        super();
        setURI(uri);
    }

    public HttpDeleteWithEntity(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
