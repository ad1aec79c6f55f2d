package com.ellelin.dmp.context.web.gzip;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Two-way GZIP filter: gunzips a request body sent with "Content-Encoding: gzip", and gzips the
 * response body when the client accepts gzip.
 */
public class GZIP2WayFilter implements Filter {
	private static final String GZIP = "gzip";
	private static final String CONTENT_ENCODING = "Content-Encoding";

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
			throws IOException, ServletException {
		if (!(req instanceof HttpServletRequest)) {
			chain.doFilter(req, res);
			return;
		}
		HttpServletRequest httpRequest = (HttpServletRequest) req;
		HttpServletResponse httpResponse = (HttpServletResponse) res;

		if (GZIP.equalsIgnoreCase(httpRequest.getHeader(CONTENT_ENCODING))) {
			httpRequest = new GZIPRequestWrapper(httpRequest);
		}

		String acceptEncoding = httpRequest.getHeader("Accept-Encoding");
		if (acceptEncoding != null && acceptEncoding.toLowerCase(Locale.ENGLISH).contains(GZIP)) {
			GZIPResponseWrapper responseWrapper = new GZIPResponseWrapper(httpResponse);
			try {
				chain.doFilter(httpRequest, responseWrapper);
			} finally {
				responseWrapper.finish();
			}
		} else {
			chain.doFilter(httpRequest, httpResponse);
		}
	}

	@Override
	public void destroy() {
	}

	private static class GZIPRequestWrapper extends HttpServletRequestWrapper {
		private ServletInputStream inputStream;

		GZIPRequestWrapper(HttpServletRequest request) {
			super(request);
		}

		@Override
		public ServletInputStream getInputStream() throws IOException {
			if (inputStream == null) {
				final GZIPInputStream in = new GZIPInputStream(super.getInputStream());
				inputStream = new ServletInputStream() {
					private boolean finished;

					@Override
					public int read() throws IOException {
						int b = in.read();
						finished = (b < 0);
						return b;
					}

					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						int n = in.read(b, off, len);
						finished = (n < 0);
						return n;
					}

					@Override
					public boolean isFinished() {
						return finished;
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
			return inputStream;
		}

		@Override
		public BufferedReader getReader() throws IOException {
			String characterEncoding = getCharacterEncoding();
			return new BufferedReader(characterEncoding == null ? new InputStreamReader(getInputStream())
					: new InputStreamReader(getInputStream(), characterEncoding));
		}

		@Override
		public int getContentLength() {
			return -1;
		}

		@Override
		public long getContentLengthLong() {
			return -1;
		}

		@Override
		public String getHeader(String name) {
			if (CONTENT_ENCODING.equalsIgnoreCase(name) || "Content-Length".equalsIgnoreCase(name)) {
				return null;
			}
			return super.getHeader(name);
		}
	}

	private static class GZIPResponseWrapper extends HttpServletResponseWrapper {
		private GZIPOutputStream gzipStream;
		private ServletOutputStream outputStream;
		private PrintWriter writer;

		GZIPResponseWrapper(HttpServletResponse response) {
			super(response);
		}

		private GZIPOutputStream gzipStream() throws IOException {
			if (gzipStream == null) {
				setHeader(CONTENT_ENCODING, GZIP);
				gzipStream = new GZIPOutputStream(super.getOutputStream());
			}
			return gzipStream;
		}

		@Override
		public ServletOutputStream getOutputStream() throws IOException {
			if (outputStream == null) {
				final ServletOutputStream out = super.getOutputStream();
				outputStream = new ServletOutputStream() {
					@Override
					public void write(int b) throws IOException {
						gzipStream().write(b);
					}

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						if (len > 0) {
							gzipStream().write(b, off, len);
						}
					}

					@Override
					public void flush() throws IOException {
						if (gzipStream != null) {
							gzipStream.flush();
						}
					}

					@Override
					public boolean isReady() {
						return out.isReady();
					}

					@Override
					public void setWriteListener(WriteListener writeListener) {
						out.setWriteListener(writeListener);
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
		public void setContentLength(int len) {
			// the length of the gzip body is not known in advance
		}

		@Override
		public void setContentLengthLong(long len) {
			// the length of the gzip body is not known in advance
		}

		@Override
		public void flushBuffer() throws IOException {
			if (writer != null) {
				writer.flush();
			}
			if (gzipStream != null) {
				gzipStream.flush();
			}
			super.flushBuffer();
		}

		void finish() throws IOException {
			if (writer != null) {
				writer.flush();
			}
			if (gzipStream != null) {
				gzipStream.finish();
			}
		}
	}
}
