package com.ellelin.dmp.http;

import com.ellelin.dmp.core.RestResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Executes HTTP requests with a client from {@link HttpClientFactory}, checks the status and hands the
 * response body, as a stream, to an {@link HttpResponseExtractor}.
 */
public class HttpTemplate {

    private final CloseableHttpClient httpClient;

    public HttpTemplate() {
        this.httpClient = new HttpClientFactory().getHttpsClient();
    }

    public RestResponse execute(HttpUriRequest request) throws IOException {
        return execute(request, request.getMethod() + " " + request.getURI());
    }

    public RestResponse execute(HttpUriRequest request, String description) throws IOException {
        return execute(null, request, description, HttpStatusAll.INSTANCE, new RestResponseExtractor());
    }

    public RestResponse execute(HttpUriRequest request, String description, String host, int port) throws IOException {
        return execute(new HttpHost(host, port, "https"), request, description, HttpStatusAll.INSTANCE, new RestResponseExtractor());
    }

    public <T> T execute(HttpUriRequest request, String description, HttpStatusChecker statusChecker,
            HttpResponseExtractor<T> extractor) throws IOException {
        return execute(null, request, description, statusChecker, extractor);
    }

    private <T> T execute(HttpHost target, HttpUriRequest request, String description, HttpStatusChecker statusChecker,
            HttpResponseExtractor<T> extractor) throws IOException {
        try (CloseableHttpResponse response = (target == null ? httpClient.execute(request) : httpClient.execute(target, request))) {
            int status = response.getStatusLine().getStatusCode();
            if (!statusChecker.isa(status)) {
                RestResponse restResponse = new RestResponseExtractor().read(response);
                throw new HttpRequestException(description + " failed with status " + status, restResponse);
            }
            extractor.setResponse(response);
            HttpEntity entity = response.getEntity();
            try {
                return extractor.extract(entity == null ? null : entity.getContent());
            } finally {
                EntityUtils.consumeQuietly(entity);
            }
        }
    }

    private static class RestResponseExtractor extends HttpResponseExtractor<RestResponse> {

        @Override
        public RestResponse extract(InputStream body) throws IOException {
            RestResponse restResponse = new RestResponse();
            restResponse.setStatusCode(getResponse().getStatusLine().getStatusCode());
            restResponse.setReasonPhrase(getResponse().getStatusLine().getReasonPhrase());
            if (body != null) {
                ContentType contentType = ContentType.get(getResponse().getEntity());
                Charset charset = (contentType == null || contentType.getCharset() == null) ? StandardCharsets.UTF_8 : contentType.getCharset();
                restResponse.setEntity(IOUtils.toString(body, charset));
            }
            return restResponse;
        }

        RestResponse read(CloseableHttpResponse response) throws IOException {
            setResponse(response);
            HttpEntity entity = response.getEntity();
            return extract(entity == null ? null : entity.getContent());
        }
    }
}
