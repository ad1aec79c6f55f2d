/*
 * Replaces a request body with the given lines of text, joined by line breaks and encoded in the
 * request's character encoding. Every other request property comes from the wrapped request.
 * getInputStream and getReader both read one shared in-memory stream, so the body can be consumed
 * only once across them.
 */
package com.ellelin.dmp.context.web;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Provide a wrapper for batch JSON input.  This allows Jackson to parse each JSON object in a batch
 * input individually.
 */
public class HttpRequestBatchWrapper extends HttpServletRequestWrapper {
	private HttpServletRequest request;
	InputStream in;

	public HttpRequestBatchWrapper(HttpServletRequest request, List<String> input) throws UnsupportedEncodingException {
		super(request);
		this.request = request;
		// Create a new input stream
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// Without a request encoding the platform default charset is used; an unknown encoding
		// name makes the constructor throw UnsupportedEncodingException.
		OutputStreamWriter writer = request.getCharacterEncoding() == null ?
			new OutputStreamWriter(bout) :
			new OutputStreamWriter(bout, request.getCharacterEncoding());
        PrintWriter out = new PrintWriter(writer, true);
        // A line separator goes only between lines, so there is no trailing newline. Example:
        // ["a","b"] becomes "a", the platform line separator, then "b"; an empty list gives an
        // empty body.
        int count = input.size();
        for (String line : input) {
        	out.print(line);
        	if (--count > 0) {
	        	out.println();
        	}
        }
        // Closing flushes the writer into bout before its bytes are taken.
        out.close();
        in = new ByteArrayInputStream(bout.toByteArray());
	}

	@Override
	public ServletInputStream getInputStream() {
		return new ServletInputStream() {
			@Override
			public int read() throws IOException {
				return in.read();
			}

			@Override
			public boolean isFinished() {
				try {
					// Reports finished once no bytes remain, and also when available() throws.
					return (in.available() == 0);
				} catch (IOException e) {
					return true;
				}
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener readListener) {
				//Do nothing
			}
		};
	}
	
	@Override
	public BufferedReader getReader() throws IOException {
        String characterEncoding = this.request.getCharacterEncoding();
        // Decodes with the same encoding that was used to write the body.
        return characterEncoding == null ?
            new BufferedReader(new InputStreamReader(this.in)) :
            new BufferedReader(new InputStreamReader(this.in, this.request.getCharacterEncoding()));
	}
}
