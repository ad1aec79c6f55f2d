/*
 * Servlet filter that runs several HTTP requests packed into one multipart body and returns all of
 * their responses in one multipart response. A request whose dmp-batch header starts with true is
 * split at the boundary named in that header. The body of each part becomes a wrapped request that
 * goes through the rest of the chain, sharing one response interceptor. The status line and body
 * captured for each part are gathered as byte arrays and joined at the end. Other requests pass
 * through, except the batch marker path when batching is enabled, which is answered directly.
 */
package com.ellelin.dmp.context.web;

import com.ellelin.dmp.context.DMPContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.impl.EnglishReasonPhraseCatalog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMPBatchFilter extends DMPFilterBase {

	private static final Logger _logger = LoggerFactory.getLogger(DMPBatchFilter.class);
	public static final String BATCH_MARKER_PATH = "/rest/dmp/feature/batch";
	public static final String BATCH_HEADER = "dmp-batch";
	private static final String CRLF = "\r\n";
 	private final static String _boundary = "$dmpboundary$";
	private final static String RESPONSE_BATCH_HEADER = "true; boundary=" + _boundary;
	
	/**
	 * Each response part starts with CRLF--$dmpboundary$CRLF, and the whole stream ends with
	 * CRLF--$dmpboundary$--, matching the boundary given in the response header.
	 */
	private final static byte[] RESPONSE_BOUNDARY = (CRLF + "--" + _boundary + CRLF).getBytes(Charset.defaultCharset());
	private final static byte[] LAST_RESPONSE_BOUNDARY = (CRLF + "--" + _boundary + "--").getBytes(Charset.defaultCharset());
	

	@Override
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		
		if (!(req instanceof HttpServletRequest))
		{
			chain.doFilter(req,res);
			return;
		}
		
		HttpServletRequest httpRequest = (HttpServletRequest) req;
		HttpServletResponse httpResponse = (HttpServletResponse) res;
		
		String batchHeader = httpRequest.getHeader(BATCH_HEADER);
		if (batchHeader != null && batchHeader.toLowerCase(Locale.ENGLISH).startsWith("true"))
		{
			//is it a batched request?
			_logger.debug("Batch request detected");
			req.setAttribute(BATCH_HEADER, Boolean.TRUE);

			if (!isEnabled())
			{
				httpResponse.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, Messages.getString("DMPBatchFilter.ERROR_NOT_SUPPORTED"));
				return;
			}
			
			final String boundary = getMimeBoundary(batchHeader);
			if (boundary == null) {
				httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("DMPBatchFilter.ERROR_BOUNDARY_MISSING"));
				return;
			}

			final String BOUNDARY = "--" + boundary;
			final String LAST_BOUNDARY = BOUNDARY + "--";
			BufferedReader reader = req.getReader();
			
			List<String> input = new ArrayList<String>();
			List<String> headers = new ArrayList<String>();
			
			List<byte[]> results = new ArrayList<byte[]>();
			
			String s = reader.readLine();
			boolean headersFinished;
			
			HttpServletResponseIntercepter responseWrapper = new HttpServletResponseIntercepter(httpResponse);
			
			boolean isPreamble = true;
			do 
			{

				headersFinished = false;
				// read the single batched request - internal batch data
				do 
				{
					if (s == null)
					{
						break;
					}
					// A boundary line ends the current part and stays in s; the closing boundary
					// sets s to null, which later ends the outer loop, and so does the end of the
					// stream.
					if (s.equals(BOUNDARY))
					{
						break;
					}
					
					if (s.equals(LAST_BOUNDARY))
					{
						s = null;
						break;
					}
					
					// Lines up to the first empty line are part headers and the rest is the part
					// body; only the body reaches the wrapped request, so a part with no empty
					// line gets an empty body.
					if (!headersFinished) {
						if (s.length() == 0) {
							headersFinished = true;
						} else {
							headers.add(s);
						}
					} else {
						input.add(s);
					}
					s = reader.readLine();
				} while (true);

				// Text before the first boundary is discarded; reading one more line moves past
				// the boundary line, so the next pass starts on the first part's headers.
				if (isPreamble) {
					//we skip preamble...
					input.clear();
					headers.clear();
					isPreamble = false;
					s = reader.readLine();
					continue;
				}
					
					
				HttpRequestBatchWrapper requestWrapper = new HttpRequestBatchWrapper(httpRequest, input);

				if (_logger.isDebugEnabled())
					logRequestInput(requestWrapper, input);

				// An exception from the endpoint becomes a 500 for this part only, and the
				// remaining parts still run.
				try {
					if (chain instanceof DMPFilterChain) {
						((DMPFilterChain) chain).doFilterChain(requestWrapper, responseWrapper);
					} else {
						chain.doFilter(requestWrapper, responseWrapper);
					}
				} catch (Exception e) {
					_logger.error("Unexpected error from the endpoint", e);
					responseWrapper.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
				
				int httpStatus = responseWrapper.getStatus();
				if (httpStatus == 0) {
					// status 0 means no status was set
					httpStatus = HttpServletResponse.SC_OK;
				}
				
				// start a new part
				results.add(RESPONSE_BOUNDARY);
				// write http status
				String reason = responseWrapper.getMessage();
				// The reason is the captured error message if there is one, else the standard
				// English phrase; for example 404 gives "HTTP/1.1 404 Not Found" followed by a
				// blank line.
				if (reason == null) reason = EnglishReasonPhraseCatalog.INSTANCE.getReason(httpStatus, Locale.ENGLISH);
				results.add(("HTTP/1.1" + " " + httpStatus + " " + reason + CRLF + CRLF).getBytes());
				
				results.add(responseWrapper.getResponseData());
				
				
				if (s != null) {
					input.clear();
					headers.clear();
					//new response
					responseWrapper.reset();
					s = reader.readLine();
				}
				else
				{
					// The closing boundary is added only after the last part, whether the stream
					// ended on the closing boundary or simply ran out.
					results.add(LAST_RESPONSE_BOUNDARY);
				}
			
			} while (s != null);

			responseWrapper.setHeader(BATCH_HEADER, RESPONSE_BATCH_HEADER);
			// The batch response is 200 whatever the parts returned; each part's own status
			// travels in its status line.
			responseWrapper.setStatus(HttpServletResponse.SC_OK);
			
			responseWrapper.finishResponse(getBytes(results));
		}
		else if (BATCH_MARKER_PATH.equals(getRequestPath(httpRequest)) && isEnabled())
		{
			// When batching is enabled, the marker path answers 200 with body 1 and does not
			// continue the chain.
			httpResponse.getWriter().print("1");
			httpResponse.setStatus(HttpServletResponse.SC_OK);
		}
		else
		{
			chain.doFilter(req,res);
		}

	}

	/**
	 * Sums the lengths first, so a single array of the exact size can be filled by copying the
	 * pieces in order.
	 */
	private byte[] getBytes(List<byte[]> results) {
		int amount = 0, offset = 0;
		for (byte[] arr : results)
			amount += arr.length;

		byte[] dest = new byte[amount];
		for (byte[] arr : results) {
			System.arraycopy(arr, 0, dest, offset, arr.length);
			offset += arr.length;
		}

		return dest;

	}

	public boolean isEnabled() {
		// Batching is on unless the environment value for this class name is exactly "false"; a
		// missing value leaves it enabled.
		return !"false".equals(DMPContext.getEnv(DMPBatchFilter.class.getName()));
	}

	private boolean isMultipartBatch(HttpServletRequest httpRequest) {
		return (httpRequest.getContentType() != null
				&& httpRequest.getContentType().toLowerCase(Locale.ENGLISH).startsWith("multipart/dmp-batch"));
	}

	/**
	 * Takes the text after "boundary" plus one more character, up to the next ; or the end, so
	 * "true; boundary=abc" gives abc. It then strips one quote at each end and trims. A header
	 * without "boundary" gives pos1 -1 and returns null.
	 */
	private String getMimeBoundary(String header) {
		String boundary = null;
		if (header != null) {
			int pos1 = header.toLowerCase().indexOf("boundary");
			int pos2 = header.indexOf(";", pos1);
			if (pos2 < 0)
				pos2 = header.length();

			if (pos1 > 0 && pos2 > pos1) {
				boundary = header.substring(pos1 + "boundary".length() + 1, pos2);
			}
		}

		if (boundary == null)
			return null;

		// strip surrounding quotes
		if (boundary.startsWith("\""))
			boundary = boundary.substring(1);
		if (boundary.endsWith("\""))
			boundary = boundary.substring(0, boundary.length() - 1);

		boundary = boundary.trim();
		return boundary;

	}

	private void logRequestInput(HttpRequestBatchWrapper requestWrapper, List<String> input) {
		StringBuffer buf = new StringBuffer("input to the next filter chain:");
		buf.append(" Request URI:").append(requestWrapper.getRequestURI()).append(CRLF);
		Iterator<String> it = input.iterator();

		while (it.hasNext()) {
			String line = it.next();
			buf.append(line).append(CRLF);
		}

		_logger.debug(buf.toString());
	}

	
}
