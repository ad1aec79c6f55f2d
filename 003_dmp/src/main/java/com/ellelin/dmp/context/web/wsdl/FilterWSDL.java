package com.ellelin.dmp.context.web.wsdl;

import com.ellelin.dmp.component.descriptor.EndpointDescriptor;
import com.ellelin.dmp.component.descriptor.WSEndpointDescriptor;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.web.DMPFilterBase;
import com.ellelin.dmp.context.web.IamUtilSolutionId;

import java.io.File;
import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers "?wsdl" requests to the component's ws endpoints with the WSDL that their descriptor names:
 * a redirect for an http(s) URL, else the file of that path under DMP-INF.
 */
public class FilterWSDL extends DMPFilterBase {
	private static final Logger _logger = LoggerFactory.getLogger(FilterWSDL.class);

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
			throws IOException, ServletException {
		if (!(req instanceof HttpServletRequest) || !new IamUtilSolutionId().isWSDLRequest((HttpServletRequest) req)) {
			chain.doFilter(req, res);
			return;
		}
		HttpServletRequest httpRequest = (HttpServletRequest) req;
		HttpServletResponse httpResponse = (HttpServletResponse) res;

		String requestPath = getRequestPath(httpRequest);
		EndpointDescriptor endpoint = getComponentEndpointIndex().get(requestPath);
		if (!(endpoint instanceof WSEndpointDescriptor) || ((WSEndpointDescriptor) endpoint).getWsdl() == null) {
			chain.doFilter(req, res);
			return;
		}

		String wsdl = ((WSEndpointDescriptor) endpoint).getWsdl();
		_logger.debug("Answering WSDL request to {} with {}", requestPath, wsdl);
		if (wsdl.startsWith("http://") || wsdl.startsWith("https://")) {
			httpResponse.sendRedirect(wsdl);
			return;
		}

		File base = new File(DMPContext.getDataDirectory(), "DMP-INF").getCanonicalFile();
		File wsdlFile = new File(base, wsdl).getCanonicalFile();
		if (!wsdlFile.getPath().startsWith(base.getPath() + File.separator)) {
			httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		httpResponse.setContentType("text/xml;charset=UTF-8");
		sendFile(wsdlFile, httpResponse);
	}
}
