package com.ellelin.dmp.core.security.filter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.StringUtils;

/**
 * Replays a buffered request body and exposes an Authorization value taken from the SOAP message
 * as if it were an HTTP header.
 */
public class SoapHttpServletRequestWrapper extends HttpServletRequestWrapper {

    private String authHeader = null;
    private static final String authHeaderName = "Authorization";
    private byte[] requestData = null;

    /**
     * This constructor leaves requestData null. getReader and getInputStream rely on the
     * three-argument constructor having supplied the bytes.
     */
    public SoapHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    public SoapHttpServletRequestWrapper(HttpServletRequest request, String authorizationHeader, byte[] content) {
        this(request);
        // A blank value is dropped, so the wrapped request's own Authorization header stays
        // visible.
        if ((authorizationHeader != null) && (authorizationHeader.trim().length() > 0)) {
            this.authHeader = authorizationHeader;
        }
        this.requestData = content;
    }

    /**
     * Returns the Authorization header taken from the SOAP message when present; other headers come from the wrapped request.
     *
     * @param name — a String specifying the header name
     * @return — the header value, or null if the request does not contain the given header.
     */
    @Override
    public String getHeader(String name) {
        // For single-value lookups, the SOAP value takes precedence over any real Authorization
        // header.
        if ((name != null) && name.equalsIgnoreCase(authHeaderName) && (authHeader != null) && (authHeader.trim().length() > 0)) {
            return authHeader;
        } else {
            return super.getHeader(name);
        }
    }

    /**
     * Append the Authorization header passed in the SOAP request after the actual HTTP header values and return the enumeration.
     *
     * @return Enumeration - The enumeration with all http headers acting as if the SOAP message has the HTTP headers passed as HTTP headers.
     */
    @Override
    public Enumeration<String> getHeaders(String httpHeaderAttrName) {
        // Get the values of the actual HTTP headers.
        List<String> headerValues = Collections.list(super.getHeaders(httpHeaderAttrName));
        // Unlike getHeader, this puts the SOAP value last, after any real Authorization header
        // values.
        if (this.authHeader != null && !StringUtils.isBlank(httpHeaderAttrName) && authHeaderName.equalsIgnoreCase(httpHeaderAttrName.trim())) {
            headerValues.add(this.authHeader);
        }
        return Collections.enumeration(headerValues);
    }

    /**
     * Append the Authorization header name passed in the SOAP request after the actual HTTP header names and return the enumeration.
     *
     * @return Enumeration - The enumeration with all http headers acting as if the SOAP message has the HTTP headers passed as HTTP headers.
     */
    @Override
    public Enumeration<String> getHeaderNames() {
        // Get the names of the actual HTTP headers.
        List<String> headerNames = Collections.list(super.getHeaderNames());
        // Add the Authorization header from SOAP message.
        if ((this.authHeader != null) && (this.authHeader.trim().length() > 0)) {
            // If the request already has an Authorization header, the name can appear twice.
            headerNames.add(authHeaderName);
        }
        return Collections.enumeration(headerNames);
    }

    /**
     * Updated for SOAP message processing.
     */
    @Override
    public BufferedReader getReader() {
        String encoding = getCharacterEncoding();
        // Falls back to UTF-8 when the request declares no encoding. An unknown encoding name
        // makes Charset.forName throw.
        Charset charset = (encoding != null) ? Charset.forName(encoding) : StandardCharsets.UTF_8;
        BufferedReader bufRead = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(this.requestData), charset));
        return bufRead;
    }

    /**
     * Updated for SOAP message processing.
     */
    @Override
    public ServletInputStream getInputStream() {
        // Each call builds a fresh stream over the same bytes, so the body can be read again from
        // the start.
        ServletInputStream in = new ServletInputStream() {
            private final ByteArrayInputStream bais = new ByteArrayInputStream(requestData);

            @Override
            public int read() {
                return bais.read();
            }

            @Override
            public boolean isFinished() {
                return (bais.available() == 0);
            }

            @Override
            public boolean isReady() {
                // All data is in memory, so the stream is always ready and the read listener is
                // never called.
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                //Do nothing
            }
        };
        return in;
    }
}
