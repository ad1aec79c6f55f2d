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

/**
 * Answers "?wsdl" requests to the component's ws endpoints with the WSDL that their descriptor names:
 * a redirect for an http(s) URL, else the file of that path under DMP-INF.
 */
public class FilterWSDL extends DMPFilterBase {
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
		if (wsdl.startsWith("http://") || wsdl.startsWith("https://")) {
			httpResponse.sendRedirect(wsdl);
			return;
		}

		File wsdlFile = new File(new File(DMPContext.getDataDirectory(), "DMP-INF"), wsdl);
		httpResponse.setContentType("text/xml;charset=UTF-8");
		sendFile(wsdlFile, httpResponse);
	}
}
