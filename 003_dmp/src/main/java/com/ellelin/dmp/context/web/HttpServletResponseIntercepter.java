package com.ellelin.dmp.context.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps the body, status and status message that the rest of the chain writes, without committing
 * the real response, so that a filter can read and change them; finishResponse() then writes them
 * to the real response.
 */
public class HttpServletResponseIntercepter extends HttpServletResponseWrapper
{
	private ByteArrayOutputStream payload = new ByteArrayOutputStream();
	private ServletOutputStream outputStream = null;
	private PrintWriter writer = null;
	private int status = 0;
	private String message = null;

	public HttpServletResponseIntercepter(HttpServletResponse response)
	{
		super(response);
	}

	@Override
	public HttpServletResponse getResponse() {
		return (HttpServletResponse) super.getResponse();
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (outputStream == null) {
			outputStream = new ServletOutputStream() {
				@Override
				public void write(int b) {
					payload.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					payload.write(b, off, len);
				}

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setWriteListener(WriteListener writeListener) {
					//Do nothing
				}
			};
		}
		return outputStream;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
		}
		return writer;
	}

	@Override
	public void flushBuffer() {
		if (writer != null) {
			writer.flush();
		}
	}

	@Override
	public void setContentLength(int len) {
		// the length is set from the intercepted data in finishResponse()
	}

	@Override
	public void setContentLengthLong(long len) {
		// the length is set from the intercepted data in finishResponse()
	}

	@Override
	public void setStatus(int sc) {
		this.status = sc;
		this.message = null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setStatus(int sc, String sm) {
		this.status = sc;
		this.message = sm;
	}

	@Override
	public void sendError(int sc) {
		sendError(sc, null);
	}

	@Override
	public void sendError(int sc, String msg) {
		this.status = sc;
		this.message = msg;
		payload.reset();
	}

	@Override
	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public byte[] getResponseData() {
		flushBuffer();
		return payload.toByteArray();
	}

	@Override
	public void reset() {
		resetBuffer();
		status = 0;
		message = null;
	}

	@Override
	public void resetBuffer() {
		flushBuffer();
		payload.reset();
	}

	/**
	 * Write the intercepted status, message and body to the real response
	 */
	public void finishResponse() throws IOException {
		finishResponse(getResponseData());
	}

	/**
	 * Write the intercepted status and message with the given body to the real response
	 */
	@SuppressWarnings("deprecation")
	public void finishResponse(byte[] data) throws IOException {
		HttpServletResponse response = getResponse();
		if (status >= 400 && (data == null || data.length == 0)) {
			if (message == null) {
				response.sendError(status);
			} else {
				response.sendError(status, message);
			}
			return;
		}
		if (status != 0) {
			if (message == null) {
				response.setStatus(status);
			} else {
				response.setStatus(status, message);
			}
		}
		if (data != null) {
			response.setContentLength(data.length);
			response.getOutputStream().write(data);
		}
		response.flushBuffer();
	}
}
